package com.norbero.videshorts

import android.app.Application
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.VideoFrameDecoder
import coil.request.CachePolicy
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.norbero.videshorts.screen.main.MainActivity
import com.norbero.videshorts.service.CrashReporter
import com.google.android.material.color.DynamicColors
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import timber.log.Timber

@HiltAndroidApp(Application::class)
class MainApp : Hilt_MainApp(),
    CameraXConfig.Provider,
    ImageLoaderFactory,
    Configuration.Provider {

    /**
     * Being lateinit, reading this before Hilt has injected it throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    override fun onCreate() {
        // Hilt injects workerFactory during super.onCreate(), so this call must come before
        // anything that may start WorkManager.
        super.onCreate()

        // Only debug builds plant a Timber tree.
        if (BuildConfig.DEBUG) Timber.plant(Timber.DebugTree())
        CrashReporter.install(this)

        // Cap the number of FFmpeg sessions running at the same time.
        FFmpegKitConfig.setAsyncConcurrencyLimit(2)

        // Material You dynamic colors for every activity except MainActivity.
        DynamicColors.applyToActivitiesIfAvailable(this) { activity, _ -> activity !is MainActivity }
    }

    override fun getCameraXConfig(): CameraXConfig =
        CameraXConfig.Builder
            .fromConfig(Camera2Config.defaultConfig())
            .build()

    /**
     * WorkManager builds workers through Hilt's factory, so workers receive their injected
     * dependencies.
     */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder()
        .setWorkerFactory(workerFactory)
        .build()

    override fun newImageLoader(): ImageLoader =
        ImageLoader.Builder(applicationContext)
            .components {
                // Lets Coil load a video file as an image by decoding the frame a request names.
                add(VideoFrameDecoder.Factory())
            }
            // No disk cache: frames are always decoded from the current file contents.
            .diskCachePolicy(CachePolicy.DISABLED)
            .build()
}
