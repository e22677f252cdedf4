package com.google.android.gms.internal.base;

/**
 * Options handed to zap's constructor; zap reads none.
 */
public final class zam {
}
