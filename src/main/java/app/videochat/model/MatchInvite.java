/*
 * Groups one match invitation (the sender's name and avatar, the room code and the creation time),
 * all set by the constructor, which takes the creation time first.
 */
package app.videochat.model;

public class MatchInvite {
    public String inviterName;
    public String inviterAvatar;
    public String roomCode;
    public long createdAt;

    public MatchInvite(long createdAt, String inviterName, String inviterAvatar, String roomCode) {
        this.createdAt = createdAt;
        this.inviterName = inviterName;
        this.inviterAvatar = inviterAvatar;
        this.roomCode = roomCode;
    }
}
