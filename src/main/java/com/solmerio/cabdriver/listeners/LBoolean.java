package com.solmerio.cabdriver.listeners;

/**
 * Callback for a single yes-or-no answer, with no separate error method.
 */
public interface LBoolean {
    void onBoolean(boolean result);
}
