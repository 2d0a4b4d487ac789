/*
 * Hosts the main screen. It draws edge to edge with the status bar hidden and feeds the view
 * model's controller flows into the UI: ticks drive the time label and its countdown animation,
 * messages become toasts, the session aspect locks screen orientation, and zoom values go to the
 * dial. Intent extras can start a draft series or, in debug builds only, a bench work run. These
 * are handled on a fresh launch and on each new intent. While the screen is started, the unique
 * "bench" work is observed so that its result is toasted once.
 */
package com.norbero.videshorts.screen.main

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.norbero.videshorts.BuildConfig
import com.norbero.videshorts.R
import com.norbero.videshorts.data.Preferences
import com.norbero.videshorts.databinding.ActivityMainBinding
import com.norbero.videshorts.extension.marginSystemBars
import com.norbero.videshorts.extension.toast
import com.norbero.videshorts.recipe.Aspect
import com.norbero.videshorts.recipe.RecipeRepository
import com.norbero.videshorts.screen.settings.SettingsActivity
import com.norbero.videshorts.service.BenchWorker
import com.norbero.videshorts.service.CleanWorker
import com.norbero.videshorts.service.RecordTick
import com.google.android.material.color.DynamicColors
import com.google.android.material.color.DynamicColorsOptions
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import java.util.Locale
import javax.inject.Inject
import androidx.appcompat.app.AppCompatActivity

