/*
 * Callback narrowed to a DriverFull result: the User fields plus extras.
 */
package com.solmerio.cabdriver.listeners;

import com.solmerio.cabdriver.models.DriverFull;

public interface LDriverFull extends L<DriverFull> {
}
