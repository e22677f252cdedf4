/*
 * Keeps a local private-message table, read and written through the DatabaseManager DAO session,
 * and bridges it to RongIMClient. Every row's targetId carries the suffix "_" plus the current
 * userId, so each logged-in user sees only their own rows. Rows become conversation summaries,
 * unread totals or Message objects, and buildContent maps a stored type string to message content.
 * Sending goes through RongIMClient when a user is logged in and to the local table otherwise.
 * loginGuest fetches a token and hands it to reconnect, with the connecting flag shared between
 * the two callbacks.
 */
package app.im

import android.text.TextUtils
import app.api.ApiService
import app.api.RetrofitClient
import app.db.DatabaseManager
import app.db.MessageBean
import app.model.UserInfoResponse
import app.util.PrefsUtil
import com.weldalia.sweetmechat.bean.custommessage.IMMessage
import com.weldalia.sweetmechat.greendao.MessageBeanDao
import com.weldalia.sweetmechat.im.BaseConversation
import com.weldalia.sweetmechat.im.LocalConversation
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.imlib.model.UserInfo
import io.rong.message.TextMessage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import session.UserSession

object IMHelper {

    private const val TAG = "IMHelper"
    /**
     * Set true while the guest registration request is pending and cleared in both callbacks, so
     * loginGuest ignores calls made in the meantime.
     */
    var connecting = false

    /**
     * 获取我的私信
     */
    @JvmStatic
    val conversations: List<BaseConversation>
        get() {
            // The map is keyed by suffixed targetId, and LinkedHashMap keeps the order in which
            // targets are first met. The loop walks the query result from last to first, so a
            // target's last row supplies the times, pin flag and latest message, and earlier rows
            // only add unread counts. For example, rows A1, B1, A2 are visited as A2, B1, A1: A is
            // built from A2, counts unread for A2 and A1, and the list comes out A, B.
            val map = LinkedHashMap<String, BaseConversation>()
            val session = DatabaseManager.getDaoSession()
            val messageBeans = session.messageBeanDao.queryBuilder()
                    .where(MessageBeanDao.Properties.targetId.like("%" + userSuffix())).list()
                    // LIKE reads "_" as any one character, so only rows that end with the suffix stay.
                    .filter { it.targetId.endsWith(userSuffix()) }
            for (i in messageBeans.indices.reversed()) {
                val messageBean = messageBeans[i]
                val existing = map[messageBean.targetId]
                if (existing == null) {
                    val conversation = LocalConversation()
                    conversation.sentTime = messageBean.sentTime
                    conversation.receivedTime = messageBean.receivedTime
                    // Strips the suffix so the conversation carries the plain target id; replace
                    // removes every occurrence of the suffix.
                    conversation.targetId = messageBean.targetId.replace(userSuffix(), "")
                    conversation.isTop = messageBean.isTop
                    if (!messageBean.isRead) {
                        conversation.unreadCount++
                    }
                    val content = buildContent(messageBean.msgType, messageBean.messageJson)
                    // Holds the tag that buildContent puts in userInfo, or "" when the type string
                    // matched nothing.
                    conversation.objectName = content?.userInfo?.userId ?: ""
                    conversation.latestMessage = content
                    map[messageBean.targetId] = conversation
                } else {
                    // 同一个人
                    if (!messageBean.isRead) {
                        existing.unreadCount++
                    }
                }
            }
            val list = ArrayList<BaseConversation>()
            for ((_, value) in map) {
                list.add(value)
            }
            return list
        }

    /**
     * Builds a private message whose target and sender are both receiverUserId. It asks
     * RongIMClient to insert the message as an incoming one without sending it, and writes no row
     * to the local table.
     */
    @JvmStatic
    fun saveReceivedMessage(receiverUserId: String, message: MessageContent, saveOnly: Boolean = false) {
        val m = Message.obtain(receiverUserId, Conversation.ConversationType.PRIVATE, message)
        m.senderUserId = receiverUserId
        m.messageDirection = Message.MessageDirection.RECEIVE
        m.receivedStatus = Message.ReceivedStatus(0)
        RongIMClient.getInstance().insertIncomingMessage(m.conversationType,
                m.targetId, m.senderUserId, m.receivedStatus, m.content, null)
    }

    /**
     * targetId must be non-null or the !! throws. All rows for that target under the current user
     * are deleted in one transaction.
     */
    fun deleteMessages(targetId: String?) {
        val session = DatabaseManager.getDaoSession()
        val messageList = session.messageBeanDao.queryBuilder()
                .where(MessageBeanDao.Properties.targetId.eq(withUserSuffix(targetId!!))).list()
        DatabaseManager.getDaoSession().messageBeanDao.deleteInTx(messageList)
    }

