/*
 * Gson-mapped video message with an image and a content string, reachable both as public fields
 * and through plain getters and setters.
 */
package app.tornenix;

import com.google.gson.annotations.SerializedName;

public class VideoMessage {
    @SerializedName("image")
    public String image;
    @SerializedName("content")
    public String content;
    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage(String image) {
        this.image = image;
    }


}
