/*
 * Reads a video file's duration in whole seconds through MediaMetadataRetriever, returning 0 when
 * the path is empty or reading fails.
 */
package app.tornenix

import android.media.MediaMetadataRetriever
import android.text.TextUtils
import java.util.HashMap

/**
 * 计算视频时长
 *
 * @param path 视频文件路径
 * @return 视频时长（秒）
 */
fun getVideoDuration(path: String?): Int {
    if (TextUtils.isEmpty(path)) {
        return 0
    }

    var retriever: MediaMetadataRetriever? = null
    var duration = 0
    try {
        retriever = MediaMetadataRetriever()
        // The empty header map is passed alongside the path.
        retriever.setDataSource(path, HashMap())
        // Duration metadata is in milliseconds; integer division truncates, e.g. "2500" gives 2. A
        // missing key or non-numeric value throws and is caught, leaving 0.
        duration = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toInt()) / 1000
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        // Runs on success and failure alike, so the retriever is always released.
        retriever?.release()
    }
    return duration
}
