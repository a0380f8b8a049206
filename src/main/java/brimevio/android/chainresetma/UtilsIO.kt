/*
 * Helpers for building file paths and for reading and writing text files in external storage, the
 * app's private storage and the public Downloads folder. The path builders only join a directory
 * and a name and return the absolute path; they create nothing. The writers catch their own
 * exceptions and signal failure by returning false or null, or by doing nothing. The exception is
 * the MediaStore writer, which declares IOException.
 */
package brimevio.android.chainresetma

import android.content.ContentValues
import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException

internal object UtilsIO {

    //SD 卡可寫入
    fun isSDWriteable(): Boolean {
        // A card that is mounted read-only reports a different state, so this returns false for
        // it.
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }


    //假設 SD 卡可寫入
    fun createFilePathSD(name: String): String {
        val sdcard = Environment.getExternalStorageDirectory()
        // This only builds the string: the name "log.txt" gives the storage root, a separator and
        // then "log.txt", and no file is created.
        val strPath = sdcard.getAbsolutePath() + File.separator + name
        Log.v("path", strPath)
        return strPath
    }

    fun saveArrayList(strPath: String?, list: MutableList<String>): Boolean {
        // An empty list returns true without opening the file, so an existing file keeps its old
        // contents.
        if (list.size == 0) {
            return true
        }
        var bResult: Boolean
        try {
            // FileWriter without append truncates the file, and each element is written as its own
            // line.
            BufferedWriter(FileWriter(strPath)).use { bw ->
                for (idx in list.indices) {
                    bw.write(list[idx])
                    bw.newLine()
                }
            }
            bResult = true
        } catch (ex: Exception) {
            bResult = false
            Log.d("exception", ex.message ?: "null")
        }

        return bResult
    }

    fun createRootFilePath(strName: String): String {
        val file = File(DataStore.rootPath, strName)

        return file.absolutePath
    }

    //append text to file which locates at app root path
    fun appendFileText(strText: String) {
        if (!isSDWriteable()) {
            return
        }
        // Each call appends one line to apphistory.txt under DataStore.rootPath, and any write
        // error is ignored.
        val strFilePath = createRootFilePath("apphistory.txt")
        try {

            val fw = FileWriter(strFilePath, true)
            BufferedWriter(fw).use { bw -> // use closes after write, and on an error too
                bw.write(strText)
                bw.newLine()
                bw.flush()
            }
        } catch (ex: Exception) {

        }

    }

    fun getPrivateInputStream(context: Context, name: String): FileInputStream? {
        var fis: FileInputStream?

        try {
            // Any failure, such as a missing file, gives null, and the caller owns any stream that
            // is returned and must close it.
            fis = context.openFileInput(name)
        } catch (ex: Exception) {
            fis = null
        }

        return fis
    }

    fun getPrivateOutputStream(context: Context, name: String): FileOutputStream? {
        var fos: FileOutputStream?

        try {
            // MODE_PRIVATE replaces an existing file of that name instead of appending to it.
            fos = context.openFileOutput(name, Context.MODE_PRIVATE)
        } catch (ex: Exception) {
            fos = null
        }

        return fos
    }

    fun deletePrivateFile(context: Context, name: String) {
        context.deleteFile(name)
    }

    //Path for Download folder
    fun createFilePathDownload(fileName: String): String {
        val path =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

        val file = File(path, fileName)
        val strPath = file.absolutePath

        DebugLog.v("path: $strPath")

        return strPath
    }

    @Throws(IOException::class)
    private fun saveFileMediaStoreDownload(
        context: Context, fileName: String, text: String
    ) {
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "text")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }

        val resolver = context.contentResolver

        // If insert returns null, or no stream opens, nothing is written and no error is raised.
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
        uri?.let {
            resolver.openOutputStream(uri)?.bufferedWriter()?.use {
                it.write(text)
            }
        }

    }

}
