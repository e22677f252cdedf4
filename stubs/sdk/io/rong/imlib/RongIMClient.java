/*
 * Keeps IM state in one replaceable singleton: init swaps in a fresh instance, connect binds a
 * user from the token map, and the send, insert and query calls work on that user's in-memory
 * conversations under the instance lock, handing results to callbacks posted to the main looper.
 * Unlike the RongCloud client, nothing reaches a server or push service, so several arguments only
 * shape the call and are ignored.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the RongCloud IM client (io.rong.imlib.RongIMClient), whose IM server and native library
 * can't be had here. It keeps each user's conversations in memory; {@link #init} starts an empty store.
 * Contents travel as on the wire: encode(), then the (byte[]) constructor of the type registered under
 * the object name. Types whose {@link MessageTag} flag is NONE are not stored. Callbacks run on the main
 * thread.
 * <p>
 * Driving it from tests and the start command:
 * <ul>
 * <li>{@link #registerToken(String, String)}: whoever issues IM tokens (the server replacement, a test)
 * names the user a token belongs to; connect() with any other token fails.</li>
 * <li>{@link #deliverFromPeer(String, MessageContent)}: a peer sends content to the connected user; it is
 * stored as received and unread and handed to the listener of setOnReceiveMessageListener.</li>
 * <li>{@link #sentMessages()}: the messages the app sent since init.</li>
 * </ul>
 */
public class RongIMClient {

    /**
     * Only two codes exist here, while the RongCloud client's ErrorCode has many more.
     */
    public enum ErrorCode {
        NOT_CONNECTED,
        PARAMETER_ERROR
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onDatabaseOpened(DatabaseOpenStatus status);

        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED,
            DISCONNECTED
        }

        void onChanged(ConnectionStatus status);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        /** left: messages still to come in this batch; offline: fetched on connect. */
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    /** One stored message: the content as encoded on the wire. */
    private static final class Stored {
        int id;
        String objectName;
        byte[] data;
        Message.MessageDirection direction;
        String senderUserId;
        long sentTime;
        long receivedTime;
        boolean unread;
    }

    private static final class Conv {
        final List<Stored> messages = new ArrayList<>();
        boolean listed;
    }

    private static final Map<String, String> TOKENS = new HashMap<>();
    private static volatile RongIMClient instance = new RongIMClient();
    private static volatile ConnectionStatusListener statusListener;
    private static volatile OnReceiveMessageWrapperListener receiveListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Class<? extends MessageContent>> types = new HashMap<>();
    /** user id -> target id -> conversation */
    private final Map<String, Map<String, Conv>> store = new HashMap<>();
    private final List<Message> sent = new ArrayList<>();
    private int lastId;
    private String userId;

