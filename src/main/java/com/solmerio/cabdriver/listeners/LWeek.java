/*
 * Callback narrowed to a Week result, or onError on failure.
 */
package com.solmerio.cabdriver.listeners;

import com.solmerio.cabdriver.models.Week;

public interface LWeek extends L<Week> {
}
