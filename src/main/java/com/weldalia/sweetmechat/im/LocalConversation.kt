/*
 * A conversation entry kept by the app itself, which is parcelled only through the base fields and
 * rebuilt by CREATOR.
 */
package com.weldalia.sweetmechat.im

import android.os.Parcel
import android.os.Parcelable
import io.rong.imlib.model.Conversation

class LocalConversation : BaseConversation {

    var type: Conversation.ConversationType? = Conversation.ConversationType.PRIVATE
    /**
     * Reading always gives PRIVATE, whatever was set; an assigned value is stored in type instead.
     */
    override var conversationType: Conversation.ConversationType?
        get() = Conversation.ConversationType.PRIVATE
        set(value) {
            type = value
        }
    var sourceKind: ConversationKind = ConversationKind.LOCAL
    /**
     * Reading likewise always gives LOCAL; an assigned value is kept in sourceKind.
     */
    override var kind: ConversationKind
        get() = ConversationKind.LOCAL
        set(value) {
            sourceKind = value
        }

    constructor() : super()
    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = LocalConversationCreator()
    }

    class LocalConversationCreator : Parcelable.Creator<LocalConversation> {
        override fun createFromParcel(parcel: Parcel): LocalConversation {
            return LocalConversation(parcel)
        }

        override fun newArray(size: Int): Array<LocalConversation?> {
            return arrayOfNulls(size)
        }
    }
}
