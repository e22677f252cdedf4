/*
 * Carries one conversation's target, latest message, times and unread count, and is read from and
 * written to a Parcel in one fixed field order that the constructor and writeToParcel must keep in
 * step.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the RongCloud IM SDK's conversation (see io.rong.imlib.RongIMClient): one per target, with
 * its latest message and unread count.
 */
public class Conversation implements Parcelable {

    /**
     * Only PRIVATE exists here, while the RongCloud enum also has GROUP, CHATROOM and SYSTEM among
     * others.
     */
    public enum ConversationType {
        PRIVATE
    }

    private ConversationType conversationType;
    private String targetId;
    private String conversationTitle;
    private String objectName;
    private MessageContent latestMessage;
    private long receivedTime;
    private long sentTime;
    private int unreadMessageCount;
    private boolean top;

    public Conversation() {
    }

    protected Conversation(Parcel in) {
        String type = in.readString();
        conversationType = type == null ? null : ConversationType.valueOf(type);
        targetId = in.readString();
        conversationTitle = in.readString();
        objectName = in.readString();
        latestMessage = in.readParcelable(getClass().getClassLoader());
        receivedTime = in.readLong();
        sentTime = in.readLong();
        unreadMessageCount = in.readInt();
        top = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationType == null ? null : conversationType.name());
        dest.writeString(targetId);
        dest.writeString(conversationTitle);
        dest.writeString(objectName);
        dest.writeParcelable(latestMessage, flags);
        dest.writeLong(receivedTime);
        dest.writeLong(sentTime);
        dest.writeInt(unreadMessageCount);
        dest.writeByte((byte) (top ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            return new Conversation(in);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }
}
