/*
 * Callback narrowed to one Race result, or onError on failure.
 */
package com.solmerio.cabdriver.listeners;

import com.solmerio.cabdriver.models.Race;

public interface LRace extends L<Race> {
}
