/*
 * Callback for a list of Review objects, or onError on failure.
 */
package com.solmerio.cabdriver.listeners;

import com.solmerio.cabdriver.models.Review;

import java.util.List;

public interface LReviews extends L<List<Review>> {
}
