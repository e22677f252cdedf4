/*
 * Flat payload record with sixteen fields describing a user, an amount, a chat, media and text.
 * Each @SerializedName key matches its field name. writeToParcel and the Parcel constructor write
 * and read all sixteen fields in one fixed sequence. Every accessor only reads or assigns its own
 * field. SendGiftBody extends this class and redirects the code, name and icon accessors to fields
 * of its own.
 */
package com.weldalia.sweetmechat.bean.custommessage;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MessageBody implements Parcelable {

    @SerializedName("code")
    public int code;
    @SerializedName("name")
    public String name;
    @SerializedName("icon")
    public String icon;
    /**
     * userId is the only long field and is parceled with writeLong and readLong. Switching either
     * side to an int call would misalign every field after it.
     */
    @SerializedName("userId")
    public long userId;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("country")
    public String country;


    public int getAmount() {
        return amount;
    }

    @SerializedName("balance")
    public int balance;
    @SerializedName("amount")
    public int amount;
    @SerializedName("chatId")
    public String chatId;
    @SerializedName("sex")
    public int sex;
    @SerializedName("age")
    public int age;
    @SerializedName("duration")
    public int duration;
    @SerializedName("videoUrl")
    public String videoUrl;
    @SerializedName("content")
    public String content;
    @SerializedName("image")
    public String image;

    /**
     * Needed because declaring the Parcel constructor removes the implicit default one, and
     * SendGiftBody's constructor calls this one implicitly. All fields start at null or 0.
     */
    public MessageBody() {
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getDuration() {
        return duration;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public long getUserId() {
        return userId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Lists all sixteen fields in declaration order with strings quoted. A null string prints as
     * 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "MessageBody{" +
                "code=" + code +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", userId=" + userId +
                ", avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", country='" + country + '\'' +
                ", balance=" + balance +
                ", amount=" + amount +
                ", chatId='" + chatId + '\'' +
                ", sex=" + sex +
                ", age=" + age +
                ", duration=" + duration +
                ", videoUrl='" + videoUrl + '\'' +
                ", content='" + content + '\'' +
                ", image='" + image + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The sequence is int, two strings, long, three strings, two ints, string, three ints, three
     * strings. The Parcel constructor must read the same sequence. The flags argument is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeLong(this.userId);
        dest.writeString(this.avatar);
        dest.writeString(this.nickname);
        dest.writeString(this.country);
        dest.writeInt(this.balance);
        dest.writeInt(this.amount);
        dest.writeString(this.chatId);
        dest.writeInt(this.sex);
        dest.writeInt(this.age);
        dest.writeInt(this.duration);
        dest.writeString(this.videoUrl);
        dest.writeString(this.content);
        dest.writeString(this.image);
    }

    /**
     * Mirrors writeToParcel step for step. Any field added there must be read here at the same
     * position.
     */
    public MessageBody(Parcel in) {
        this.code = in.readInt();
        this.name = in.readString();
        this.icon = in.readString();
        this.userId = in.readLong();
        this.avatar = in.readString();
        this.nickname = in.readString();
        this.country = in.readString();
        this.balance = in.readInt();
        this.amount = in.readInt();
        this.chatId = in.readString();
        this.sex = in.readInt();
        this.age = in.readInt();
        this.duration = in.readInt();
        this.videoUrl = in.readString();
        this.content = in.readString();
        this.image = in.readString();
    }

    /**
     * Always builds a plain MessageBody. A SendGiftBody written to a Parcel therefore comes back
     * as this parent type, holding only these sixteen fields.
     */
    public static final Creator<MessageBody> CREATOR = new Creator<MessageBody>() {
        @Override
        public MessageBody createFromParcel(Parcel source) {
            return new MessageBody(source);
        }

        @Override
        public MessageBody[] newArray(int size) {
            return new MessageBody[size];
        }
    };

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getChatId() {
        return chatId;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getContent() {
        return content;
    }

    public String getCountry() {
        return country;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getAge() {
        return age;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getBalance() {
        return balance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
