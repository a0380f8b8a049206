/*
 * Stores lists of DataDummy as JSON in plain file paths or in the app's private storage. Every
 * conversion uses a Moshi instance from JSONMoshi.buildMoshi with a parameterized List adapter.
 * Both save paths write tab-indented text through saveListStream. loadFile and loadPrivate turn
 * failures into null, while loadListStream lets parse errors reach its caller.
 */
package brimevio.android.chainresetma

import android.content.Context
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import okio.Buffer

object DummyDataJSON {
    // classes->JSON
    private fun toJSON(data: DataDummy): String {
        val moshi = JSONMoshi.buildMoshi()
        val adapter = moshi.adapter(DataDummy::class.java)
        return adapter.toJson(data)

    }


    /**
     * When format is true, the list goes through a JsonWriter whose indent is a tab, which gives
     * pretty-printed output. Otherwise Moshi's compact single-line form is returned.
     */
    private fun toJSONList(list: List<DataDummy>, format: Boolean = false): String {
        val moshi = JSONMoshi.buildMoshi()
        val listType = Types.newParameterizedType(MutableList::class.java, DataDummy::class.java)
        val adapter: JsonAdapter<List<DataDummy>> = moshi.adapter(listType)

        return if (format) {
            val buffer = Buffer()
            val jsonWriter = JsonWriter.of(buffer)

            jsonWriter.indent = "\t"
            adapter.toJson(jsonWriter, list)
            // The writer fills the okio Buffer, and readUtf8 drains it into the returned string.
            buffer.readUtf8()
        } else {
            adapter.toJson(list)
        }
    }

    // JSON->classes
    private fun fromJSON(text: String): DataDummy? {
        val moshi = JSONMoshi.buildMoshi()
        val adapter = moshi.adapter(DataDummy::class.java)
        return adapter.fromJson(text)
    }

    private fun fromJSONList(text: String): List<DataDummy>? {
        val moshi = JSONMoshi.buildMoshi()
        val listType = Types.newParameterizedType(MutableList::class.java, DataDummy::class.java)
        val adapter: JsonAdapter<List<DataDummy>> = moshi.adapter(listType)
        return adapter.fromJson(text)
    }

    /**
     * A null stream gives an empty list, and JSON text that parses to null also leaves the list
     * empty. Malformed JSON and read errors propagate to the caller.
     */
    fun loadListStream(fis: FileInputStream?): List<DataDummy> {
        val result = mutableListOf<DataDummy>()
        if (fis == null) return result

        BufferedReader(
            InputStreamReader(fis, StandardCharsets.UTF_8)
        ).use { reader ->
            val text = reader.readText()

            fromJSONList(text)?.let {
                result.addAll(it)
            }
        }
        fis.close()

        return result
    }

    /**
     * Returns null when the file is absent or it cannot be read or parsed. An empty JSON array gives
     * an empty list.
     */
    fun loadFile(path: String): List<DataDummy>? {
        val file = File(path)
        if (file.exists()) {
            return try {
                val fis = FileInputStream(file)
                loadListStream(fis)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        return null
    }

    /**
     * The stream is closed on every path. The text is written with toByteArray, which is UTF-8 in
     * Kotlin.
     */
    fun saveListStream(fos: FileOutputStream, list: List<DataDummy>): Boolean {
        try {
            val text = toJSONList(list, true)
            fos.write(text.toByteArray())
            return true
        } catch (e: Exception) {
            DebugLog.e(e.message!!)
            return false
        } finally {
            fos.close()
        }
    }

    fun saveFile(strPath : String,list : List<DataDummy>): Boolean {
        // An empty list returns true without opening the file, so an existing file keeps its old
        // contents instead of being emptied.
        if (list.isEmpty())return true
        // Opening the stream truncates an existing file before anything is written, so false
        // means the file may now be empty.
        val fos = FileOutputStream(strPath)
        return saveListStream(fos, list)
    }

    /**
     * Any failure, including a missing file or bad JSON, comes back as null. An existing file
     * holding an empty array gives an empty list.
     */
    fun loadPrivate(context: Context, name: String): List<DataDummy>? {
        try {
            val fis = context.openFileInput(name)
            return loadListStream(fis)
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * The caller gets no result. Errors from opening the file are caught here, and the success
     * flag from saveListStream is discarded. MODE_PRIVATE replaces any existing content of the
     * named file.
     */
    fun savePrivate(context: Context, name: String, list: List<DataDummy>) {
        try {
            val fos = context.openFileOutput(
                name,
                Context.MODE_PRIVATE
            )
            saveListStream(fos, list)
        } catch (e: Exception) {
        }
    }


}
