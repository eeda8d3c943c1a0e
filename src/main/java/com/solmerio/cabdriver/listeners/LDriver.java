/*
 * Callback narrowed to a User result, or onError when the request fails.
 */
package com.solmerio.cabdriver.listeners;

import com.solmerio.cabdriver.models.User;

public interface LDriver extends L<User> {
}
