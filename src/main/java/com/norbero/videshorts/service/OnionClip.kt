package com.norbero.videshorts.service

import java.io.File

/** The part of the previous shot's raw clip shown over the camera preview to line up the next take. */
data class OnionClip(val file: File, val startMs: Long, val endMs: Long)
