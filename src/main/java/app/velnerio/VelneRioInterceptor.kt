/*
 * An OkHttp interceptor that counts requests per URL path in a map shared across threads, then
 * passes each request on with the same content. printStats takes a sorted snapshot under the map's
 * lock and logs one line per path, highest count first.
 */
package app.velnerio

import android.util.Log
import java.io.IOException
import java.util.TreeMap
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 打印请求链接Interceptor，
 */
object VelneRioInterceptor : Interceptor {

    /**
     * Keyed by path alone, so requests that differ only in host or query share one count.
     */
    private val urlCounts: MutableMap<String, Int> = mutableMapOf<String, Int>()

    fun printStats() {
        Log.e("VelneRioInterceptor", "*****************************")
        val urls = synchronized(urlCounts) { sortByCount(urlCounts) }
        urls.entries.forEach {
            Log.e("VelneRioInterceptor", it.key + ":" + it.value)
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestUrl = request.url
        val path = requestUrl.toUri().path
        // Requests run on several threads at once, so counts change under the map's lock.
        synchronized(urlCounts) {
            if (urlCounts.containsKey(path)) {
                val c = urlCounts[path]!!
                urlCounts[path] = c + 1
            } else {
                urlCounts[path] = 1
            }
        }
        // newBuilder().build() makes a copy with the same URL, headers and body.
        val proceed = chain.proceed(request.newBuilder().build())
        return proceed
    }

    // TreeMap默认只能根据Key进行排序，此方法根据Value进行排序
    private fun sortByCount(map: Map<String, Int>): TreeMap<String, Int> {
        // The comparator returns -1 when k1 has the higher count, so larger counts sort first;
        // {a:2, b:5} iterates b, a. It never returns 0, so paths with equal counts each keep their
        // own entry instead of replacing one another.
        class CountComparator(val map: Map<String, Int>) : Comparator<String> {
            override fun compare(k1: String, k2: String): Int {
                val v1 = map[k1]!!
                val v2 = map[k2]!!
                return if (v1 > v2) -1 else 1
            }
        }
        val countComparator = CountComparator(map)
        val tree = TreeMap<String, Int>(countComparator)
        tree.putAll(map)
        return tree
    }
}
