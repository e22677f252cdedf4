/*
 * Fetches a remote configuration at most once per cache window and keeps it in PrefsHolder.prefs,
 * where getPipe later reads it back. refresh checks the process and the cache window, then makes a
 * blocking request inside runInBackground. A usable result goes to parseConfig, which saves the
 * interval as duration and passes the data object to storeData, which writes each entry as a
 * string under its own key. lastTime and duration are the state that refresh and isCacheExpired
 * share.
 */
package app.cloudconfig

import app.api.ApiService
import app.api.RequestParams
import app.api.RetrofitClient
import app.config.AppConstants
import app.net.parseJsonObject
import app.net.runInBackground
import app.prefs.PrefsHolder
import app.util.DebugLog
import app.util.VersionHelper
import com.google.gson.Gson
import org.json.JSONObject

/**
 * 云配置统一管理
 */
object CloudConfig {

    private const val intervalKey = "interval"
    private const val dataKey = "data"

    @JvmStatic
    fun refresh() {
        if (!VersionHelper.isMainProcess())
            return
        if (!isCacheExpired())
            return

        runInBackground {
            // execute() blocks the background thread, and a thrown failure becomes a null
            // response.
            val response = try {
                RetrofitClient.getInstance().getService(ApiService::class.java)
                        .getCloudConfig(RequestParams.create()).execute()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (response == null)
                return@runInBackground

            if (response.isSuccessful) {
                response.body()?.result?.let {
                    parseConfig(it)
                }
            }
            // Any response that arrived, even an unsuccessful one, restarts the interval; only an
            // exception, giving a null response, leaves lastTime alone so the next refresh
            // retries.
            PrefsHolder.prefs.lastTime = System.currentTimeMillis()
        }
    }

    private fun isCacheExpired(): Boolean {
        // duration is in seconds; e.g. 3600 gives a cache window of 3,600,000 ms.
        val cacheDurationMs = PrefsHolder.prefs.duration * 1000
        val now = System.currentTimeMillis()
        // The cache expires only when elapsed is strictly above the window, so with a 3600 s
        // duration it is still fresh at exactly 3,600,000 ms.
        val elapsed = (now - PrefsHolder.prefs.lastTime)
        // A negative elapsed time, with the clock now before lastTime, counts as expired so the
        // config is fetched again.
        return elapsed < 0 || elapsed > cacheDurationMs
    }

    private fun parseConfig(json: String) {
        if (json.isEmpty())
            return
        parseJsonObject(json)?.run {
            if (has(intervalKey)) {
                // optLong gives 0 for a value that is not a number, so such a value falls back to
                // the default seconds, as zero and negative values do.
                var interval = optLong(intervalKey)
                if (interval <= 0) {
                    interval = AppConstants.StorageKeys.ConfigStorageKeys.CONFIG_CACHE_SECONDS
                }
                PrefsHolder.prefs.duration = interval
            }
            if (has(dataKey)) {
                optJSONObject(dataKey)?.let { data ->
                    storeData(data)
                }
            }
        }
    }

    /**
     * getString turns non-string values, nested objects included, into their text, so every entry
     * is stored as a string. Keys absent from data keep their old values, and apply commits all
     * the puts as one batch.
     */
    private fun storeData(data: JSONObject) {
        val editor = PrefsHolder.prefs.editor
        for (key in data.keys()) {
            val jsonObject = data.getString(key)
            if (DebugLog.DEBUG) {
                DebugLog.print("数据通道解析:$key : $jsonObject")
            }
            editor.putString(key, jsonObject)
        }
        editor.apply()
    }

    /**
     * Returns the entry stored under pipeId, parsed by Gson. If the entry is missing, empty or
     * fails to parse, it returns a new instance from the no-argument constructor instead, and
     * returns null only if that also throws.
     */
    @JvmStatic
    fun <T> getPipe(pipeId: String, clss: Class<T>): T? {
        val pipeConfig: String? = PrefsHolder.prefs.getString(pipeId)
        if (!pipeConfig.isNullOrEmpty()) {
            try {
                return Gson().fromJson(pipeConfig, clss)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        try {
            return clss.newInstance()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