    /**
     * When logged in, the message is stored through RongIMClient as an outgoing message already
     * marked sent. Otherwise it becomes a local TEXT row marked sent and read.
     */
    @JvmStatic
    fun sendTextMessage(receiverUserId: String, message: TextMessage, saveOnly: Boolean = false) {
        if (UserSession.isLoggedIn()) {
            RongIMClient.getInstance().insertOutgoingMessage(
                    Conversation.ConversationType.PRIVATE, receiverUserId,
                    Message.SentStatus.SENT, message, null)
        } else {
            saveLocalMessage(MessageType.TEXT, true, receiverUserId, message.content)
        }
    }

    /**
     * Reads one existing row for the target so the new row inherits its isTop flag, which stays
     * false when there is none. The isDeleted argument sets both isSend and isRead, and both
     * timestamps get the same current milliseconds.
     */
    fun saveLocalMessage(localMsgType: MessageType, isDeleted: Boolean, targetId: String, content: String) {
        val session = DatabaseManager.getDaoSession()
        val oldMessageBean = session.messageBeanDao.queryBuilder()
                .where(MessageBeanDao.Properties.targetId.eq(withUserSuffix(targetId)))
                .limit(1).unique()
        var isSelf = false
        if (oldMessageBean != null) {
            isSelf = oldMessageBean.isTop
        }
        val messageBean = MessageBean()
        messageBean.isSend = isDeleted
        messageBean.targetId = withUserSuffix(targetId)
        val currentTimeMillis = System.currentTimeMillis()
        messageBean.receivedTime = currentTimeMillis
        messageBean.sentTime = currentTimeMillis
        messageBean.isTop = isSelf
        messageBean.isRead = isDeleted
        messageBean.msgType = localMsgType.type
        messageBean.messageJson = content
        DatabaseManager.getDaoSession().messageBeanDao.insert(messageBean)
    }

    /**
     * Returns the target's rows ordered by sentTime ascending, each converted into a Message.
     * messageId is the negated row id, so row 12 becomes -12. An unknown target gives an empty
     * list.
     */
    @JvmStatic
    fun getMessages(targetId: String): List<Message> {
        val list = ArrayList<Message>()
        val session = DatabaseManager.getDaoSession()
        val messageListFirst = session.messageBeanDao.queryBuilder()
                .where(MessageBeanDao.Properties.targetId.eq(withUserSuffix(targetId)))
                .orderAsc(MessageBeanDao.Properties.sentTime).list()
        if (messageListFirst != null && messageListFirst.size > 0) {
            for (messageBean in messageListFirst) {
                val message = Message()
                message.targetId = targetId
                message.messageId = -messageBean.id.toInt()
                // isSend marks rows the local user sent.
                message.messageDirection = if (messageBean.isSend) Message.MessageDirection.SEND else Message.MessageDirection.RECEIVE
                message.sentTime = messageBean.receivedTime
                message.receivedTime = messageBean.sentTime
                // Rows the local user sent name the current user as sender; the rest name the
                // target.
                message.senderUserId = if (messageBean.isSend) UserSession.getSettings().userId else targetId
                message.content = buildContent(messageBean.msgType, messageBean.messageJson)
                message.objectName = message.content.userInfo!!.userId
                message.conversationType = Conversation.ConversationType.PRIVATE
                list.add(message)
            }
        }
        return list
    }

    /**
     * Maps a stored type string to content. TEXT and TORNENIX_TEXT give a TextMessage, and
     * TORNENIX_TEXT also gets a fixed extra. The other TORNENIX types wrap the JSON in an
     * IMMessage with a fixed name and code. The userInfo id becomes "RC:TxtMsg" for text and
     * "newmeet:im" for the rest.
     */
    fun buildContent(localMsgType: String, msgContentJson: String): MessageContent? {
        var msgContent: MessageContent? = null
        var userInfoId: String? = ""
        if (MessageType.TORNENIX_TEXT.type == localMsgType) {
            msgContent = TextMessage.obtain(msgContentJson)
            msgContent.setExtra(7003.toString())
            userInfoId = "RC:TxtMsg"
        } else if (MessageType.TEXT.type == localMsgType) {
            msgContent = TextMessage.obtain(msgContentJson)
            userInfoId = "RC:TxtMsg"
        } else if (MessageType.TORNENIX_VIDEO_END.type == localMsgType) {
            msgContent = IMMessage("VIDEO_CHAT", 3014, msgContentJson)
            userInfoId = "newmeet:im"
        } else if (MessageType.TORNENIX_CALL_CANCEL.type == localMsgType) {
            msgContent = IMMessage("TORNENIX", 7002, msgContentJson)
            userInfoId = "newmeet:im"
        } else if (MessageType.TORNENIX_CALL_REJECT.type == localMsgType) {
            msgContent = IMMessage("TORNENIX", 3012, msgContentJson)
            userInfoId = "newmeet:im"
        } else if (MessageType.TORNENIX_VIDEO.type == localMsgType) {
            msgContent = IMMessage("TORNENIX", 7001, msgContentJson)
            userInfoId = "newmeet:im"
        } else if (MessageType.TORNENIX_AUDIO.type == localMsgType) {
            msgContent = IMMessage("TORNENIX", 7004, msgContentJson)
            userInfoId = "newmeet:im"
        } else if (MessageType.TORNENIX_IMAGE.type == localMsgType) {
            msgContent = IMMessage("TORNENIX", 7005, msgContentJson)
            userInfoId = "newmeet:im"
        }
        // When no type matched, msgContent stays null, so no userInfo is set and null is returned.
        msgContent?.userInfo = UserInfo(userInfoId, "", null)
        return msgContent
    }

