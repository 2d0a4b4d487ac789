package com.norbero.videshorts.montage

/** An in progress episode: the temp dir it renders into and the plan that is the source of truth. */
data class Session(val dirname: String, val plan: MontagePlan) {
    /**
     * A dir name that is not all digits makes toLong throw.
     */
    val createdMs: Long get() = dirname.toLong() * 1000 // the dir name is the creation time in seconds
}
