/*
 * Holds the shared state of a chat conversation entry and defines how it is parcelled and
 * compared. Subclasses override the open properties to send reads and writes somewhere else. The
 * Parcel constructor and writeToParcel must handle the fields in the same order, and equality and
 * hashing depend on targetId alone.
 */
package com.weldalia.sweetmechat.im

import android.os.Parcel
import android.os.Parcelable
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.MessageContent

/**
 * Parent of the local and Rong conversation wrappers. Only targetId, title, isTop, unreadCount,
 * receivedTime, sentTime and latestMessage are parcelled. objectName, conversationType and kind
 * come back as their defaults.
 */
abstract class BaseConversation : Parcelable {

    /**
     * Records which subclass produced an entry; each subclass's kind getter returns its own
     * constant.
     */
    enum class ConversationKind {
        LOCAL,
        RONG,
    }

    open var targetId: String = ""
    open var title: String = ""
    open var isTop: Boolean = false
    open var unreadCount: Int = 0
    open var receivedTime: Long = 0
    open var sentTime: Long = 0
    open var latestMessage: MessageContent? = null
    open var objectName: String = ""
    open var conversationType: Conversation.ConversationType? = null
    open var kind: ConversationKind = ConversationKind.LOCAL

    constructor()

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The assignments go through
     * the property setters, so any subclass override handles them. readString().toString() turns a
     * null string into the text "null" instead of failing.
     */
    constructor(parcel: Parcel) : this() {
        targetId = parcel.readString().toString()
        title = parcel.readString().toString()
        isTop = parcel.readByte() != 0.toByte()
        unreadCount = parcel.readInt()
        receivedTime = parcel.readLong()
        sentTime = parcel.readLong()
        latestMessage = parcel.readParcelable(MessageContent::class.java.classLoader)
    }

    /**
     * Two entries with the same targetId are equal even if they are different subclasses or differ
     * in title or counts, so a set or map holds one entry per target.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is BaseConversation && this.targetId == other.targetId
    }

    override fun hashCode(): Int {
        return targetId.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(targetId)
        parcel.writeString(title)
        parcel.writeByte(if (isTop) 1 else 0)
        parcel.writeInt(unreadCount)
        parcel.writeLong(receivedTime)
        parcel.writeLong(sentTime)
        parcel.writeParcelable(latestMessage, flags)
    }

    override fun describeContents(): Int = 0
}
