/*
 * Hands out one shared MutableLiveData per key from a process-wide instance, creating it on first
 * use. Each one counts its setValue calls. observe() wraps the observer so it only sees values set
 * after it subscribed.
 */
package com.selveto.yicai.utils;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件总线: 每个key一个LiveData; 观察者只收到订阅之后发出的事件
 */
public class LiveDataBus {
    private static final LiveDataBus INSTANCE = new LiveDataBus();
    private final Map<String, BusLiveData<Object>> bus = new HashMap<>();

    public static LiveDataBus get() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        // Synchronized so two callers cannot create two objects for one key. The cast is
        // unchecked, so every type argument returns the same object for a key.
        if (!bus.containsKey(key)) {
            bus.put(key, new BusLiveData<>());
        }
        return (MutableLiveData<T>) bus.get(key);
    }

    public MutableLiveData<Object> with(String key) {
        return with(key, Object.class);
    }

    private static class BusLiveData<T> extends MutableLiveData<T> {
        private int version;

        @Override
        public void setValue(T value) {
            version++;
            super.setValue(value);
        }

        @Override
        public void observe(LifecycleOwner owner, Observer<T> observer) {
            // After two sets the count is 2. The current value, which LiveData replays to a new
            // observer, is skipped until a third set raises the count to 3.
            final int since = version;
            super.observe(owner, value -> {
                if (version > since) observer.onChanged(value);
            });
        }
    }
}
