/*
 * Callers pass a function that turns the current access token into a request. That lets execute
 * build the same call again with a new token after a 401. All network work runs on Dispatchers.IO,
 * and token requests go through the same host redirect as API calls.
 */
package com.ralvolin.hiro.android.dropboxstore

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * Dropbox API の呼び出し。リフレッシュトークンからアクセストークンを取得して保持し、
 * 401 が返ったら取り直して一度だけ再実行する。
 * システムプロパティ dropbox.api.host（例 http://127.0.0.1:8765）があれば、Dropbox のホストの代わりにそこへ送る。
 */
class DropboxApiService(
    private val clientId: String,
    private val clientSecret: String,
    private val refreshToken: String,
) {
    companion object {
        const val HOST_PROPERTY = "dropbox.api.host"
        private const val TOKEN_URL = "https://api.dropboxapi.com/oauth2/token"
    }

    private val client = OkHttpClient()
    /**
     * Null until first fetched, and set back to null by a 401 so that the next token() call
     * fetches again.
     */
    private var accessToken: String? = null

    suspend fun execute(buildRequest: (String) -> Request): Response = withContext(Dispatchers.IO) {
        val response = call(buildRequest(token()))
        if (response.code != 401) return@withContext response
        // Closing the 401 response frees its connection; the retry's response goes back as is,
        // even if it is another 401.
        response.close()
        accessToken = null
        call(buildRequest(token()))
    }

    private fun token(): String {
        accessToken?.let { return it }
        val form = FormBody.Builder()
            .add("grant_type", "refresh_token")
            .add("refresh_token", refreshToken)
            .add("client_id", clientId)
            .add("client_secret", clientSecret)
            .build()
        call(Request.Builder().url(TOKEN_URL).post(form).build()).use { response ->
            val body = response.bodyString()
            if (!response.isSuccessful) throw IOException("token 失敗: $body")
            // A body that is not JSON or lacks access_token throws JSONException rather than
            // IOException.
            return JSONObject(body).getString("access_token").also { accessToken = it }
        }
    }

    private fun call(request: Request): Response {
        val host = System.getProperty(HOST_PROPERTY)?.toHttpUrl() ?: return client.newCall(request).execute()
        val url = request.url.newBuilder().scheme(host.scheme).host(host.host).port(host.port).build()
        return client.newCall(request.newBuilder().url(url).build()).execute()
    }
}

/**
 * A missing body reads as an empty string; string() consumes the body, so it can be read only
 * once.
 */
fun Response.bodyString(): String = body?.string() ?: ""
