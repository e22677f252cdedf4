/*
 * Custom Rong IM message type "newmeet:custom" with the same three values and JSON layout as
 * IMMessage: domain, integer subType and body. encode writes them as a UTF-8 JSON object, and the
 * byte[] constructor reads them back key by key. writeToParcel and the Parcel constructor move the
 * values in the order domain, subType, body. The MessageTag flag NONE means the SDK neither stores
 * these messages locally nor counts them as unread, unlike the ISCOUNTED IMMessage.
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

@MessageTag(value = "newmeet:custom", flag = MessageTag.NONE)
public class MyMessage extends MessageContent {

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

    public MyMessage(String domain, int subType, String body) {
        this.domain = domain;
        this.subType = subType;
        this.body = body;
    }
    /**
     * Null fields are left out because JSONObject.put removes a key whose value is null. For
     * example, domain "x", subType 0 and body "{}" encode as
     * {"domain":"x","subType":0,"body":"{}"}, with body as a quoted string rather than a nested
     * object. Returns null only if UTF-8 encoding is unavailable.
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
        return "MyMessage{" +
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
     * The order must stay domain, subType, body to match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(domain);
        dest.writeInt(subType);
        dest.writeString(body);
    }
    public MyMessage(Parcel in) {
        domain = in.readString();
        subType = in.readInt();
        body = in.readString();
    }

    public static final Creator<MyMessage> CREATOR = new Creator<MyMessage>() {
        @Override
        public MyMessage createFromParcel(Parcel in) {
            return new MyMessage(in);
        }

        @Override
        public MyMessage[] newArray(int size) {
            return new MyMessage[size];
        }
    };
    /**
     * The SDK uses this constructor to decode received bytes. Absent keys keep their defaults, and
     * optInt turns "7" into 7 and a non-numeric value into 0. Invalid JSON is only printed, which
     * leaves every field null or 0.
     */
    public MyMessage(byte[] data) {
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
