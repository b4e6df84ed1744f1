/*
 * Provides helpers for manifest entries. One builds a FileEntry that holds only the objects that
 * changed against another entry. The other computes the SHA-1 hex digest used as an entry's hash.
 */
@file:JvmName("NUIObdManifestInfoKt")

package com.callalin.platform.ui.obd.manifest

import com.callalin.core_ktx.core.extensions.toHexString
import java.security.MessageDigest

/**
 * Keeps each object whose hash differs from the target's under the same key, including keys the
 * target lacks; keys found only in the target are ignored. Object sizes default to 0, and the
 * totals and hash are copied from this entry.
 */
internal fun FileEntry.getDifferenceObjects(target: FileEntry): FileEntry {
    val modifiedObjects = LinkedHashMap<String, String>()
    val objectSizes = LinkedHashMap<String, Long>()

    objects.entries.forEach { object_ ->
        val targetObjectHash = target.objects[object_.key]
        if (object_.value != targetObjectHash) {
            modifiedObjects[object_.key] = object_.value
            objectSizes[object_.key] = this.objectSizes[object_.key] ?: 0L
        }
    }

    return FileEntry(
        objects = modifiedObjects, objectSizes = objectSizes,
        uncompressedSize = uncompressedSize,
        compressedSize = compressedSize,
        hash = hash
    )
}

fun ByteArray.sha1HexString() = MessageDigest.getInstance("SHA-1").apply {
    update(this@sha1HexString)
}.digest().toHexString(true)
