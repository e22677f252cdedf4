/*
 * Builds executor services on a fixed-size thread pool whose threads all expire when idle.
 */
package com.google.android.gms.internal.base;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class zap implements zal {
    public zap() {
    }

    public zap(zam zam) {
        this();
    }

    @Override
    @NonNull
    public final ExecutorService zaa(int i2, int i3) {
        // Always sizes the pool at four threads with the default thread factory, whatever i2 is;
        // i3 is passed through.
        return zaa(4, Executors.defaultThreadFactory(), i3);
    }

    @Override
    @NonNull
    public final ExecutorService zaa(int i2, ThreadFactory threadFactory, int i3) {
        // Core and maximum sizes are both i2, so the pool never grows past i2; the unbounded queue
        // holds extra tasks instead.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                i2,
                i2,
                60,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue(),
                threadFactory
        );
        // Lets even core threads end after 60 idle seconds, so an unused pool keeps no threads
        // alive.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return Executors.unconfigurableExecutorService(threadPoolExecutor);
    }
}
