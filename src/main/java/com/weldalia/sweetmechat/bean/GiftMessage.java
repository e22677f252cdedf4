/*
 * Message content type that carries no data: encode returns a zero-length array and writeToParcel
 * writes nothing, so neither path preserves anything.
 */
package com.weldalia.sweetmechat.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

@SuppressLint("ParcelCreator")
public class GiftMessage extends MessageContent{
    @Override
    public byte[] encode() {
        return new byte[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
