/*
 * Writes and reads plain-text files in the shared Downloads collection, matching entries by
 * display name. A write deletes any entry of that name before inserting a new one, so a later read
 * by the same name finds the new content. A read takes the first matching row, opens it through
 * its ID URI and rebuilds the text line by line.
 */
package brimevio.android.chainresetma

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object MediaStoreIO {
    @Throws(IOException::class)
    fun readTextFileFromExternalStorage(context: Context, fileName: String): String {
        val resolver = context.contentResolver
        // Downloadsフォルダ内のファイル名でクエリ
        val projection = arrayOf(MediaStore.Downloads._ID)
        // The file name goes in as a bound selection argument, so its characters are matched
        // literally, not as part of the SQL.
        val selection = "${MediaStore.Downloads.DISPLAY_NAME} = ?"
        val selectionArgs = arrayOf(fileName)

        var fileContent = ""

        resolver.query(
            MediaStore.Downloads.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                // Only the first row is read when several share the name; no sort order is given,
                // so the provider decides which comes first.
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID)
                val id = cursor.getLong(idColumn)
                val contentUri = ContentUris.withAppendedId(
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                    id
                )
                // ファイルのInputStreamを開く
                resolver.openInputStream(contentUri)?.use { inputStream ->
                    // テキストとして読み込む
                    val reader = BufferedReader(InputStreamReader(inputStream))
                    val stringBuilder = StringBuilder()
                    // lineSequence strips line terminators, so each line gets its "\n" back.
                    reader.lineSequence().forEach { line -> // .lineSequence() で行読み込み
                        stringBuilder.append(line).append("\n")
                    }
                    // Each line gets "\n" back, so a file without a final newline reads back with
                    // one, and "\r\n" endings come back as "\n".
                    fileContent = stringBuilder.toString()
                }
            }
        }
        return  fileContent
    }

    fun writeFileTextMediaStoreDownload(context: Context, fileName: String, content: String) {

        // Below API 29 the call returns without writing; if insert gives no URI or no stream
        // opens, nothing is written either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            val resolver = context.contentResolver
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "text/plain")
                put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS
                )
            }
            // An entry of the same name goes first: the phone would add the new one under another
            // name, and the reader would find the old one.
            resolver.delete(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "${MediaStore.Downloads.DISPLAY_NAME} = ?", arrayOf(fileName))
            val uri = resolver.insert(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                contentValues
            )
            uri?.let {
                resolver.openOutputStream(it)?.use { outputStream ->
                    outputStream.write(content.toByteArray())
                }
            }


        }
    }

}
