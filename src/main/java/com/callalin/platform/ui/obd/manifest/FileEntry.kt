package com.callalin.platform.ui.obd.manifest

import com.google.gson.annotations.SerializedName

/**
 * One resource file of a manifest: its 32 MiB objects by decimal index (SHA-1 hex of each
 * uncompressed slice), their compressed sizes, the file sizes, and hash, the SHA-1 hex of the
 * object hashes joined in index order.
 */
internal data class FileEntry(
    val objects: Map<String, String> = mapOf(),
    @SerializedName("object_sizes") val objectSizes: Map<String, Long> = mapOf(),
    @SerializedName("uncompressed_size") val uncompressedSize: Long = 0L,
    @SerializedName("compressed_size") val compressedSize: Long = 0L,
    val hash: String = ""
)

/** The manifest's total_sizes, the same two totals as [SizeInfo]. */
internal typealias TotalSizes = SizeInfo
