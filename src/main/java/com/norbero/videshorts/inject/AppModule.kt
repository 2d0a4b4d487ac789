/*
 * Supplies the app-wide sessions directory as a File, rooted in app-specific external storage for
 * debug builds and internal storage otherwise, and creates it if it is absent.
 */
package com.norbero.videshorts.inject

import android.content.Context
import com.norbero.videshorts.BuildConfig
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.io.File

@Module
@InstallIn(SingletonComponent::class)
class AppModule {

    @Provides
    fun provideFile(@ApplicationContext context: Context): File {

        val root = if (BuildConfig.DEBUG) {
            // Falls back to internal storage because getExternalFilesDir returns null when shared
            // storage is unavailable.
            context.getExternalFilesDir(null) ?: context.filesDir
        } else {
            context.filesDir
        }

        return File(root, "sessions").apply { mkdirs() }
    }
}
