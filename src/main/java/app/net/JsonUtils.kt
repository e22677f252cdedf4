/*
 * Parses a string into a JSONObject, returning null instead of throwing for null, empty or
 * malformed input.
 */
package app.net

import app.util.DebugLog
import org.json.JSONObject

/**
 * 公共JSON解析工具
 */
fun parseJsonObject(source: String?): JSONObject? {
    if (source.isNullOrEmpty()) return null
    return try {
        JSONObject(source)
    } catch (e: Exception) {
        // The raw source is logged only when debug logging is on.
        if (DebugLog.enabled) DebugLog.e("JSON解析失败, 源数据:" + source)
        null
    }
}
