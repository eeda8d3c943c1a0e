/*
 * Callback narrowed to a Rating result, or onError on failure.
 */
package com.solmerio.cabdriver.listeners;

import com.solmerio.cabdriver.models.Rating;

public interface LRating extends L<Rating> {
}
