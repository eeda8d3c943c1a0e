/*
 * Callback for an IModel answer, whose success flag the caller then reads.
 */
package com.solmerio.cabdriver.listeners;

import com.solmerio.cabdriver.models.IModel;

public interface LIModel extends L<IModel> {
}
