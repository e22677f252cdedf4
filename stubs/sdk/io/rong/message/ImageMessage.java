package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the RongCloud IM SDK's image message (see io.rong.imlib.RongIMClient). On the wire: UTF-8 JSON
 * {"imageUri": remote URL}; a peer builds one from those bytes.
 */
@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {
    private final String remoteUri;

    public ImageMessage(byte[] data) {
        try {
            remoteUri = new JSONObject(new String(data, StandardCharsets.UTF_8)).getString("imageUri");
        } catch (JSONException e) {
            // Bytes that are not JSON or lack "imageUri" throw here, whereas the SDK's own
            // byte-array constructor catches the JSONException and only logs it, leaving the field
            // unset.
            throw new IllegalArgumentException("not an image message", e);
        }
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("imageUri", remoteUri).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public Uri getRemoteUri() {
        return Uri.parse(remoteUri);
    }

    protected ImageMessage(Parcel in) {
        remoteUri = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(remoteUri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel in) {
            return new ImageMessage(in);
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