@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var recipes: RecipeRepository
    @Inject
    lateinit var preferences: Preferences
    private val viewModel: MainViewModel by viewModels()
    private lateinit var binding: ActivityMainBinding

    private lateinit var countdown: Animator
    /**
     * -1 means the label is cleared, 0 means the surplus style is applied, and a positive value is
     * the countdown second on screen, so the animation restarts only when the second changes.
     */
    private var lastSecond = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        // Dynamic colors go on before super.onCreate so the dark overlay is in the theme before
        // any view is inflated.
        DynamicColors.applyToActivityIfAvailable(
            this,
            DynamicColorsOptions.Builder()
                .setThemeOverlay(com.google.android.material.R.style.ThemeOverlay_Material3_DynamicColors_Dark)
                .build(),
        )
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Content draws behind the system bars, so the settings button and side bar get their
        // insets applied by hand below.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, binding.root).apply {
            hide(WindowInsetsCompat.Type.statusBars())
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        // The device aspect comes from the current configuration, so it is sent again each time
        // the activity is recreated on rotation.
        viewModel.controller.setDeviceAspect(if (isLandscape) Aspect.LANDSCAPE else Aspect.PORTRAIT)
        // One animator is loaded per activity and aimed at the time label; updateTick restarts it
        // and onDestroy cancels it.
        countdown = AnimatorInflater.loadAnimator(applicationContext, R.animator.countdown)
        countdown.setTarget(binding.tvTime)

        binding.btnSettings.marginSystemBars(top = true, right = true)
        // Keep the side bar clear of system bars and display cutouts
        binding.glBar?.let {
            val barSize = resources.getDimensionPixelSize(R.dimen.bar_size)
            // The guideline's end is the bar size plus the right inset, e.g. a 64px bar with a
            // 48px right cutout ends 112px from the edge; this runs only in layouts that have
            // glBar.
            ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
                insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
                    .run { it.setGuidelineEnd(barSize + right) }
                // The insets are returned, not consumed.
                insets
            }
        }

        binding.btnSettings.setOnClickListener {
            // Any recording is stopped before settings opens.
            viewModel.controller.stopRecord()
            startActivity(Intent(this, SettingsActivity::class.java).putExtras(bundleOf()))
        }

        lifecycleScope.launch {
            viewModel.controller.tick.collect(::updateTick)
        }
        lifecycleScope.launch {
            viewModel.controller.message.collect { toast(it(this@MainActivity)) }
        }
        lifecycleScope.launch {
            viewModel.controller.sessionAspect.collect(::lockOrientation)
        }
        lifecycleScope.launch {
            viewModel.zoomDial.collect { binding.zoomDial.setDial(it) }
        }
        // Extras are read only on a fresh start, not when state is restored.
        if (savedInstanceState == null) {
            handleDraftShortcut(intent)
        }
        if (savedInstanceState == null) {
            handleBenchExtra(intent)
            // The sweep also runs once per fresh start, with the session directory name from
            // preferences.
            CleanWorker.sweep(this, preferences.sessionDirname)
        }
        lifecycleScope.launch {
            // Collection runs only while started and resumes on each restart, which re-emits the
            // current work state.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                WorkManager.getInstance(this@MainActivity)
                    .getWorkInfosForUniqueWorkFlow("bench")
                    .collect(::showBench)
            }
        }
    }

    private val isLandscape get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Only the first info counts. An id is put in benchSeen while the work is unfinished, and the
     * result toasts only if a finished id is removed from that set. A finished result seen again
     * after a restart, or seen without having been seen running, stays silent. The set is held by
     * the view model, so it survives recreation.
     */
    private fun showBench(infos: List<WorkInfo>) {
        val info = infos.firstOrNull() ?: return
        if (!info.state.isFinished) { viewModel.benchSeen.add(info.id); return }
        if (!viewModel.benchSeen.remove(info.id)) return
        val file = info.outputData.getString("filename") ?: "?"
        toast(getString(if (info.state == WorkInfo.State.SUCCEEDED) R.string.bench_done else R.string.bench_failed, file))
    }

    private fun handleBenchExtra(intent: Intent?) {
        // The extra is removed so a later pass cannot start the work twice.
        if (!BuildConfig.DEBUG || intent?.getBooleanExtra("bench", false) != true) return
        intent.removeExtra("bench")
        BenchWorker.start(this)
        toast(getString(R.string.bench_started))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this one.
        setIntent(intent)
        handleDraftShortcut(intent)
        handleBenchExtra(intent)
    }

    private fun handleDraftShortcut(intent: Intent?) {
        // The extra is removed before the lookup, so a missing draft still consumes it.
        if (intent?.getBooleanExtra(EXTRA_DRAFT, false) != true) return
        intent.removeExtra(EXTRA_DRAFT)

        val draft = recipes.draft()
        if (draft == null) {
            toast(getString(R.string.draft_missing))
            return
        }

        // Any recording is stopped before the series starts with the draft id.
        viewModel.controller.stopRecord()
        preferences.startSeries(draft.id)
        toast(getString(R.string.draft_started))
    }

    private fun lockOrientation(aspect: Aspect?) {
        // A null aspect allows free rotation, LANDSCAPE locks to either landscape side, and any
        // other value locks to portrait.
        requestedOrientation = when (aspect) {
            null -> ActivityInfo.SCREEN_ORIENTATION_SENSOR
            Aspect.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.controller.syncWithPreferences()
    }

    private fun updateTick(tick: RecordTick?) {
        val view = binding.tvTime
        if (tick == null) {
            countdown.cancel()
            lastSecond = -1
            view.text = ""
            return
        }
        if (tick.remainingMs > 0) {
            // This is a ceiling division: 2300ms shows 3, 1000ms shows 1, 1ms shows 1.
            val second = (tick.remainingMs + 999) / 1000
            if (second != lastSecond) {
                lastSecond = second
                countdown.cancel()
                view.setTextColor(Color.WHITE)
                view.text = second.toString()
                view.alpha = 1f; view.scaleX = 1f; view.scaleY = 1f
                countdown.start()
            }
            return
        }
        // When nothing remains, the record color is applied once on entry, and then the text is
        // updated on every tick.
        if (lastSecond != 0L) {
            lastSecond = 0
            countdown.cancel()
            view.setTextColor(ContextCompat.getColor(this, R.color.record))
            view.alpha = 1f; view.scaleX = 1f; view.scaleY = 1f
        }
        // Locale.US keeps a dot decimal. For example, 1234ms with 3 slots shows "+1.2 ×3".
        val surplus = String.format(Locale.US, "+%.1f", tick.surplusMs / 1000.0)
        view.text = if (tick.slots > 1) "$surplus ×${tick.slots}" else surplus
    }

    override fun onDestroy() {
        countdown.cancel()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_DRAFT = "draft"
    }
}
