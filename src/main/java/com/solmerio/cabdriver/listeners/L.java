/*
 * Generic callback that gets either a parsed result or a bare failure signal.
 */
package com.solmerio.cabdriver.listeners;

public interface L<T> {
    void onSuccess(T result);
    void onError();
}
