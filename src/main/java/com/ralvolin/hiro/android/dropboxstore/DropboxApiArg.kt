/*
 * Serializes Dropbox API arguments to JSON text containing only ASCII characters.
 */
package com.ralvolin.hiro.android.dropboxstore

import org.json.JSONObject

object DropboxApiArg {
    /** API引数をJSONにし、0x7Eを超える文字を\uXXXX形式に変換 */
    fun encode(map: Map<String, Any?>): String {
        val json = JSONObject(map).toString()
        return buildString {
            for (c in json) {
                if (c.code > 0x7E) {
                    append("\\u${c.code.toString(16).padStart(4, '0')}")
                } else {
                    append(c)
                }
            }
        }
    }
}
