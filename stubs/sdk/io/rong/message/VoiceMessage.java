package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the RongCloud IM SDK's voice message (see io.rong.imlib.RongIMClient). On the wire: UTF-8 JSON
 * {"uri": audio URL, "duration": seconds}; a peer builds one from those bytes.
 */
@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED)
public class VoiceMessage extends MessageContent {
    private final String uri;
    private final int duration;

    public VoiceMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            uri = json.getString("uri");
            duration = json.getInt("duration");
        } catch (JSONException e) {
            // Bytes that are not JSON or lack either key throw here, whereas the SDK's own
            // byte-array constructor catches the JSONException and only logs it.
            throw new IllegalArgumentException("not a voice message", e);
        }
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("uri", uri).put("duration", duration).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public Uri getUri() {
        return Uri.parse(uri);
    }

    public int getDuration() {
        return duration;
    }

    protected VoiceMessage(Parcel in) {
        uri = in.readString();
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>() {
        @Override
        public VoiceMessage createFromParcel(Parcel in) {
            return new VoiceMessage(in);
        }

        @Override
        public VoiceMessage[] newArray(int size) {
            return new VoiceMessage[size];
        }
    };
}
