package com.norbero.videshorts

import androidx.core.content.FileProvider
import androidx.work.impl.WorkManagerImpl

/**
 * WorkManager and FileProvider keep their state in statics, which outlive a test's application
 * (its Hilt component and its folders): a test that uses them starts with fresh ones for its app.
 */
fun resetAppStatics() {
    listOf("sDelegatedInstance", "sDefaultInstance").forEach {
        WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
    }
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}
