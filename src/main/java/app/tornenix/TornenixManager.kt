package app.tornenix

import android.os.Handler
import android.os.HandlerThread
import analytics.Analytics
import app.api.ApiResponse
import app.api.ApiService
import app.api.RetrofitClient
import app.config2.TornenixConfig
import app.im.IMHelper
import app.im.MessageType
import session.UserSession
import app.util.ActivityTracker
import app.util.PrefsUtil
import app.util.VersionHelper
import app.videochat.model.VideoMessageBody
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.weldalia.sweetmechat.application.MyApplication
import com.weldalia.sweetmechat.bean.custommessage.IMMessage
import com.weldalia.sweetmechat.bean.custommessage.MyMessage
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.reactivex.schedulers.Schedulers
import io.rong.message.TextMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import pay.channel.ThirdPayManager
import java.util.Calendar
import java.util.HashMap
import java.util.Random

/**
 * 魅惑消息
 */
class TornenixManager {

    companion object {
        var sentCount = 0 // 已发消息数
        var targetCount = 0 // 本次目标发送的消息数
        lateinit var handlerThread: HandlerThread
        lateinit var handler: Handler
        lateinit var tornenixScope: CoroutineScope
        private var running = false
        val listener: ActivityTracker.ForegroundListener = TornenixStateListener

        /**
         * 当前在线时可用
         */
        fun triggerTornenix() {
            if (sentCount < targetCount) return // 当前次未处理完
            handler.removeCallbacksAndMessages(null)
            val config = TornenixConfig.getConfig()
            val eligible = isEligible()
            val seductionCount = PrefsUtil.getInt("tornenix_msg_count", 0)
            val maxCount = if (eligible) {
                config.payTornenixCount
            } else {
                config.poorTornenixCount
            }

            if (seductionCount >= maxCount) return
            val lastMsgTime = PrefsUtil.getLong("lst_msg_time", 0)
            val diff = System.currentTimeMillis() - lastMsgTime
            if (diff <= config.interval * 60000L) return
            sentCount = 0 // 重置已发送数据

            val sameDay = isSameDay(lastMsgTime)
            targetCount = if (eligible) {
                if (sameDay) {
                    config.payMsgCountMin + Random().nextInt(config.payMsgCountMax - config.payMsgCountMin + 1)
                } else {
                    config.payFirstMsgCountMin + Random().nextInt(config.payFirstMsgCountMax - config.payFirstMsgCountMin + 1)
                }
            } else {
                if (sameDay) {
                    config.poorMsgCountMin + Random().nextInt(config.poorMsgCountMax - config.poorMsgCountMin + 1)
                } else {
                    config.poorFirstMsgCountMin + Random().nextInt(config.poorFirstMsgCountMax - config.poorFirstMsgCountMin + 1)
                }
            }
            val delayMinutes = config.tornenixDelayMin + Random().nextInt(config.tornenixDelayMax - config.tornenixDelayMin + 1)
            handler.postDelayed({ fetchTornenixMessage(eligible) }, delayMinutes * 60000L)
        }

        fun isSameDay(time: Long): Boolean {
            if (time == 0L) return false
            val cal1 = Calendar.getInstance()
            val cal2 = Calendar.getInstance()
            cal2.timeInMillis = time
            return cal2[Calendar.YEAR] == cal1[Calendar.YEAR] && cal2[Calendar.DAY_OF_YEAR] == cal1[Calendar.DAY_OF_YEAR]
        }

        fun scheduleSlowTornenix(time: Long) {
            val likeMsgRandom = TornenixConfig.getConfig().likeMsgRandom
            sendWithChance(time, likeMsgRandom)
        }
        fun scheduleFastTornenix(time: Long) {
            sendWithChance(time, 100)
        }
        fun scheduleWithTimeout(time: Long) {
            val sayhiMsgRandom = TornenixConfig.getConfig().sayhiMsgRandom
            sendWithChance(time, sayhiMsgRandom)
        }

        fun sendWithChance(time: Long, likeMsgRandom: Int) {
            val r: Int = Random().nextInt(100)
            if (r >= likeMsgRandom) return
            RetrofitClient.getInstance().getApiService(ApiService::class.java)
                .getMessages(time.toString(), VersionHelper.getFirstInstallVersion().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Observer<ApiResponse<TornenixUserInfo>> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(crsp: ApiResponse<TornenixUserInfo>) {
                        if (crsp.isSuccess && crsp.result != null) {
                            dispatchTornenixMsgs(crsp.result)
                        } else {
                            onError(Throwable("server data response is not succes "))
                        }
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {}
                })
        }

        fun fetchTornenixMessage(eligible: Boolean) {
            val config = TornenixConfig.getConfig()
            val seductionCount = PrefsUtil.getInt("tornenix_msg_count", 0)
            val maxCount = if (eligible) {
                config.payTornenixCount
            } else {
                config.poorTornenixCount
            }
            if (seductionCount >= maxCount) return

            if (sentCount >= targetCount) return
            val minute = config.msgIntervalMin + Random().nextInt(config.msgIntervalMax - config.msgIntervalMin + 1)
            RetrofitClient.getInstance().getApiService(ApiService::class.java)
                .getMessages("", VersionHelper.getFirstInstallVersion().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Observer<ApiResponse<TornenixUserInfo>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(crsp: ApiResponse<TornenixUserInfo>) {
                        if (crsp.isSuccess && crsp.result != null) {
                            sentCount++
                            dispatchTornenixMsgs(crsp.result)
                            PrefsUtil.putInt("tornenix_msg_count", seductionCount + 1)
                            PrefsUtil.putLong("lst_msg_time", System.currentTimeMillis())
                            handler.postDelayed({ fetchTornenixMessage(eligible) }, minute * 60000L)
                        } else {
                            onError(Throwable("server data response is not succes "))
                        }
                    }

                    override fun onError(e: Throwable) {
                        sentCount++
                        handler.postDelayed({ fetchTornenixMessage(eligible) }, minute * 60000L)
                    }

                    override fun onComplete() {}
                })
        }

