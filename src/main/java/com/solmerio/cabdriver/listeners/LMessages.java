/*
 * Callback for a list of Message objects, or onError on failure.
 */
package com.solmerio.cabdriver.listeners;

import com.solmerio.cabdriver.models.Message;

import java.util.List;

public interface LMessages extends L<List<Message>> {
}
