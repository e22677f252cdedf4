/*
 * Holds one gift notice as public fields with matching getters and setters, so callers may read or
 * write either way; nothing is checked, copied or computed here.
 */
package app.core.ui.widget.gift;

/**
 * One gift shown by GiftRootLayout: who sent it, which gift, how many (group), and the queue key
 * (sortNum).
 */
public class GiftMessage {
    public String userName;
    public String userAvatar;
    public String giftName;
    public String giftImage;
    /**
     * Fields never set keep Java defaults: group and sortNum are 0, and the String fields are
     * null, so views showing them must allow for missing text.
     */
    public int group;
    public long sortNum;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public long getSortNum() {
        return sortNum;
    }

    public void setSortNum(long sortNum) {
        this.sortNum = sortNum;
    }
}
