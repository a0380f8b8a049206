/*
 * Reads, writes and deletes UTF-8 text files in the app's private internal storage. Failures are
 * never thrown to the caller: load returns an empty string and save returns false. As a result, a
 * missing file and an empty file look the same to load.
 */
package brimevio.android.chainresetma

import android.content.Context

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter

import kotlin.text.Charsets

/**
 * モバイル内の保存領域を使ってファイルを書き込み・読み込みする。
 */
object PrivateFile {
    /**
     * ファイルの内容を読み込む。
     */
    fun load(context:Context, filePath:String) :String {
        return try {
            val fis = context.openFileInput(filePath)
            val br = fis.bufferedReader(Charsets.UTF_8)
            br.use {
                it.readText()
            }
        } catch (ex:Exception) {
            ""
        }
    }

    /**
     * ファイルに保存する。
     */
    fun save(context:Context, filePath:String,content:String) :Boolean {
        return try {
            // MODE_PRIVATE replaces any existing content instead of appending to it.
            val fos = context.openFileOutput(
                filePath,
                Context.MODE_PRIVATE
            )
            val bw = fos.bufferedWriter(Charsets.UTF_8)
            bw.use {
                it.write(content)
            }
            true
        } catch (ex:Exception) {
            false
        }
    }

    /**
     * ファイルを削除する。
     */
    fun delete(context:Context, filePath:String) {
        context.deleteFile(filePath)
    }

}
