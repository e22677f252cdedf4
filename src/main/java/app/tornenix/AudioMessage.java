/*
 * Gson-mapped audio payload: a URL defaulting to null and a duration defaulting to 0.
 */
package app.tornenix;

import com.google.gson.annotations.SerializedName;

public class AudioMessage {
    @SerializedName("url")
    public String url = null;
    @SerializedName("duration")
    public int duration = 0;
}
