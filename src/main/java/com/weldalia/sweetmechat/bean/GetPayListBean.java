/*
 * Holds a response made of a status block and a list of RechargeProduct entries, filled by Gson
 * from the @SerializedName keys, so the JSON key "message" lands in status and "result" in
 * payList. The getters and setters only read and assign those same fields. ResultBean is a
 * separate product record that can also travel through an Android Parcel; its writeToParcel and
 * its Parcel constructor are a pair that must agree on field order. StatusInfo carries the
 * server's code, text and time.
 */
package com.weldalia.sweetmechat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.model.RechargeProduct;

import java.util.List;

public class GetPayListBean {

    /**
     * The JSON key is "message" while the field is status. Renaming the field is harmless, but
     * changing the annotation stops Gson from filling it.
     */
    @SerializedName("message")
    public StatusInfo status;
    /**
     * Keyed "result" and typed as RechargeProduct, not ResultBean. When the key is absent Gson
     * leaves this null, so callers must check before iterating.
     */
    @SerializedName("result")
    public List<RechargeProduct> payList;

    public StatusInfo getStatus() {
        return status;
    }

    public List<RechargeProduct> getPayList() {
        return payList;
    }

    public void setStatus(StatusInfo status) {
        this.status = status;
    }

    public void setPayList(List<RechargeProduct> payList) {
        this.payList = payList;
    }

    /**
     * Product record decoded from JSON that can also be passed between components through a
     * Parcel. It has four double price fields and several int counts. Setters only assign; nothing
     * is checked or derived.
     */
    public static class ResultBean implements Parcelable {

        @SerializedName("productId")
        public String productId;
        @SerializedName("vipDay")
        public int vipDay;
        @SerializedName("coin")
        public int coin;
        @SerializedName("give")
        public int give;
        @SerializedName("discount")
        public int discount;
        @SerializedName("sort")
        public int sort;
        @SerializedName("hot")
        public int hot;
        @SerializedName("country")
        public String country;
        @SerializedName("currency")
        public String currency;
        @SerializedName("price")
        public double price;
        @SerializedName("inrPrice")
        public double inrPrice;
        @SerializedName("originalPrice")
        public double originalPrice;
        @SerializedName("inrOriginalPrice")
        public double inrOriginalPrice;
        @SerializedName("type")
        public String type;
        @SerializedName("icon")
        public String icon;

        public int getCoin() {
            return coin;
        }

        public void setDiscount(int discount) {
            this.discount = discount;
        }

        public void setGive(int give) {
            this.give = give;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public int getGive() {
            return give;
        }

        public void setVipDay(int vipDay) {
            this.vipDay = vipDay;
        }

        public String getIcon() {
            return icon;
        }

        public double getInrOriginalPrice() {
            return inrOriginalPrice;
        }

        public double getInrPrice() {
            return inrPrice;
        }

        public double getOriginalPrice() {
            return originalPrice;
        }

        public double getPrice() {
            return price;
        }

        public String getProductId() {
            return productId;
        }

        public int getSort() {
            return sort;
        }

        public String getType() {
            return type;
        }

        public int getVipDay() {
            return vipDay;
        }

        /**
         * Returns 0 because the record holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the fields in a fixed order that the Parcel constructor reads back one for one.
         * Adding or moving a field here without the same change there shifts every later value.
         * The flags argument is ignored. Null strings are recorded by writeString and restored as
         * null by readString.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(productId);
            parcel.writeInt(vipDay);
            parcel.writeInt(coin);
            parcel.writeInt(give);
            parcel.writeInt(discount);
            parcel.writeInt(sort);
            parcel.writeInt(hot);
            parcel.writeString(country);
            parcel.writeString(currency);
            parcel.writeDouble(price);
            parcel.writeDouble(inrPrice);
            parcel.writeDouble(originalPrice);
            parcel.writeDouble(inrOriginalPrice);
            parcel.writeString(type);
            parcel.writeString(icon);
        }

        /**
         * Reads exactly what writeToParcel wrote, in this order: one string, six ints, two
         * strings, four doubles, two strings. Reading a double where an int was written would
         * misalign every field after it.
         */
        public ResultBean(Parcel parcel){
            this.productId = parcel.readString();
            this.vipDay = parcel.readInt();
            this.coin = parcel.readInt();
            this.give = parcel.readInt();
            this.discount = parcel.readInt();
            this.sort = parcel.readInt();
            this.hot = parcel.readInt();
            this.country = parcel.readString();
            this.currency = parcel.readString();
            this.price = parcel.readDouble();
            this.inrPrice = parcel.readDouble();
            this.originalPrice = parcel.readDouble();
            this.inrOriginalPrice = parcel.readDouble();
            this.type = parcel.readString();
            this.icon = parcel.readString();
        }

        /**
         * Android looks up this static field by name to rebuild ResultBean instances and typed
         * arrays from a Parcel.
         */
        public static final Parcelable.Creator<ResultBean> CREATOR = new Parcelable.Creator<ResultBean>() {

            @Override
            public ResultBean createFromParcel(Parcel parcel) {
                return new ResultBean(parcel);
            }

            @Override
            public ResultBean[] newArray(int i) {
                return new ResultBean[i];
            }
        };

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public String getCountry() {
            return country;
        }

        public String getCurrency() {
            return currency;
        }

        public int getDiscount() {
            return discount;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public int getHot() {
            return hot;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setOriginalPrice(double originalPrice) {
            this.originalPrice = originalPrice;
        }

        public void setHot(int hot) {
            this.hot = hot;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setInrOriginalPrice(double inrOriginalPrice) {
            this.inrOriginalPrice = inrOriginalPrice;
        }

        public void setInrPrice(double inrPrice) {
            this.inrPrice = inrPrice;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }

    /**
     * Status block of the response. When the server omits them, code and serverTime default to 0
     * and messageInfo to null.
     */
    public static class StatusInfo {

        @SerializedName("code")
        public int code;
        /**
         * The JSON key here is "messageInfo". The outer key "message" maps to the whole
         * StatusInfo, not to this text.
         */
        @SerializedName("messageInfo")
        public String messageInfo;
        @SerializedName("serverTime")
        public long serverTime;

        public int getCode() {
            return code;
        }

        public String getMessageInfo() {
            return messageInfo;
        }

        public long getServerTime() {
            return serverTime;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessageInfo(String messageInfo) {
            this.messageInfo = messageInfo;
        }

        public void setServerTime(long serverTime) {
            this.serverTime = serverTime;
        }
    }
}
