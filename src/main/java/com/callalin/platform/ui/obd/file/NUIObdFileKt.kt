/*
 * Opens the file as a RandomAccessFile in the given mode, runs the block, then closes it, even if
 * the block throws.
 */
@file:JvmName("NUIObdFileKt")

package com.callalin.platform.ui.obd.file

import java.io.RandomAccessFile

inline fun <R> NUIObdFile.use(mode: String = "r", block: (RandomAccessFile) -> R) =
    RandomAccessFile(this, mode).use(block)
