/*
 * Keeps one app-private data file in step with a copy at the Dropbox root and hands its text to
 * the caller. On launch, syncOnLaunch lists the remote root and picks a direction: it checks first
 * whether each copy exists, then compares content hashes, then compares modification times with a
 * 30-second tolerance. saveAndSync writes the local file first and then uploads it.
 */
package com.ralvolin.hiro.android.dropboxstore

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppDataRepository(
    private val context: Context,
    private val remote: DropboxFileService
) {
    private val localFile: File get() = File(context.filesDir, FILE_NAME)

    /**
     * Returns the text the caller should use. This is the local text unless a download replaced
     * it, and it is null when no local file exists and no remote file was fetched.
     */
    suspend fun syncOnLaunch(): String? {
        val localText = if (localFile.exists()) localFile.readText() else null
        val localExists = localText != null
        Log.d(TAG, "ローカルファイル: exists=$localExists")

        val remoteFile = try {
            remote.listAll("/")
                .find { it.pathDisplay.equals(REMOTE_PATH, ignoreCase = true) }
        } catch (e: Exception) {
            Log.e(TAG, "Dropbox アクセス失敗: ${e.message}")
            // If the listing fails, the method falls back to whatever local text was read,
            // possibly null, without attempting any transfer.
            return localText
        }

        when {
            // No remote copy: the local file is uploaded if there is one, and if neither copy
            // exists the result is null.
            remoteFile == null -> {
                Log.d(TAG, "Dropbox にファイルなし → アップロード")
                if (localExists) uploadLocal()
            }
            !localExists -> {
                Log.d(TAG, "ローカルなし → ダウンロード")
                downloadRemote()
                return localFile.readText()
            }
            else -> {
                // Equal hashes mean identical contents, so the timestamps are never consulted.
                val localHash = calcLocalHash()
                val remoteHash = remoteFile.contentHash

                if (localHash == remoteHash) {
                    Log.d(TAG, "Hash 一致 → 同期不要")
                    return localText
                }

                val localTime = java.util.Date(localFile.lastModified())
                val remoteTime = remoteFile.clientModified
                // A positive value means the remote copy is newer: a difference of +100 downloads,
                // -100 uploads, and -10 leaves both copies as they are.
                val diffSec = (remoteTime.time - localTime.time) / 1000

                when {
                    diffSec > 30 -> {
                        Log.d(TAG, "Dropbox が新しい (+${diffSec}s) → ダウンロード")
                        downloadRemote()
                        return localFile.readText()
                    }
                    diffSec < -30 -> {
                        Log.d(TAG, "ローカルが新しい (${diffSec}s) → アップロード")
                        uploadLocal()
                    }
                    else -> Log.d(TAG, "タイムスタンプ誤差範囲内 → 同期不要")
                }
            }
        }
        return localText
    }

    suspend fun saveAndSync(text: String) {
        withContext(Dispatchers.IO) {
            context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE).use {
                it.write(text.toByteArray(Charsets.UTF_8))
            }
        }
        Log.d(TAG, "ローカル保存完了")
        // An upload failure is only logged, so the local save stands and the caller is not told
        // about the failure.
        try {
            uploadLocal()
            Log.d(TAG, "Dropbox アップロード完了")
        } catch (e: Exception) {
            Log.e(TAG, "Dropbox アップロード失敗: ${e.message}")
        }
    }

    private suspend fun downloadRemote() {
        remote.download(REMOTE_PATH, localFile.absolutePath)
    }

    private suspend fun uploadLocal() {
        remote.upload(
            localFile.absolutePath,
            REMOTE_PATH,
            java.util.Date(localFile.lastModified())
        )
    }

    private suspend fun calcLocalHash(): String {
        return LocalFileService().calcHash(localFile.absolutePath)
    }

    companion object {
        private const val FILE_NAME = "filename.dat"
        private const val REMOTE_PATH = "/filename.dat"
        private const val TAG = "AppDataRepository"
    }
}
