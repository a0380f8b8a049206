/*
 * A local file's absolute path, byte size, last-modified value and hash.
 */
package com.ralvolin.hiro.android.dropboxstore

data class LocalFileInfo(
    val absolutePath: String,
    val size: Long,
    val lastModified: Long,
    val hash: String,
)
