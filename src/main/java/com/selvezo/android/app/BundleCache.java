package com.selvezo.android.app;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide store of saved state: screens put their state here under a fixed key instead of into
 * outState, and read it back when they are recreated. One bundle is kept per key; a later put
 * replaces it.
 */
public class BundleCache {

    private static BundleCache instance;

    private final Map<String, Bundle> bundles = new HashMap<>();

    private BundleCache() {
    }

    public static synchronized BundleCache getInstance() {
        if (instance == null) {
            instance = new BundleCache();
        }
        return instance;
    }

    public synchronized void putBundle(String key, Bundle bundle) {
        bundles.put(key, bundle);
    }

    /**
     * The bundle stored under the key, but only when savedInstanceState is non-null, i.e. when the
     * caller is being recreated; on a first creation it returns null, so state stored by an earlier
     * instance is not picked up. The bundle stays stored, so a second read gets it too.
     */
    public synchronized Bundle getBundleIfProvided(String key, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return null;
        }
        return bundles.get(key);
    }

    /**
     * Same as {@link #getBundleIfProvided(String, Bundle)}.
     */
    public Bundle getBundle(String key, Bundle savedInstanceState) {
        return getBundleIfProvided(key, savedInstanceState);
    }
}
