/*
 * Callback for a successful list of Dot positions, or onError on failure.
 */
package com.solmerio.cabdriver.listeners;

import com.solmerio.cabdriver.models.Dot;

import java.util.List;

public interface LDots extends L<List<Dot>> {
}
