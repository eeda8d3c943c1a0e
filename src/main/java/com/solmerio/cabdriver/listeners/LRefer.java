/*
 * Callback narrowed to a Refer result holding a code, or onError.
 */
package com.solmerio.cabdriver.listeners;

import com.solmerio.cabdriver.models.Refer;

public interface LRefer extends L<Refer> {
}
