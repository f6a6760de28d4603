package com.garrilix;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import io.reactivex.disposables.Disposable;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until work from background threads (scans, server requests) has landed.
 */
public class TestUtils {

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * Detaches and attaches a list screen: its view's network callback is unregistered with the
     * view and registered again with the new one, whose scan timer replaces the last one.
     */
    public static void assertNewViewReleasesCallbackAndTimer(Fragment fragment, ConnectivityManager.NetworkCallback callback,
                                                             Supplier<Disposable> scanTimer) {
        Disposable timer = scanTimer.get();
        ConnectivityManager manager = (ConnectivityManager) fragment.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        fragment.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        assertFalse(shadowOf(manager).getNetworkCallbacks().contains(callback));
        fragment.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertTrue(shadowOf(manager).getNetworkCallbacks().contains(callback));
        assertTrue(timer.isDisposed());
    }
}