        fun dispatchTornenixMsgs(tornenixMsg: TornenixUserInfo) {
            if ( tornenixMsg.messages == null ||  tornenixMsg.messages!!.size == 0) {
                return
            }
            runBlocking {
                for (msg in tornenixMsg.messages!!) {
                    tornenixScope.launch(Dispatchers.Main) {
                        delay(msg.rank * 1000L)
                        if (msg.type == TornenixMsgType.CALL.type) {
                            val videoMsg = VideoMessageBody()
                            videoMsg.babyId = tornenixMsg.babyId
                            videoMsg.nickName = tornenixMsg.nickName
                            videoMsg.avatar = tornenixMsg.avatar
                            val json = Gson().toJson(videoMsg)
                            msg.content = json
                        }
                        sendTornenixMessage(tornenixMsg.babyId, msg)
                    }
                }
            }
        }

        fun sendTornenixMessage(babyUid: String, msg: TornenixUserInfo.TornenixMessage) {
            val gson = Gson()
            val messageType: MessageType?
            val json: String
            val message: MessageContent?
            val objectName: String
            if (msg.type == TornenixMsgType.TEXT.type) {
                message = TextMessage.obtain(msg.content)
                message.extra = 7003.toString()
                objectName = "RC:TxtMsg"
                messageType = MessageType.TORNENIX_TEXT
                json = msg.content
            } else if (msg.type == TornenixMsgType.AUDIO.type) {
                val messageBody = AudioMessage()
                messageBody.url = msg.content
                messageBody.duration = getVideoDuration(messageBody.url)
                json = gson.toJson(messageBody)
                message = IMMessage("TORNENIX", 7004, json)
                objectName = "newmeet:im"
                messageType = MessageType.TORNENIX_AUDIO
            } else if (msg.type == TornenixMsgType.VIDEO.type) {
                val messageBody = VideoMessage()
                messageBody.content = msg.content
                messageBody.image = msg.image
                json = gson.toJson(messageBody)
                message = IMMessage("TORNENIX", 7001, json)
                objectName = "newmeet:im"
                messageType = MessageType.TORNENIX_VIDEO
            } else if (msg.type == TornenixMsgType.IMAGE.type) {
                message = IMMessage("TORNENIX", 7005, msg.content)
                objectName = "newmeet:im"
                messageType = MessageType.TORNENIX_IMAGE
                json = msg.content
            } else if (msg.type == TornenixMsgType.CALL.type) {
                val points = UserSession.getPoints()
                if (UserSession.coins >= points || ThirdPayManager.isReady()) return
                objectName = "newmeet:im"
                messageType = MessageType.TORNENIX_CALL_CANCEL
                json = msg.content
                message = IMMessage("TORNENIX", 7002, json)
            } else {
                messageType = null
                objectName = ""
                json = ""
                message = null
            }

            val imMessage = Message.obtain(babyUid, Conversation.ConversationType.PRIVATE, message)
            imMessage.objectName = objectName
            imMessage.senderUserId = babyUid
            imMessage.messageDirection = Message.MessageDirection.RECEIVE
            imMessage.receivedStatus = Message.ReceivedStatus(0)

            if (UserSession.isLoggedIn()) {
                RongIMClient.getInstance()
                    .insertIncomingMessage(
                        imMessage.conversationType,
                        imMessage.targetId,
                        imMessage.senderUserId,
                        imMessage.receivedStatus,
                        imMessage.content,
                        null
                    )
            } else {
                if (json.isNotEmpty()) {
                    IMHelper.saveLocalMessage(messageType!!, false, babyUid, json)
                }
            }

            MyApplication.getInstance().onMessageReceived(imMessage, 0, false, false)

            // 统计魅惑消息
            val keyStr = UserSession.getSettings().userId.toString() + "_" + babyUid
            if (!PrefsUtil.getBoolean("k_sedu_rece_" + keyStr, false)) {
                val hashMap = HashMap<String, String>()
                hashMap["wk_baby_id"] = babyUid
                Analytics.logEvent("wk_sedumsg", hashMap)
                PrefsUtil.putBoolean("k_sedu_rece_" + keyStr, true)
            }
        }

