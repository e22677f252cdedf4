/*
 * Lists the kinds of chat message, each paired with a lowercase string kept in its public type
 * field.
 */
package app.im;

/**
 * MessageType
 */
public enum MessageType {

  TEXT         ("text"),
  TORNENIX_TEXT  ("tornenix_text"),
  TORNENIX_VIDEO_END  ("tornenix_video_end"),
  TORNENIX_CALL_CANCEL  ("tornenix_call_cancel"),
  TORNENIX_CALL_REJECT  ("tornenix_call_reject"),
  TORNENIX_VIDEO ("tornenix_video"),
  TORNENIX_AUDIO ("tornenix_audio"),
  TORNENIX_IMAGE ("tornenix_image"),
  ;


  public String type = "";

  MessageType(String type) {
    this.type = type;
  }
}
