/*
 * Turns a listener-style request into a recorded outcome for tests. A dynamic proxy of the
 * listener interface stores the name and first argument of the method called, and the main looper
 * is pumped until that happens.
 */
package com.solmerio.cabdriver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;

import java.lang.reflect.Proxy;
import java.util.function.Consumer;

/** The answer a listener got: which of its methods was called, and with what. */
public class Answer {

    public String method;
    public Object value;

    /** Makes the request with a listener of the given type, and idles the main looper until it answered (10 s at most). */
    public static <T> Answer call(Class<T> listener, Consumer<T> request) throws InterruptedException {
        Answer answer = new Answer();
        request.accept(listener.cast(Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[] {listener},
                (proxy, method, args) -> {
                    answer.method = method.getName();
                    // Only the first argument is kept; onError takes none, so its value stays
                    // null.
                    answer.value = args == null ? null : args[0];
                    return null;
                })));
        // Idling runs the hooks posted to the main looper, and the sleep gives the worker thread
        // time. 500 rounds of 20 ms is about 10 s; if nothing arrives, method stays null and
        // toString prints null null.
        for (int i = 0; i < 500 && answer.method == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answer;
    }

    @Override
    public String toString() {
        return method + " " + new Gson().toJson(value);
    }
}
