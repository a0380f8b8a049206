/*
 * Wraps Dropbox HTTP API v2 calls that list, download, upload and read metadata for remote files,
 * turning JSON replies into DropboxFileInfo. Each call builds an OkHttp request inside a block
 * passed to api.execute, which hands the block the bearer token value and returns the response.
 * Metadata and listing requests go to the RPC host with JSON bodies, while transfers go to the
 * content host with their arguments in the Dropbox-API-Arg header. All client_modified values pass
 * through one shared UTC formatter, whether they are parsed from listings, metadata and download
 * headers or written on upload.
 */
package com.ralvolin.hiro.android.dropboxstore

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

class DropboxFileService(private val api: DropboxApiService) {

    companion object {
        /**
         * RPC endpoints take their arguments as a JSON request body.
         */
        private const val API_BASE = "https://api.dropboxapi.com/2"
        /**
         * Content endpoints carry file bytes in the body, so their arguments travel in the
         * Dropbox-API-Arg header instead.
         */
        private const val CONTENT_BASE = "https://content.dropboxapi.com/2"

        // client_modified 格式：ISO 8601 UTC
        private val ISO_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            // The pattern writes a literal Z, so the zone must be UTC. Otherwise formatted and
            // parsed times would be shifted by the device's offset.
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    // -----------------------------------------------------------------------
    // フォルダ存在確認
    // -----------------------------------------------------------------------

    /**
     * リモートフォルダが存在するか確認する。
     */
    suspend fun folderExists(remotePath: String): Boolean {
        // The block receives the token and builds the request from it.
        val response = api.execute {
            val argJson = DropboxApiArg.encode(mapOf("path" to remotePath))
            Request.Builder()
                .url("$API_BASE/files/get_metadata")
                .addHeader("Authorization", "Bearer $it")
                .addHeader("Content-Type", "application/json")
                .post(JSONObject().put("path", remotePath).toString().toRequestBody("application/json".toMediaType()))
                .build()
        }
        val body = response.bodyString()
        // Any non-2xx reply, including a path that does not exist, is reported as false rather
        // than thrown.
        if (!response.isSuccessful) return false
        val json = JSONObject(body)
        // A path that exists but is a file has a different .tag, so it also yields false.
        return json.optString(".tag") == "folder"
    }

    // -----------------------------------------------------------------------
    // ファイル一覧取得（再帰）
    // -----------------------------------------------------------------------

    /**
     * リモートフォルダ内の全ファイルを再帰的に取得する。
     * has_more の場合は続きを取得する。
     */
    suspend fun listAll(remoteFolderPath: String): List<DropboxFileInfo> {
        // A single list is shared by all recursion levels, so files arrive depth-first. A
        // subfolder's files come before the later entries of its parent page.
        val result = mutableListOf<DropboxFileInfo>()
        listRecursive(remoteFolderPath, result)
        return result
    }

    /**
     * The folder is listed with recursive set to false, and parseEntries descends into subfolders
     * itself. Each call pages through one folder until the server reports no more entries.
     */
    private suspend fun listRecursive(path: String, result: MutableList<DropboxFileInfo>) {
        var cursor: String? = null
        var hasMore = true

        // For example, a folder served in three pages makes one list_folder call and two
        // list_folder/continue calls, after which has_more is false and the loop stops.
        while (hasMore) {
            val response = api.execute {
                // The first page is requested by path, and later pages are requested by the cursor
                // from the previous reply.
                if (cursor == null) {
                    Request.Builder()
                        .url("$API_BASE/files/list_folder")
                        .addHeader("Authorization", "Bearer $it")
                        .addHeader("Content-Type", "application/json")
                        .post(JSONObject().put("path", path).put("recursive", false).toString()
                            .toRequestBody("application/json".toMediaType()))
                        .build()
                } else {
                    Request.Builder()
                        .url("$API_BASE/files/list_folder/continue")
                        .addHeader("Authorization", "Bearer $it")
                        .addHeader("Content-Type", "application/json")
                        .post("""{"cursor":"$cursor"}""".toRequestBody("application/json".toMediaType()))
                        .build()
                }
            }

            val body = response.bodyString()
            // Any failed page aborts the whole listing, so callers never receive a partial result.
            if (!response.isSuccessful) throw IOException("list_folder 失敗[$path]: $body")

            val json = JSONObject(body)
            val entries = json.getJSONArray("entries")

            parseEntries(entries, result)

            hasMore = json.getBoolean("has_more")
            // The cursor is read on every page but is only sent again when has_more is true.
            cursor = json.optString("cursor")
        }
    }

    /**
     * This is marked suspend because it calls back into listRecursive for each folder entry, which
     * makes the two functions mutually recursive.
     */
    private suspend fun parseEntries(entries: JSONArray, result: MutableList<DropboxFileInfo>) {
        for (i in 0 until entries.length()) {
            val entry = entries.getJSONObject(i)
            val tag = entry.getString(".tag")

            // path_lower is used only as the next request path. Files keep path_display, which
            // preserves the original casing.
            if (tag == "folder") {
                // フォルダは再帰的に取得
                listRecursive(entry.getString("path_lower"), result)
            } else if (tag == "file") {
                // Entries with any other tag, such as deleted ones, are skipped.
                val fileInfo = DropboxFileInfo(
                    pathDisplay = entry.getString("path_display"),
                    size = entry.getLong("size"),
                    clientModified = ISO_FORMAT.parse(entry.getString("client_modified"))!!,
                    contentHash = entry.getString("content_hash"),
                )
                result.add(fileInfo)
            }
        }
    }

    // -----------------------------------------------------------------------
    // ダウンロード
    // -----------------------------------------------------------------------

    /**
     * リモートファイルをローカルに保存する。
     * client_modified をローカルファイルのタイムスタンプに設定する。
     */
    suspend fun download(remotePath: String, localPath: String) = withContext(Dispatchers.IO) {
        // The download endpoint takes no body arguments, so an empty body is posted and the path
        // goes only in the header.
        val response = api.execute {
            Request.Builder()
                .url("$CONTENT_BASE/files/download")
                .addHeader("Authorization", "Bearer $it")
                .addHeader("Dropbox-API-Arg", DropboxApiArg.encode(mapOf("path" to remotePath)))
                .post("".toRequestBody(null))
                .build()
        }

        if (!response.isSuccessful) {
            throw IOException("download 失敗[$remotePath]: ${response.bodyString()}")
        }

        // ファイル保存
        val localFile = File(localPath)
        // Missing parent directories are created so that nested remote paths map onto new local
        // folders.
        localFile.parentFile?.mkdirs()
        // If the response has no body, no file is written, yet the timestamp step below still
        // runs.
        response.body?.byteStream()?.use { input ->
            localFile.outputStream().use { output ->
                input.copyTo(output)
            }
        }

        // client_modified をローカルタイムスタンプに設定
        val resultHeader = response.header("dropbox-api-result")
        // Dropbox returns the file's metadata as JSON in this header, and that copy is the source
        // of the original modification time.
        if (resultHeader != null) {
            val json = JSONObject(resultHeader)
            val clientModified = ISO_FORMAT.parse(json.getString("client_modified"))
            // Setting the time after the copy matters, because writing the file would otherwise
            // replace it with the current time.
            clientModified?.let { localFile.setLastModified(it.time) }
        }
    }

    // -----------------------------------------------------------------------
    // アップロード
    // -----------------------------------------------------------------------

    /**
     * ローカルファイルをリモートにアップロードする。
     * mode=overwrite で上書き、client_modified を指定してタイムスタンプを設定する。
     */
    suspend fun upload(
        localPath: String,
        remotePath: String,
        clientModified: Date,
    ) = withContext(Dispatchers.IO) {
        val localFile = File(localPath)
        // The pattern has no millisecond field, so the stored time is truncated to whole seconds.
        val clientModifiedStr = ISO_FORMAT.format(clientModified)

        // With overwrite mode an existing remote file at this path is replaced instead of being
        // renamed or rejected.
        val arg = DropboxApiArg.encode(mapOf(
            "path" to remotePath,
            "mode" to "overwrite",
            "client_modified" to clientModifiedStr,
        ))

        val response = api.execute {
            Request.Builder()
                .url("$CONTENT_BASE/files/upload")
                .addHeader("Authorization", "Bearer $it")
                .addHeader("Dropbox-API-Arg", arg)
                .post(localFile.asRequestBody("application/octet-stream".toMediaType()))
                .build()
        }

        // The error body is read only on failure, and the message includes the remote path.
        if (!response.isSuccessful) {
            throw IOException("upload 失敗[$remotePath]: ${response.bodyString()}")
        }
        // On success the body is never read, so it is closed here to release the connection.
        response.close()
    }

    // -----------------------------------------------------------------------
    // メタデータ・タイムスタンプ
    // -----------------------------------------------------------------------

    /**
     * リモートファイルの client_modified を取得する。
     */
    suspend fun getTimestamp(remotePath: String): Date? {
        val response = api.execute {
            Request.Builder()
                .url("$API_BASE/files/get_metadata")
                .addHeader("Authorization", "Bearer $it")
                .addHeader("Content-Type", "application/json")
                .post(JSONObject().put("path", remotePath).toString().toRequestBody("application/json".toMediaType()))
                .build()
        }
        // A failed request returns null, while a successful reply without client_modified, such as
        // a folder, throws from getString.
        if (!response.isSuccessful) return null
        val body = response.bodyString()
        val json = JSONObject(body)
        return ISO_FORMAT.parse(json.getString("client_modified"))
    }

    /**
     * リモートファイルの content_hash を取得する。
     */
    suspend fun getHash(remotePath: String): String? {
        val response = api.execute {
            Request.Builder()
                .url("$API_BASE/files/get_metadata")
                .addHeader("Authorization", "Bearer $it")
                .addHeader("Content-Type", "application/json")
                .post(JSONObject().put("path", remotePath).toString().toRequestBody("application/json".toMediaType()))
                .build()
        }
        if (!response.isSuccessful) return null
        val body = response.bodyString()
        // optString gives an empty string rather than throwing when content_hash is absent.
        return JSONObject(body).optString("content_hash")
    }

    /**
     * リモートファイルのメタデータを取得する。
     */
    suspend fun getMetadata(remotePath: String): DropboxFileInfo? {
        val response = api.execute {
            Request.Builder()
                .url("$API_BASE/files/get_metadata")
                .addHeader("Authorization", "Bearer $it")
                .addHeader("Content-Type", "application/json")
                .post(JSONObject().put("path", remotePath).toString().toRequestBody("application/json".toMediaType()))
                .build()
        }
        // Only a non-2xx reply maps to null. A successful reply that lacks size, client_modified
        // or content_hash makes the getters throw JSONException.
        if (!response.isSuccessful) return null
        val body = response.bodyString()
        val json = JSONObject(body)
        // The fields are built the same way as listing entries in parseEntries, so results from
        // the two functions can be compared directly.
        return DropboxFileInfo(
            pathDisplay = json.getString("path_display"),
            size = json.getLong("size"),
            clientModified = ISO_FORMAT.parse(json.getString("client_modified"))!!,
            contentHash = json.getString("content_hash"),
        )
    }
}
