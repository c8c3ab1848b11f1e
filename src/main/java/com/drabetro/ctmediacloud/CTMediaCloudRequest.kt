/*
 * Sends GET requests to the CMS and hands the results to a subscriber on the main thread. request
 * builds a query from the pairs and fetches it on a new thread. It then posts either success, with
 * the body parsed into the given class, or failure, with the error body's message field.
 * Exceptions while connecting or reading become a failure carrying the exception's text.
 */
package com.drabetro.ctmediacloud

import android.os.Handler
import android.os.Looper

import com.alibaba.fastjson.JSON
import com.drabetro.ctmediacloud.base.CmsSubscriber
import com.wondertek.cj_yun.R

import java.net.*

class CTMediaCloudRequest private constructor() {
    fun <T> getGdyToken(memberId: String, url: String?, clazz: Class<T>, subscriber: CmsSubscriber<T>) =
        request("gdy/token", clazz, subscriber, "memberid" to memberId, "url" to url)

    fun <T> request(path: String, clazz: Class<T>, subscriber: CmsSubscriber<T>, vararg params: Pair<String, Any?>) {
        // Null values are sent as empty strings; only values are URL-encoded, not keys.
        val query = params.joinToString("&") { it.first + "=" + URLEncoder.encode("${it.second ?: ""}", "UTF-8") }
        val url = URL(subscriber.context.getString(R.string.cms_base_url) + path + "?" + query)
        val handler = Handler(Looper.getMainLooper())
        Thread {
            try {
                val connection = url.openConnection() as HttpURLConnection
                // Any status other than 200 counts as failure, and the body is then read from the
                // error stream.
                val ok = connection.responseCode == HttpURLConnection.HTTP_OK
                val body = (if (ok) connection.inputStream else connection.errorStream).reader().readText()
                handler.post {
                    if (ok) subscriber.onSuccess(JSON.parseObject(body, clazz)) else subscriber.onFailure(JSON.parseObject(body).getString("message"))
                }
            } catch (e: Exception) {
                handler.post { subscriber.onFailure(e.toString()) }
            }
        }.start()
    }

    companion object {
        /**
         * A single eager instance shared by all callers.
         */
        private val instance = CTMediaCloudRequest()

        fun getInstance() = instance
    }
}
