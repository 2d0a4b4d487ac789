package com.norbero.videshorts.screen.preview

import java.io.File

/** Delete [file] from disk. Returns whether it was removed. */
internal suspend fun deleteFile(file: File): Boolean = file.delete()