        fun start() {
            if (!UserSession.hasToken() || UserSession.isDisabled()) return
            this.sentCount = 0
            this.targetCount = 0
            tornenixScope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)

            handlerThread = HandlerThread("tornenixWork")
            handlerThread.start()
            handler = Handler(handlerThread.looper)

            ActivityTracker.addForegroundListener(listener)
            triggerTornenix()
            loadFreeVideos()
        }

        fun reset() {
            this.sentCount = 0
            this.targetCount = 0
            if (::handler.isInitialized) { // 停止下面的消息了
                handler.removeCallbacksAndMessages(null)
            }
            if (::handlerThread.isInitialized) {
                handlerThread.quitSafely()// 如果未执行完成，则主动终止
            }

            ActivityTracker.removeForegroundListener(listener)
            if (::tornenixScope.isInitialized) {
                tornenixScope.cancel()
            }
        }

        fun isEligible(): Boolean {
            return UserSession.isVipActive() || UserSession.coins >= 30
        }

        /*****************************************免费视频***********************************************/
        private fun loadFreeVideos() {
            val locals = PrefsUtil.getString("k_free_video_" + UserSession.getSettings().userId, "")
            if (locals.isNotEmpty()) {
                scheduleFreeVideos()
                return
            } else {
                if (running) return
                running = true
                RetrofitClient.getInstance().getApiService(ApiService::class.java).getFcvList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object: Observer<ApiResponse<List<FreeVideoInfo>>> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(crsp: ApiResponse<List<FreeVideoInfo>>) {
                            running = false
                            if (crsp.isSuccess && crsp.result != null) {
                                val list = crsp.result
                                if (list!!.isNotEmpty()) {
                                    val json = Gson().toJson(list)
                                    PrefsUtil.putString("k_free_video_" + UserSession.getSettings().userId, json)
                                }
                                for (fcv in list) {
                                    tornenixScope.launch(Dispatchers.Main) {
                                        delay(fcv.interval.toInt() * 1000L)
                                        removeFreeVideo(fcv)
                                    }
                                }
                            } else {
                                onError(Throwable("triggerFreeVideo， server data response is not succes "))
                            }
                        }

                        override fun onError(e: Throwable) {
                            running = false
                        }

                        override fun onComplete() {
                        }
                    })
            }
        }

        private fun scheduleFreeVideos() {
            val locals = PrefsUtil.getString("k_free_video_" + UserSession.getSettings().userId, "")
            if (locals.isNotEmpty()) {
                try {
                    val type = object : TypeToken<MutableList<FreeVideoInfo>>(){}.type
                    val freeVideos: MutableList<FreeVideoInfo> = Gson().fromJson(locals, type)
                    for ((index, fcv) in freeVideos.withIndex()) {
                        // 首条60秒后，其余按与首条的间隔差延后
                        val delaySeconds: Int
                        if (index == 0) {
                            delaySeconds = 60
                        } else {
                            delaySeconds = fcv.interval.toInt() - freeVideos[0].interval.toInt() + 60
                        }
                        tornenixScope.launch(Dispatchers.Main) {
                            delay(delaySeconds * 1000L)
                            removeFreeVideo(fcv)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        fun removeFreeVideo(freeVideoInfo: FreeVideoInfo) {
            val isLogin = UserSession.isLoggedIn()
            if (!isLogin) {
                val msg = MyMessage("TORNENIX", 5201, Gson().toJson(freeVideoInfo))
                val message = Message.obtain(freeVideoInfo.userId, Conversation.ConversationType.PRIVATE, msg)
                message.objectName = "newmeet:custom"
                message.senderUserId = freeVideoInfo.userId
                message.messageDirection = Message.MessageDirection.RECEIVE
                message.receivedStatus = Message.ReceivedStatus(0)
                MyApplication.getInstance().onMessageReceived(message, 0, false, false)
            }
            val locals = PrefsUtil.getString("k_free_video_" + UserSession.getSettings().userId, "")
            if (locals.isNotEmpty()) {
                try {
                    val type = object : TypeToken<MutableList<FreeVideoInfo>>(){}.type
                    val freeVideos: MutableList<FreeVideoInfo> = Gson().fromJson(locals, type)
                    for (i in freeVideos.size-1 downTo 0) {
                        val fcv = freeVideos[i]
                        if (fcv.chatId == freeVideoInfo.chatId) {
                            freeVideos.removeAt(i)
                        }
                    }
                    val json: String
                    if (freeVideos.size > 0) {
                        json = Gson().toJson(freeVideos)
                    } else {
                        json = "[]"
                    }
                    PrefsUtil.putString("k_free_video_" + UserSession.getSettings().userId, json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    object TornenixStateListener : ActivityTracker.ForegroundListener {
        override fun onForegroundChanged(foreground: Boolean) {
            if (foreground) {
                triggerTornenix()
            }
        }
    }

    enum class TornenixMsgType(var type: Int) {
        VIDEO(7001),
        CALL(7002),
        TEXT(7003),
        AUDIO(7004),
        IMAGE(7005);
    }

    // 初始触发方
    enum class TornenixInitiator {
        LIKEEACH,
        INITIATIVE
    }
}
