// Stand-in for the business server's client: it posts JSON to the server at serverUrl (this
// machine by default) off the main thread and hands a JSON answer to the callback on the main
// thread; a failure only logs.
package com.branevan.game.data.net

import android.os.Handler
import android.os.Looper
import android.util.Log

import java.net.HttpURLConnection
import java.net.URL

import kotlin.concurrent.thread

import org.json.JSONObject

import unnamed.JsonCallback

object RequestNetData {
    var serverUrl = "http://localhost:8080"

    fun onBackground() {
        Log.i("RequestNetData", "app went to the background")
    }

    fun uploadPreAdEcpm(ecpm: Int, cb: JsonCallback) {
        post("ad/pre_ecpm", JSONObject().put("ecpm", ecpm), cb)
    }

    fun getAuditProductConfig(action: String, cb: JsonCallback) {
        post("audit/product_config", JSONObject().put("action", action), cb)
    }

    private fun post(path: String, body: JSONObject, cb: JsonCallback) {
        thread {
            try {
                val connection = URL("$serverUrl/$path").openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
                val answer = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                Handler(Looper.getMainLooper()).post { cb.callback(answer) }
            } catch (e: Exception) {
                Log.w("RequestNetData", "$path failed: $e")
            }
        }
    }
}
