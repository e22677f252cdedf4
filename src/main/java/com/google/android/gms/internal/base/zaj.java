package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import c.i.g_2;

public final class zaj extends g_2<Object, Drawable> {
    public zaj() {
        // Keys are typed Object and values Drawable; 10 goes unchanged to the superclass
        // constructor.
        super(10);
    }
}