    /**
     * Sets isRead on every row of the target and writes them back in one transaction, after which
     * conversations counts no unread for that target. targetId must be non-null.
     */
    fun markRead(targetId: String?) {
        val session = DatabaseManager.getDaoSession()
        val messageBeans = session.messageBeanDao.queryBuilder()
                .where(MessageBeanDao.Properties.targetId.eq(withUserSuffix(targetId!!))).list()
        for (messageBean in messageBeans) {
            messageBean.isRead = true
        }
        DatabaseManager.getDaoSession().messageBeanDao.updateInTx(messageBeans)
    }

    /**
     * Writes isSelf into isTop on all of the target's rows. saveLocalMessage copies this flag onto
     * rows added later.
     */
    fun updateFlag(targetId: String?, isSelf: Boolean) {
        val session = DatabaseManager.getDaoSession()
        val messageBeans = session.messageBeanDao.queryBuilder()
                .where(MessageBeanDao.Properties.targetId.eq(withUserSuffix(targetId!!))).list()
        for (messageBean in messageBeans) {
            messageBean.isTop = isSelf
        }
        DatabaseManager.getDaoSession().messageBeanDao.updateInTx(messageBeans)
    }

    /**
     * Rebuilds the whole conversation list on each read and sums the per-target unread counts.
     */
    val unreadCount: Int
        get() {
            var count = 0
            for (conversation in conversations) {
                count += conversation.unreadCount
            }
            return count
        }

    /**
     * Asks the server to register a guest and returns at once. The result arrives in the callback,
     * which stores the token in the user settings before connecting with it.
     */
    fun loginGuest() {
        if (connecting) {
            return
        }
        connecting = true
        RetrofitClient.getInstance().getService(ApiService::class.java).registerRongCloud()
                .enqueue(object : Callback<UserInfoResponse> {
                    override fun onFailure(call: Call<UserInfoResponse>, t: Throwable) {
                        connecting = false
                    }

                    override fun onResponse(call: Call<UserInfoResponse>, response: Response<UserInfoResponse>) {
                        connecting = false
                        // Only a successful response whose body and result are both non-null leads
                        // to reconnect. Any other outcome just clears the flag.
                        if (response.isSuccessful && response.body() != null) {
                            val guestLoginBean = response.body()
                            val result = guestLoginBean!!.result
                            if (result != null) {
                                val token = result.rongCloudTk
                                UserSession.getSettings().rongToken = token
                                reconnect(token)
                            }
                        }
                    }
                })
    }

    /**
     * Always disconnects first, so a null or empty token leaves the client disconnected. The
     * callbacks ignore every result.
     */
    fun reconnect(token: String?) {
        RongIMClient.getInstance().disconnect()
        if (TextUtils.isEmpty(token)) {
            return
        }
        // 连接结果不做处理
        RongIMClient.connect(token, object : RongIMClient.ConnectCallback() {
            override fun onDatabaseOpened(databaseOpenStatus: RongIMClient.DatabaseOpenStatus) {
            }

            override fun onSuccess(userId: String) {
            }

            override fun onError(errorCode: RongIMClient.ConnectionErrorCode) {
            }
        })
    }

    /**
     * Local caches of the IM side: a target's unread rows, a user's stored free-video lures and
     * the DAO session's loaded entities.
     */
    object CacheClearer {
        /**
         * Delegates to markRead, so it has the same non-null requirement.
         */
        @JvmStatic
        fun clear(targetId: String?) {
            markRead(targetId)
        }

        /**
         * Drops the user's stored free-video list, so the next lure start fetches a fresh one.
         */
        @JvmStatic
        fun clean(userId: String) {
            // Removes the prefs entry keyed by this user's id.
            PrefsUtil.remove("k_free_video_$userId")
        }

        /**
         * Clears the session's identity scope, so later queries load fresh entities from the
         * database instead of returning cached instances.
         */
        @JvmStatic
        fun clear() {
            DatabaseManager.getDaoSession()?.clearIdentityScope()
        }
    }

    /**
     * Builds the stored key; for example, target "abc" with userId 42 gives "abc_42".
     */
    private fun withUserSuffix(targetId: String): String {
        return targetId + userSuffix()
    }

    /**
     * Reads userId on every call, so after the user changes, all queries switch to the new user's
     * rows.
     */
    private fun userSuffix(): String {
        return "_" + UserSession.getSettings().userId
    }
}
