package app.db;

/**
 * MessageBean
 */
public class MessageBean {

    /**
     * The id is boxed so that an unset id can be null.
     */
    public Long id;

    //Content
    public String content = "";

    //sessionID
    public String sessionId = "";


    //is self?
    public boolean self = false;


    //is read?
    public boolean read = false;


    //Sending time
    public long sendTime = 0;


    //Receiving time
    public long receiveTime = 0;


    //isRemoved
    public boolean deleted = false;


    //Extra
    public String extra = "";

/**
 * Arguments are not checked, so a null string replaces the empty-string default.
 */
public MessageBean(Long id, String content, String sessionId, boolean self, boolean read,
                   long sendTime, long receiveTime, boolean deleted, String extra) {
    this.id = id;
    this.content = content;
    this.sessionId = sessionId;
    this.self = self;
    this.read = read;
    this.sendTime = sendTime;
    this.receiveTime = receiveTime;
    this.deleted = deleted;
    this.extra = extra;
}

/**
 * This keeps the defaults: empty strings, false flags and zero times.
 */
public MessageBean() {
}

public Long getId() {
    return this.id;
}

public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
}

public void setContent(String content) {
    this.content = content;
}


public boolean isSelf() {
    return this.self;
}


public String getExtra() {
    return this.extra;
}


public String getSessionId() {
    return this.sessionId;
}


public long getSendTime() {
    return this.sendTime;
}


public long getReceiveTime() {
    return this.receiveTime;
}


public String getContent() {
    return this.content;
}


public void setId(Long id) {
    this.id = id;
}


public boolean isRead() {
    return this.read;
}


public boolean isDeleted() {
   return this.deleted;
}


public void setRead(boolean read) {
    this.read = read;
}


public void setReceiveTime(long receiveTime) {
    this.receiveTime = receiveTime;
}


public void setSelf(boolean self) {
    this.self = self;
}


public void setDeleted(boolean deleted) {
    this.deleted = deleted;
}


public void setSendTime(long sendTime) {
    this.sendTime = sendTime;
}


public void setExtra(String extra) {
    this.extra = extra;
}

}
