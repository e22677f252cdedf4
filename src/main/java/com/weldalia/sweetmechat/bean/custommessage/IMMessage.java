/*
 * Custom Rong IM message carrying three values: a domain string, an integer subType and a body
 * string. encode turns them into a UTF-8 JSON object, and the byte[] constructor parses that
 * object back, so the SDK can send and rebuild the message. writeToParcel and the Parcel
 * constructor move the same three values between Android components in a fixed order. The tag
 * registers the type name "newmeet:im" with ISCOUNTED, so received messages are stored and count
 * toward unread totals.
 */
package com.weldalia.sweetmechat.bean.custommessage;

import android.os.Parcel;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "newmeet:im", flag = MessageTag.ISCOUNTED)
public class IMMessage extends MessageContent {

    @SerializedName("domain")
    public String domain;

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    @SerializedName("subType")
    public int subType;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @SerializedName("body")
    public String body;

    public IMMessage(String domain, int subType, String body) {
        this.domain = domain;
        this.subType = subType;
        this.body = body;
    }
    /**
     * JSONObject.put drops a key whose value is null, so the decoder later leaves that field null.
     * For example, domain "a", subType 2 and body null encode as {"domain":"a","subType":2}.
     * Returns null only if the UTF-8 lookup fails.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("domain", domain);
            jsonObject.put("subType", subType);
            jsonObject.put("body", body);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "IMMessage{" +
                "domain='" + domain + '\'' +
                ", subType=" + subType +
                ", body=" + body +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order domain, subType, body must match the Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(domain);
        dest.writeInt(subType);
        dest.writeString(body);
    }
    public IMMessage(Parcel in) {
        domain = in.readString();
        subType = in.readInt();
        body = in.readString();
    }

    public static final Creator<IMMessage> CREATOR = new Creator<IMMessage>() {
        @Override
        public IMMessage createFromParcel(Parcel in) {
            return new IMMessage(in);
        }

        @Override
        public IMMessage[] newArray(int size) {
            return new IMMessage[size];
        }
    };
    /**
     * Each key is read only when present, so a missing key leaves its default of null or 0. optInt
     * coerces numeric strings, so "subType":"5" gives 5, while a non-numeric value gives 0.
     * Malformed JSON is printed and leaves the fields at their defaults instead of throwing.
     */
    public IMMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");

        } catch (UnsupportedEncodingException ignored) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("domain")) {
                this.domain = jsonObj.optString("domain");
            }
            if (jsonObj.has("subType"))
                this.subType = jsonObj.optInt("subType");
            if (jsonObj.has("body"))
                this.body = jsonObj.optString("body");
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }
}
