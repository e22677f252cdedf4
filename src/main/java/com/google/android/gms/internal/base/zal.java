package com.google.android.gms.internal.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Factory of thread pools (implemented by zap).
 */
public interface zal {
    ExecutorService zaa(int i2, int i3);

    ExecutorService zaa(int i2, ThreadFactory threadFactory, int i3);
}
