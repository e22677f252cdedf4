/*
 * Wraps an SDK Conversation so that the base properties read from it and write into it. Each
 * setter forwards the value to the wrapped object and also records it in a private field. Getters
 * read only the wrapped object and fall back to "", 0, false or null when it is absent. Parcelling
 * writes the base fields and then the Conversation, and restoring reads them back in the same
 * order.
 */
package com.weldalia.sweetmechat.im

import android.os.Parcel
import android.os.Parcelable
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.MessageContent

class RongConversation : BaseConversation {
    var conversation: Conversation? = null

    // Values last written through the setters.
    private var top2 = false
    private var unreadCount2 = 0
    private var receivedTime2 = 0L
    private var sentTime2 = 0L
    private var latestMessage2: MessageContent? = null
    private var conversationType2: Conversation.ConversationType? = null
    private var objectName2: String = ""
    private var targetId2: String = ""
    private var title2: String = ""
    private var sourceKind = ConversationKind.LOCAL

    constructor(conversation: Conversation) : super() {
        this.conversation = conversation
    }

    /**
     * The base constructor assigns the parcelled base fields through the overridden setters before
     * conversation is set. Those writes therefore reach no Conversation, and the private fields
     * are initialised again afterwards. The restored state comes from the Conversation read here.
     * A missing Conversation throws.
     */
    constructor(parcel: Parcel) : super(parcel) {
        conversation = parcel.readParcelable(Conversation::class.java.classLoader) ?: throw NullPointerException()
    }

    override var title: String
        get() = conversation?.conversationTitle ?: ""
        set(value) {
            conversation?.conversationTitle = value
            title2 = value
        }

    override var objectName: String
        get() = conversation?.objectName ?: ""
        set(value) {
            conversation?.objectName = value
            objectName2 = value
        }

    override var targetId: String
        get() = conversation?.targetId ?: ""
        set(value) {
            conversation?.targetId = value
            targetId2 = value
        }

    override var latestMessage: MessageContent?
        get() = conversation?.latestMessage
        set(value) {
            conversation?.latestMessage = value
            latestMessage2 = value
        }

    override var receivedTime: Long
        get() = conversation?.receivedTime ?: 0L
        set(value) {
            conversation?.receivedTime = value
            receivedTime2 = value
        }

    override var sentTime: Long
        get() = conversation?.sentTime ?: 0L
        set(value) {
            conversation?.sentTime = value
            sentTime2 = value
        }

    /**
     * Maps to the SDK's unreadMessageCount; with no wrapped conversation it reads 0.
     */
    override var unreadCount: Int
        get() = conversation?.unreadMessageCount ?: 0
        set(value) {
            conversation?.unreadMessageCount = value
            unreadCount2 = value
        }

    override var isTop: Boolean
        get() = conversation?.isTop ?: false
        set(value) {
            conversation?.isTop = value
            top2 = value
        }

    /**
     * Unlike the other setters, this one leaves the wrapped Conversation unchanged, so the getter
     * keeps returning the wrapped object's conversationType.
     */
    override var conversationType: Conversation.ConversationType?
        get() = conversation?.conversationType
        set(value) {
            conversationType2 = value
        }

    /**
     * Reading always gives RONG; an assigned value goes to sourceKind.
     */
    override var kind: ConversationKind
        get() = ConversationKind.RONG
        set(value) {
            sourceKind = value
        }

    /**
     * Writes the base fields first and then the Conversation, matching the order the Parcel
     * constructor reads them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(conversation, flags)
    }

    companion object {
        @JvmField
        val CREATOR = RongConversationCreator()
    }

    class RongConversationCreator : Parcelable.Creator<RongConversation> {
        override fun createFromParcel(parcel: Parcel): RongConversation {
            return RongConversation(parcel)
        }

        override fun newArray(size: Int): Array<RongConversation?> {
            return arrayOfNulls(size)
        }
    }
}