    private RongIMClient() {
        types.put("RC:TxtMsg", TextMessage.class);
        types.put("RC:ImgMsg", ImageMessage.class);
        types.put("RC:VcMsg", VoiceMessage.class);
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    /**
     * The context and app key are ignored here, while the RongCloud client uses the app key to
     * pick the application on its servers.
     */
    public static void init(Context context, String appKey) {
        instance = new RongIMClient();
    }

    public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new AnnotationNotFoundException(type.getName() + " has no @MessageTag");
        }
        synchronized (instance) {
            instance.types.put(tag.value(), type);
        }
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        receiveListener = listener;
    }

    /** Test and server-replacement hook: token now connects as userId. */
    public static void registerToken(String token, String userId) {
        synchronized (TOKENS) {
            TOKENS.put(token, userId);
        }
    }

    public static void connect(String token, ConnectCallback callback) {
        String user;
        synchronized (TOKENS) {
            user = TOKENS.get(token);
        }
        RongIMClient client = instance;
        if (user == null) {
            client.post(() -> callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT));
            return;
        }
        synchronized (client) {
            client.userId = user;
            client.conversations();
        }
        client.post(() -> {
            callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
            ConnectionStatusListener listener = statusListener;
            if (listener != null) {
                listener.onChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
            }
            callback.onSuccess(user);
        });
    }

    public synchronized void disconnect() {
        if (userId == null) {
            return;
        }
        userId = null;
        post(() -> {
            ConnectionStatusListener listener = statusListener;
            if (listener != null) {
                listener.onChanged(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
            }
        });
    }

    /**
     * Same as disconnect in this stub, while in the RongCloud client logout also stops push
     * notifications for the device and disconnect keeps them.
     */
    public void logout() {
        disconnect();
    }

    /**
     * pushContent and pushData are ignored in this stub, while the RongCloud client uses them for
     * the push notification an offline receiver gets.
     */
    public synchronized void sendMessage(Message message, String pushContent, String pushData,
                                         IRongCallback.ISendMessageCallback callback) {
        MessageTag tag = tagOf(message.getContent());
        if (userId == null || tag == null) {
            message.setSentStatus(Message.SentStatus.FAILED);
            ErrorCode code = userId == null ? ErrorCode.NOT_CONNECTED : ErrorCode.PARAMETER_ERROR;
            post(() -> callback.onError(message, code));
            return;
        }
        long now = System.currentTimeMillis();
        message.setObjectName(tag.value());
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(userId);
        message.setSentTime(now);
        message.setSentStatus(Message.SentStatus.SENT);
        Stored stored = store(message.getTargetId(), tag, message.getContent(), Message.MessageDirection.SEND,
                userId, false, now);
        if (stored != null) {
            message.setMessageId(stored.id);
        }
        sent.add(message);
        post(() -> {
            callback.onAttached(message);
            callback.onSuccess(message);
        });
    }

    /**
     * The conversation type is ignored here, and the stored message always reads back as PRIVATE.
     */
    public synchronized void insertIncomingMessage(Conversation.ConversationType type, String targetId,
                                                   String senderUserId, Message.ReceivedStatus receivedStatus,
                                                   MessageContent content, ResultCallback<Message> callback) {
        insert(targetId, content, Message.MessageDirection.RECEIVE, senderUserId, !receivedStatus.isRead(), callback);
    }

    /**
     * The conversation type and the given sent status are ignored here, and every outgoing message
     * reads back as SENT, while the RongCloud client keeps the status it is given.
     */
    public synchronized void insertOutgoingMessage(Conversation.ConversationType type, String targetId,
                                                   Message.SentStatus sentStatus, MessageContent content,
                                                   ResultCallback<Message> callback) {
        insert(targetId, content, Message.MessageDirection.SEND, userId, false, callback);
    }

    /**
     * Up to count messages older than oldestMessageId (a negative id: from the latest), newest first.
     */
    public synchronized void getHistoryMessages(Conversation.ConversationType type, String targetId,
                                                int oldestMessageId, int count,
                                                ResultCallback<List<Message>> callback) {
        if (!connected(callback)) {
            return;
        }
        List<Message> page = new ArrayList<>();
        Conv conv = conversations().get(targetId);
        if (conv != null) {
            for (int i = conv.messages.size() - 1; i >= 0 && page.size() < count; i--) {
                Stored stored = conv.messages.get(i);
                if (oldestMessageId < 0 || stored.id < oldestMessageId) {
                    page.add(toMessage(targetId, stored));
                }
            }
        }
        post(() -> callback.onSuccess(page));
    }

    /** By latest message, newest first. */
    public synchronized void getConversationList(ResultCallback<List<Conversation>> callback,
                                                 Conversation.ConversationType... types) {
        if (!connected(callback)) {
            return;
        }
        List<Map.Entry<String, Conv>> listed = new ArrayList<>();
        // Only PRIVATE conversations exist here, while the RongCloud client also lists group, chat
        // room and system conversations when asked for them.
        if (Arrays.asList(types).contains(Conversation.ConversationType.PRIVATE)) {
            for (Map.Entry<String, Conv> entry : conversations().entrySet()) {
                if (entry.getValue().listed) {
                    listed.add(entry);
                }
            }
        }
        Collections.sort(listed, (a, b) -> Integer.compare(latest(b.getValue()).id, latest(a.getValue()).id));
        List<Conversation> list = new ArrayList<>();
        for (Map.Entry<String, Conv> entry : listed) {
            list.add(toConversation(entry.getKey(), entry.getValue()));
        }
        post(() -> callback.onSuccess(list));
    }

    public synchronized void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                                       ResultCallback<Boolean> callback) {
        if (!connected(callback)) {
            return;
        }
        Conv conv = conversations().get(targetId);
        if (conv != null) {
            for (Stored stored : conv.messages) {
                stored.unread = false;
            }
        }
        post(() -> callback.onSuccess(true));
    }

    /** Takes the conversation off the list; its messages stay, and a new one lists it again. */
    public synchronized void removeConversation(Conversation.ConversationType type, String targetId,
                                                ResultCallback<Boolean> callback) {
        if (!connected(callback)) {
            return;
        }
        Conv conv = conversations().get(targetId);
        if (conv != null) {
            conv.listed = false;
        }
        post(() -> callback.onSuccess(true));
    }

    /**
     * Test and start-command hook: the peer senderUserId sends content to the connected user, through the
     * wire format. The received message is stored (unless its type is NONE) and handed to the receive
     * listener on the main thread.
     */
    public static Message deliverFromPeer(String senderUserId, MessageContent content) {
        RongIMClient client = instance;
        Message message;
        synchronized (client) {
            if (client.userId == null) {
                throw new IllegalStateException("no user connected");
            }
            MessageTag tag = client.tagOf(content);
            if (tag == null) {
                throw new IllegalArgumentException(content.getClass().getName() + " is not a registered type");
            }
            long now = System.currentTimeMillis();
            message = Message.obtain(senderUserId, Conversation.ConversationType.PRIVATE,
                    client.decode(tag.value(), content.encode()));
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            message.setSenderUserId(senderUserId);
            message.setReceivedStatus(new Message.ReceivedStatus(0));
            message.setSentTime(now);
            message.setReceivedTime(now);
            Stored stored = client.store(senderUserId, tag, content, Message.MessageDirection.RECEIVE,
                    senderUserId, true, now);
            if (stored != null) {
                message.setMessageId(stored.id);
            }
        }
        client.post(() -> {
            OnReceiveMessageWrapperListener listener = receiveListener;
            if (listener != null) {
                listener.onReceived(message, 0, false, false);
            }
        });
        return message;
    }

    /** Test hook: every message the app sent since init, stored or not, oldest first. */
    public static List<Message> sentMessages() {
        synchronized (instance) {
            return new ArrayList<>(instance.sent);
        }
    }

    /** Whether a user is connected; if not, the callback gets NOT_CONNECTED. */
    private boolean connected(ResultCallback<?> callback) {
        if (userId == null) {
            post(() -> callback.onError(ErrorCode.NOT_CONNECTED));
        }
        return userId != null;
    }

    private void insert(String targetId, MessageContent content, Message.MessageDirection direction,
                        String senderUserId, boolean unread, ResultCallback<Message> callback) {
        MessageTag tag = tagOf(content);
        ErrorCode error = userId == null ? ErrorCode.NOT_CONNECTED
                : tag == null || (tag.flag() & MessageTag.ISPERSISTED) == 0 ? ErrorCode.PARAMETER_ERROR : null;
        if (error != null) {
            if (callback != null) {
                post(() -> callback.onError(error));
            }
            return;
        }
        Stored stored = store(targetId, tag, content, direction, senderUserId, unread, System.currentTimeMillis());
        Message message = toMessage(targetId, stored);
        if (callback != null) {
            post(() -> callback.onSuccess(message));
        }
    }

    /** Stores content for the connected user, or returns null when its type is not stored. */
    private Stored store(String targetId, MessageTag tag, MessageContent content, Message.MessageDirection direction,
                         String senderUserId, boolean unread, long time) {
        if ((tag.flag() & MessageTag.ISPERSISTED) == 0) {
            return null;
        }
        Stored stored = new Stored();
        stored.id = ++lastId;
        stored.objectName = tag.value();
        stored.data = content.encode();
        stored.direction = direction;
        stored.senderUserId = senderUserId;
        stored.sentTime = time;
        stored.receivedTime = time;
        stored.unread = unread && tag.flag() == MessageTag.ISCOUNTED;
        Map<String, Conv> conversations = conversations();
        Conv conv = conversations.get(targetId);
        if (conv == null) {
            conv = new Conv();
            conversations.put(targetId, conv);
        }
        conv.messages.add(stored);
        conv.listed = true;
        return stored;
    }

    private Map<String, Conv> conversations() {
        Map<String, Conv> conversations = store.get(userId);
        if (conversations == null) {
            conversations = new LinkedHashMap<>();
            store.put(userId, conversations);
        }
        return conversations;
    }

    /** The tag of a registered content type, or null. */
    private MessageTag tagOf(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag != null && types.get(tag.value()) == content.getClass() ? tag : null;
    }

    private MessageContent decode(String objectName, byte[] data) {
        try {
            return types.get(objectName).getConstructor(byte[].class).newInstance((Object) data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot decode " + objectName, e);
        }
    }

    private Message toMessage(String targetId, Stored stored) {
        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE,
                decode(stored.objectName, stored.data));
        message.setMessageId(stored.id);
        message.setMessageDirection(stored.direction);
        message.setSenderUserId(stored.senderUserId);
        message.setSentTime(stored.sentTime);
        message.setReceivedTime(stored.receivedTime);
        if (stored.direction == Message.MessageDirection.SEND) {
            message.setSentStatus(Message.SentStatus.SENT);
        } else {
            message.setReceivedStatus(new Message.ReceivedStatus(stored.unread ? 0 : 1));
        }
        return message;
    }

    private Conversation toConversation(String targetId, Conv conv) {
        Stored latest = latest(conv);
        int unread = 0;
        for (Stored stored : conv.messages) {
            if (stored.unread) {
                unread++;
            }
        }
        Conversation conversation = new Conversation();
        conversation.setConversationType(Conversation.ConversationType.PRIVATE);
        conversation.setTargetId(targetId);
        conversation.setObjectName(latest.objectName);
        conversation.setLatestMessage(decode(latest.objectName, latest.data));
        conversation.setSentTime(latest.sentTime);
        conversation.setReceivedTime(latest.receivedTime);
        conversation.setUnreadMessageCount(unread);
        return conversation;
    }

    private static Stored latest(Conv conv) {
        return conv.messages.get(conv.messages.size() - 1);
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
