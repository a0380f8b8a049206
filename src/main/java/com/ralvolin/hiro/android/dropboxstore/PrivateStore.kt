/*
 * Keeps one named file under the app's files directory in step with a Dropbox path under
 * /Share/AppData, using LocalFileService for the hash and DropboxFileService for metadata and
 * transfers. syncFile picks a direction: it uploads when Dropbox has no file, downloads when the
 * local copy is missing, and does nothing when the hashes match. Otherwise the side with the newer
 * timestamp wins, unless the two lie within 30 seconds. appName and the api client are shared
 * across calls, and appName should be set before any call, since it shapes every remote path.
 */
package com.ralvolin.hiro.android.dropboxstore

import android.content.Context
import android.util.Log
import java.io.File
import java.util.Date

// ローカル管理ディレクトリにfileName指定で、Dropbox同期する
// fileNameはスラッシュで階層構造可
object PrivateStore {
    private const val TAG = "PrivateStore"

    // Localでは`files/<fileName>`配下に置かれる
    // Dropboxではアプリ個別の設定内容を保存する前提のディレクトリ名を指定
    // TODO: 他にも用途があるならPrivateStore経由で保存する際は名前で場合分けする
    fun toRemotePath(fileName: String): String {
        // With appName "Notes" and fileName "cfg/a.json", this gives
        // "/Share/AppData/Notes/cfg/a.json"; an empty appName drops that segment.
        return "/Share/AppData" + (if (appName.length > 0) "/${appName}" else "") + "/$fileName"
    }

    // ToDo: どのディレクトリから利用しているのかを管理
    var appName: String = ""

    // ToDo: appKey/appSecret/refreshTokenはDropboxServceライブラリ内で持つ方が良さそう
    private val api = DropboxApiService(clientId = "", clientSecret = "", refreshToken = "")

    /**
     * アプリのfilesDir配下にあるfileNameのローカルパスを返す
     */
    fun toLocalPath(context: Context, fileName: String): String
    {
        // Slashes in fileName place the file in subfolders of filesDir.
        return File(context.filesDir, fileName).absolutePath
    }

    /**
     * Dropboxとの同期。引数のfileNameからローカルの配置場所とDropboxの階層化された共有ディレクトリ名を両方計算
     * onUpdated: ローカルのファイルが更新された場合
     */
    // TODO: 現状、ローカルとDropboxのファイルが更新された場合は双方優先ルールが無い（片方だけ更新されている場合は問題ないが、双方更新はカバーできていない）
    suspend fun syncFile(
        context: Context,
        fileName: String,
        onUpdated: (String) -> Unit
    ) {
        // TODO: localBaseがfilePathに正しく入っているかチェック
        val localBase =  toLocalPath(context, fileName)
        val remoteBase = toRemotePath(fileName)

        Log.d(TAG, "localPath=$localBase, remotePath=$remoteBase")

        val localFile = File(localBase)

        val localFileService = LocalFileService()
        val dropboxFileService = DropboxFileService(api)

        //        // ①.ローカル・remoteファイルの存在チェック ↓
        val localExists = localFile.exists()
        Log.d(TAG, "ローカルファイル: exists=$localExists")
        // A null result is taken to mean that no file exists at that Dropbox path.
        val remoteMeta = dropboxFileService.getMetadata(remoteBase)
        // ↑ TODO: Nullに関して上手くコード出来てない
        if (remoteMeta == null) {
            // remoteのデータがない場合
            Log.d(TAG, "Dropbox にファイルなし → アップロード")

            if (localExists) {
                val localDate = Date(localFile.lastModified())
                // The local modification time is sent as the upload's date, and later syncs read
                // it back as clientModified.
                dropboxFileService.upload(localBase, remoteBase, localDate)
            } else {
                // TODO: ローカルのみ空データを作成する場合はどうするか要検討
            }
            return
        }
//        // ②.ローカル・remoteのハッシュ値取得をして比較
        if (!localExists) {
            // ローカルがないならDropboxからダウンロード
            Log.d(TAG, "ローカルなし → ダウンロード")
            dropboxFileService.download(remoteBase, localBase)
            // onUpdated fires only on the download paths, since only they change the local file.
            onUpdated("Dropbox側から初期化")
            return
        }
        val localHash = localFileService.calcHash(localBase)
        val remoteHash = remoteMeta.contentHash
        if (localHash == remoteHash) {
            // Hashが同じ場合、同期不要
            Log.d(TAG, "Hash 一致 → 同期不要")
            return
        }
//        // ③.ローカル・remoteのタイムスタンプを比較、一致しない場合はどちらを正しいファイルにするか考える
        // 3-1 時刻取得
        val localDate = Date(localFile.lastModified())
        val remoteDate = remoteMeta.clientModified

        // 3-2 差分計算（秒）
        val diffSec = (remoteDate.time - localDate.time) / 1000

        // 3-3 30秒以内なら同期不要
        if (diffSec <= 30 && diffSec >= -30) {
            Log.d(TAG, "タイムスタンプ誤差範囲内 → 同期不要")
            return
        }
        // A negative value means the remote copy is older than the local one.
        if (diffSec < -30) {
            // ローカルが新しい
            Log.d(TAG, "ローカルが新しい (${diffSec}s) → アップロード")
            dropboxFileService.upload(localBase, remoteBase, localDate)
            return
        }
        // Dropboxが新しい
        Log.d(TAG, "${diffSec}s) → ダウンロード")
        dropboxFileService.download(remoteBase, localBase)
        // ToDo; このonUpdatedでUI処理の切り替えをしっかり作り込むか
        onUpdated("")
        return
    }

    /**
     * ローカルの情報をDropboxにアップロード
     */
    suspend fun uploadFile(context: Context, fileName: String)
    {
        // TODO: localBaseがfilePathに正しく入っているかチェック
        val localBase = toLocalPath(context, fileName)
        val remoteBase = toRemotePath(fileName)

        Log.d(TAG, "localPath=$localBase, remotePath=$remoteBase")

        val localFile = File(localBase)
        val dropboxFileService = DropboxFileService(api)
        // If the file is missing, lastModified returns 0, which gives the epoch date.
        val localDate = Date(localFile.lastModified())
        dropboxFileService.upload(localBase, remoteBase, localDate)
    }
}
