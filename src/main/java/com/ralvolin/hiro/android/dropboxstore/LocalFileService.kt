/*
 * Walks local folders, hashes files with a block-wise SHA-256 scheme meant to match Dropbox's
 * content hash, and maps paths between a local base and a remote base by stripping a prefix.
 * listAll reads every regular file under a root and calls calcHash on each, so each file is read
 * in full once. File work runs on the IO dispatcher, while the path helpers are plain string
 * functions.
 */
package com.ralvolin.hiro.android.dropboxstore

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocalFileService {

    /**
     * ディレクトリ配下のファイルを再帰取得
     */
    suspend fun listAll(localFolderPath: String): List<LocalFileInfo> =
        withContext(Dispatchers.IO) {

            val root = File(localFolderPath)

            if (!root.exists()) {
                return@withContext emptyList()
            }

            // toList comes before map because Sequence.map takes a non-inline lambda, where the
            // suspend calcHash call is not allowed, while List.map is inline. A root that is a
            // plain file yields just itself.
            root.walkTopDown()
                .filter { it.isFile }
                .toList()
                .map { file ->

                    LocalFileInfo(
                        absolutePath = file.absolutePath,
                        size = file.length(),
                        lastModified = file.lastModified(),
                        hash = calcHash(file.absolutePath)
                    )
                }
        }

    fun folderExists(localPath: String): Boolean {
        // Returns false both for a missing path and for a regular file.
        return File(localPath).isDirectory
    }

    /**
     * FileをDropboxと同じ Content Hash 形式で計算する
     * 方式: 4MBブロック → SHA-256 → 各ブロックのSHA-256を連結 → もう一度SHA-256
     */
    suspend fun calcHash(filePath: String): String = withContext(Dispatchers.IO) {
        val BLOCK_SIZE = 4 * 1024 * 1024 // 4MB
        val file = File(filePath)
        // 全ブロックのSHA-256を連結するためのダイジェストインスタンスを初期化
        val masterDigest = MessageDigest.getInstance("SHA-256")
        FileInputStream(file).buffered().use { stream ->
            val buffer = ByteArray(BLOCK_SIZE)
            // 各ブロックのSHA-256を計算するためのダイジェストインスタンス
            // ループの外で定義して使いまわす
            val blockDigest = MessageDigest.getInstance("SHA-256")
            // Each read's bytes are hashed as one block, and only the 32-byte block digest goes
            // into the master. A 10 MiB file read in full 4 MiB chunks gives blocks of 4, 4 and 2
            // MiB, so 96 bytes are hashed at the end. An empty file breaks at once and yields the
            // SHA-256 of no input.
            while (true) {
                val bytesRead = stream.read(buffer)
                if (bytesRead == -1) break
                // 読み込んだバイト数が BLOCK_SIZE と同じならそのまま使用し、
                // 異なる場合（最後のブロック）は有効なバイト数だけを切り出します
                val currentBlockBytes = if (bytesRead == BLOCK_SIZE) {
                    // The shared buffer is passed uncopied because the digest is finished with it
                    // before the next read overwrites it.
                    buffer
                } else {
                    // 4MB(4*1024*1024バイト)以下の場合、最後のチャンクや小さなファイル全体に相当
                    buffer.copyOf(bytesRead)
                }
                // この4MBブロックのハッシュ（32バイト）を計算
                blockDigest.reset() // 使用前にリセット
                val blockHash = blockDigest.digest(currentBlockBytes)
                // その32バイトを、マスターのダイジェストに連結するようにupdate
                masterDigest.update(blockHash)
            }
        }
        // 全ブロックのハッシュを連結したデータに対して、さらにSHA-256を適用
        val finalHashBytes = masterDigest.digest()
        // 最終的なハッシュを文字列に変換して返す
        finalHashBytes.joinToString("") { "%02x".format(it) }
    }

    fun toRemotePath(
        localBase: String,
        filePath: String,
        remoteBase: String
    ): String {
        // A filePath that does not start with localBase is kept whole.
        val relative = filePath
            .removePrefix(localBase)
            .trimStart(*charArrayOf())

        return "$remoteBase/$relative"
    }

    fun toLocalPath(
        remoteBase: String,
        remotePath: String,
        localBase: String
    ): String {
        val relative = remotePath
            .removePrefix(remoteBase)
            .trimStart(*charArrayOf())

        return "$localBase/$relative"
    }
}
