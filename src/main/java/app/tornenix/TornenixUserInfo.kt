/*
 * Gson model of a user profile with an optional list of messages, each carrying a rank, a type,
 * text content and an image.
 */
package app.tornenix

import com.google.gson.annotations.SerializedName

/**
 * 用户信息
 */
class TornenixUserInfo {
    @SerializedName("babyId")
    var babyId: String = ""

    @SerializedName("nickName")
    var nickName: String = ""

    @SerializedName("country")
    var country: String = ""

    @SerializedName("avatar")
    var avatar: String = ""

    /**
     * Stays null when the JSON has no "msg" key.
     */
    @SerializedName("msg")
    var messages: List<TornenixMessage>? = null

    /**
     * 消息内容
     */
    class TornenixMessage {
        @SerializedName("rank")
        var rank: Int = 0

        /**
         * -1 remains when "type" is absent, so it differs from any type the JSON sends.
         */
        @SerializedName("type")
        var type: Int = -1

        /**
         * The JSON key is read exactly as "conent"; a payload spelling it "content" leaves this
         * empty.
         */
        @SerializedName("conent")
        var content: String = ""

        @SerializedName("image")
        var image: String = ""
    }
}
