/*
 * Holds one process-wide map from a type to its object; register replaces an earlier entry, and
 * inject returns null for an unregistered type.
 */
package com.zalnovio.app.core;

import java.util.HashMap;
import java.util.Map;

public class Injector {

    private static final Injector sInstance = new Injector();

    private final Map<Class<?>, Object> mInstances = new HashMap<>();

    public static Injector getInstance() {
        return sInstance;
    }

    public <T> void register(Class<T> type, T instance) {
        mInstances.put(type, instance);
    }

    public <T> T inject(Class<T> type) {
        return type.cast(mInstances.get(type));
    }
}
