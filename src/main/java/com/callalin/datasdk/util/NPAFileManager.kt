package com.callalin.datasdk.util

import android.content.Context
import java.io.File

/**
 * Line files under the app's files directory (one JSON entry a line). Paths are relative to
 * that directory, e.g. "/analytics_subdata/exception/nexonanalytics_exception.txt".
 */
class NPAFileManager private constructor() {

    private fun file(context: Context, path: String) = File(context.filesDir, path)

    fun writeAppendableFile(context: Context, text: String, directory: String, fileName: String): Boolean = try {
        val dir = file(context, directory).apply { mkdirs() }
        File(dir, fileName).appendText(text.replace("\n", " ") + "\n")
        true
    } catch (e: Exception) {
        NXDLogger.e("writeAppendableFile failed: $e")
        false
    }

    /** Up to maxCount lines from the start of the file; null when there is no file. */
    fun readLines(context: Context, path: String, maxCount: Int): List<String>? {
        val f = file(context, path)
        if (!f.exists()) return null
        return f.useLines { lines -> lines.filter { it.isNotBlank() }.take(maxCount).toList() }
    }

    /**
     * Reads whole lines from the start of the file, up to maxBytes in all, and returns them as
     * one JSON array text; null when there is no file, an empty list when it holds no entry.
     */
    fun readFileBySplitting(context: Context, maxBytes: Long, path: String): List<String>? {
        val lines = readLines(context, path, Int.MAX_VALUE) ?: return null
        val taken = ArrayList<String>()
        var size = 0L
        for (line in lines) {
            size += line.toByteArray().size + 1
            if (size > maxBytes && taken.isNotEmpty()) break
            taken.add(line)
        }
        return if (taken.isEmpty()) emptyList() else listOf(taken.joinToString(",", "[", "]"))
    }

    fun deleteFile(context: Context, path: String): Boolean = file(context, path).delete()

    /** Removes the first count entries; returns how many were removed. */
    fun deleteFileContent(context: Context, path: String, count: Int): Int {
        val f = file(context, path)
        if (!f.exists() || count <= 0) return 0
        val lines = f.readLines().filter { it.isNotBlank() }
        val removed = minOf(count, lines.size)
        f.writeText(lines.drop(removed).joinToString("") { it + "\n" })
        return removed
    }

    fun deleteFileForZeroLength(context: Context, path: String) {
        val f = file(context, path)
        if (f.exists() && f.length() == 0L) {
            f.delete()
        }
    }

    companion object {
        private val instance = NPAFileManager()

        @JvmStatic
        fun getInstance(): NPAFileManager = instance
    }
}
