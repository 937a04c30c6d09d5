package com.lanletia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanletia.helpers.RetrofitRequest;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

public final class Await {

    private Await() {
    }

    /**
     * Runs the main looper, where network answers arrive, until the condition holds; fails after
     * ten seconds.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting for an answer");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until no request to the backend is under way and every answer has been handled, so
     * that a late answer cannot overwrite what a test does next.
     */
    public static void quiet() {
        until(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return http().dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    private static OkHttpClient http() {
        try {
            Field field = RetrofitRequest.class.getDeclaredField("HTTP");
            field.setAccessible(true);
            return (OkHttpClient) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
