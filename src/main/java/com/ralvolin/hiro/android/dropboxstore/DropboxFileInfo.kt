/*
 * Metadata of one Dropbox file: display path, byte size, client-modified time and content hash.
 */
package com.ralvolin.hiro.android.dropboxstore

import java.util.Date

data class DropboxFileInfo(
    val pathDisplay: String,
    val size: Long,
    val clientModified: Date,
    val contentHash: String,
)
