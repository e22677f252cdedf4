/*
 * Holds one stored chat message: the peer it belongs to, its type, pinned, read and sent-by-me
 * flags, receive and send times, and its JSON body. The fields are public and are mirrored by bean
 * getters and setters. MessageDaoSession registers this class with MessageBeanDao, so rows are
 * read and written as these objects.
 */
package app.db;

/**
 * MessageBean
 */
public class MessageBean {

    /**
     * Boxed Long, so a bean not yet saved can carry a null id.
     */
    public Long id;

    //Target id
    public String targetId = "";

    //Message type
    public String msgType = "";


    //is top?
    public boolean isTop = false;


    //is read?
    public boolean isRead = false;


    //Receiving time
    public long receivedTime = 0;


    //Sending time
    public long sentTime = 0;


    //is sent by me?
    public boolean isSend = false;


    //Message JSON
    public String messageJson = "";

/**
 * Copies every argument as given, so a null string here replaces the empty-string default of that
 * field.
 */
public MessageBean(Long id, String targetId, String msgType, boolean isTop, boolean isRead,
                   long receivedTime, long sentTime, boolean isSend, String messageJson) {
    this.id = id;
    this.targetId = targetId;
    this.msgType = msgType;
    this.isTop = isTop;
    this.isRead = isRead;
    this.receivedTime = receivedTime;
    this.sentTime = sentTime;
    this.isSend = isSend;
    this.messageJson = messageJson;
}

/**
 * Leaves the field defaults in place: empty strings, false flags, zero times and a null id.
 */
public MessageBean() {
}

public Long getId() {
    return this.id;
}

public void setMsgType(String msgType) {
    this.msgType = msgType;
}

public void setTargetId(String targetId) {
    this.targetId = targetId;
}


public boolean getIsTop() {
    return this.isTop;
}


public String getMessageJson() {
    return this.messageJson;
}


public String getMsgType() {
    return this.msgType;
}


public long getReceivedTime() {
    return this.receivedTime;
}


public long getSentTime() {
    return this.sentTime;
}


public String getTargetId() {
    return this.targetId;
}


public void setId(Long id) {
    this.id = id;
}


public boolean getIsRead() {
    return this.isRead;
}


public boolean getIsSend() {
   return this.isSend;
}


public void setIsRead(boolean isRead) {
    this.isRead = isRead;
}


public void setSentTime(long sentTime) {
    this.sentTime = sentTime;
}


public void setIsTop(boolean isTop) {
    this.isTop = isTop;
}


public void setIsSend(boolean isSend) {
    this.isSend = isSend;
}


public void setReceivedTime(long receivedTime) {
    this.receivedTime = receivedTime;
}


public void setMessageJson(String messageJson) {
    this.messageJson = messageJson;
}

}
