/*
 * Holds the data of one video call (room, peer, token and timing) in public fields, each with a
 * getter and a setter. The constructor takes the start time first and the end time last, which
 * differs from the field order, so callers must match arguments by position with care.
 */
package app.videochat.model;

public class CallSession {

    public String roomId;
    public String peerId;
    public String token;
    public long startTime;
    public long endTime;
    public long durationMs;

    // ===== Getter & Setter =====
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public CallSession(long startTime, String roomId, String peerId, String token, long durationMs,long endTime) {
        this.startTime = startTime;
        this.roomId = roomId;
        this.peerId = peerId;
        this.token = token;
        // Stored as given: nothing here derives it from endTime minus startTime, so later setter
        // calls can leave the three values out of step.
        this.durationMs = durationMs;
        this.endTime = endTime;
    }

    /**
     * 获取Token
     */
    public String getToken() {
        return token;
    }

    public String getPeerId() {
        return peerId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Changing startTime or endTime does not update this value, and changing this value does not
     * update them.
     */
    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public long getDurationMs() {
        return durationMs;
    }
}
