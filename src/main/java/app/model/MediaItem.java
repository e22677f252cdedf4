/*
 * Describes one image or video entry: type says which, and the matching URL field holds the
 * address.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class MediaItem {

    @SerializedName("type")
    public int type;
    @SerializedName("videoUrl")
    public String videoUrl;
    @SerializedName("imgUrl")
    public String imgUrl;

    /**
     * Values for type: 0 means image, 1 means video; the class does not reject other numbers.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    /**
     * Argument order is type, imgUrl, videoUrl, unlike the field order, so swapped URLs compile
     * without error.
     */
    public MediaItem(int type, String imgUrl, String videoUrl) {
        this.type = type;
        this.imgUrl = imgUrl;
        this.videoUrl = videoUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
