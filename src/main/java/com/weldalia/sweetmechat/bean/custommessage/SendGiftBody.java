/*
 * Gift variant of MessageBody whose code, name and icon accessors read and write its own giftCode,
 * giftName and giftIcon instead of the inherited fields.
 */
package com.weldalia.sweetmechat.bean.custommessage;

public class SendGiftBody extends MessageBody {

    public int giftCode;

    public String giftName;

    @Override
    public void setCode(int giftCode) {
        this.giftCode = giftCode;
    }

    @Override
    public void setIcon(String giftIcon) {
        this.giftIcon = giftIcon;
    }

    public String giftIcon;

    /**
     * Sets only the gift fields, so the inherited code, name and icon stay null or 0.
     * MessageBody's parceling and toString cover only those inherited fields.
     */
    public SendGiftBody(int code, String name, String icon) {
        this.giftCode = code;
        this.giftName = name;
        this.giftIcon = icon;
    }


    @Override
    public int getCode() {
        return giftCode;
    }


    @Override
    public void setName(String name) {
        this.giftName = name;
    }


    @Override
    public String getIcon() {
        return giftIcon;
    }


    @Override
    public String getName() {
        return giftName;
    }
}
