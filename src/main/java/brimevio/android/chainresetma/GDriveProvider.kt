/*
 * Reads and writes bytes or UTF-8 text through ContentResolver for content URIs, and reads a
 * document's metadata row. Each method catches exceptions, logs them and returns an empty value:
 * "", an empty array or a DriveMeta of blanks and zeros. Callers therefore cannot tell a failure
 * from an empty file. testAction chains readText and readMeta on a fixed URI only to log the
 * results.
 */
package brimevio.android.chainresetma

import android.content.Context
import android.database.DatabaseUtils
import android.net.Uri
import android.provider.DocumentsContract

object GDriveProvider {

    // 指定したUri: content://xxx にバイナリファイルを保存する
    fun writeTo(context: Context, uri: Uri?, bins: ByteArray) {
        if (uri != null) {
            try {
                // Mode "wt" truncates, so a shorter payload leaves none of the old file's trailing
                // bytes behind.
                context.contentResolver.openOutputStream(uri, "wt")?.use { out ->
                    out.write(bins )
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    // 指定したUri: content://xxx からバイナリファイルを読み出す
    fun readFrom(context: Context, uri: Uri?): ByteArray {
        if (uri != null) {
            try {
                context.contentResolver.openInputStream(uri)?.use { input ->
                    return input.readBytes()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                ex.message?.let { DebugLog.e(it) }
            }
        }
        return ByteArray(0)
    }

    // 指定したUri: content://xxx からテキストフファイルを読み出す
    // → テキストを取得する処理
    fun readText( context: Context, link: String ): String {
        var result = ""
        val uri = Uri.parse(link)
        try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                result = input.bufferedReader(Charsets.UTF_8)
                    .readText()
            }
        }catch (ex: Exception) {
            ex.printStackTrace()
            ex.message?.let { DebugLog.e(it) }
        }
        return result
    }

    fun writeText( context: Context, link: String, content: String ) {
        val uri = Uri.parse(link)
        try {
            // A null output stream makes the chain skip writing, with nothing logged.
            context.contentResolver.openOutputStream(uri, "wt")
                ?.bufferedWriter(Charsets.UTF_8)
                ?.use { writer ->
                    writer.write(content)
                }
        } catch (ex: Exception) {
            ex.printStackTrace()
            ex.message?.let { DebugLog.e(it) }
        }
    }

    // content://xxx からファイルのメタ情報を取得
    fun readMeta(context: Context, link: String): DriveMeta {
        val uri = Uri.parse(link)
        try {
            // A null projection returns every column; the dump and the column-name loop only log
            // them.
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                cursor.moveToFirst()
                DatabaseUtils.dumpCursor(cursor)
                DebugLog.d( cursor.columnCount.toString() )

                cursor.columnNames.forEach {
                    DebugLog.d( "column: $it" )
                }
                cursor.moveToFirst()
                // Only the first row is read; a null cursor falls through to the blank DriveMeta
                // below, and so does any exception while reading the columns.
                val columnId = cursor.getColumnIndex("_id")
                val columnName = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME)
                val columnSize = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_SIZE)
                val columnMime = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE)
                val columnLastModified = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED)

                val id = cursor.getString(columnId)
                val name = cursor.getString(columnName)
                // Size is read as an Int, and last-modified as a Long of epoch milliseconds per
                // DocumentsContract.
                val size = cursor.getInt(columnSize)
                val mime = cursor.getString(columnMime)
                val lastMod = cursor.getLong(columnLastModified)
                DebugLog.d( "$id $name $size $mime $lastMod" )
                return DriveMeta( id, name, size, mime, lastMod)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            ex.message?.let { DebugLog.e(it) }
        }
        return DriveMeta("", "", 0, "", 0L)
    }

    /**
     * The results are only logged, and the metadata return value is discarded.
     */
    fun testAction(context: Context) {
        val uriStringTest = "content://com.google.android.apps.docs.storage.legacy/enc%3Dencoded%3DEXAMPLEDOCUMENTID0000%3D"
        DebugLog.d(uriStringTest)
        val text = readText(context, uriStringTest)
        DebugLog.d(text)
        readMeta(context, uriStringTest )
    }
}
