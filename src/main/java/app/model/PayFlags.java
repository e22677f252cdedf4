/*
 * Gson target of three boolean flags, each false when its key is missing.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class PayFlags {
  @SerializedName("newer")
  public boolean newer;

  /**
   * The JSON key "double" is a Java keyword, so the field is named doubled and tied to the key
   * here.
   */
  @SerializedName("double")
  public boolean doubled;

  @SerializedName("paid")
  public boolean paid;


  public boolean getPaid() {
    return paid;
  }

  public boolean getDoubled() {
    return doubled;
  }

  public boolean getNewer() {
    return newer;
  }

  public void setPaid(boolean paid) {
    this.paid = paid;
  }

  public void setDoubled(boolean doubled) {
    this.doubled = doubled;
  }

  public void setNewer(boolean newer) {
    this.newer = newer;
  }
}
