/*
 * Immutable value that records one stored file's identity and metadata.
 */
package brimevio.android.chainresetma

data class DriveMeta(
    val id : String,
    val name : String,
    val size : Int,
    val mimeType : String,
    val lastModified : Long
)
