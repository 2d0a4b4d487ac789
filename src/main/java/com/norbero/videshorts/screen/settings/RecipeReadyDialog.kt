/*
 * Shows the import result for a track in an alert dialog and lets the user adjust genre,
 * dramaturgy, random seed and the half checkbox. Each change launches a rebuild on the given
 * scope, and the rebuild replaces the displayed result. The local result, seed and job are shared
 * by the closures. Rebuild jobs are chained through join, so they finish in the order they were
 * started. The buttons pass the latest result to onChoose or call onLater.
 */
package com.norbero.videshorts.screen.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import com.norbero.videshorts.R
import com.norbero.videshorts.databinding.DialogRecipeBinding
import com.norbero.videshorts.extension.lang
import com.norbero.videshorts.extension.toast
import com.norbero.videshorts.montage.Dramaturgy
import com.norbero.videshorts.montage.Genre
import com.norbero.videshorts.recipe.Recipe
import com.norbero.videshorts.service.TrackImporter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class RecipeReadyDialog(
    private val context: Context,
    private val inflater: LayoutInflater,
    private val scope: CoroutineScope,
    private val importer: TrackImporter,
) {
    fun show(
        first: TrackImporter.Result,
        recut: Boolean,
        lastGenre: Genre?,
        onChoose: (Recipe, Genre?) -> Unit,
        onLater: () -> Unit,
    ) {
        // Every finished rebuild reassigns result, so the buttons always report the latest one.
        // The seed starts at 0 when there is no draft.
        var result = first
        var seed = first.draft?.seed ?: 0
        val binding = DialogRecipeBinding.inflate(inflater)
        binding.tvName.text = first.recipe.name
        showResult(binding, first)

        var job: Job? = null

        fun rebuild() {
            val genre = Genre.entries[binding.spGenre.selectedItemPosition]
            val drama = Dramaturgy.entries[binding.spDrama.selectedItemPosition]
            val half = binding.cbHalf.isChecked
            // The settings, seed and previous job are read before launch. A queued rebuild keeps
            // the values it had when it was requested, even if the user changes the widgets again.
            val s = seed
            val previous = job
            job =
                scope.launch {
                    // Пересборки идут по очереди: новая ждёт окончания предыдущей.
                    previous?.join()
                    // Ошибка пересборки отвечает тостом, а не падением.
                    try {
                        // The rebuild starts from the current result. Because of the join above,
                        // that is the output of the previous job.
                        result = importer.rebuild(result, genre, drama, s, half)
                        showResult(binding, result)
                    } catch (t: Throwable) {
                        // Cancellation is rethrown so a cancelled scope stops quietly instead of
                        // showing the failure toast.
                        if (t is CancellationException) throw t
                        Timber.e(t)
                        context.toast(context.getString(R.string.settings_ready_rebuild_failed, t.message))
                    }
                }
        }

        // The start genre is the draft's genre if present, otherwise lastGenre, otherwise WALK.
        val startGenre =
            first.draft?.genre
                ?: lastGenre
                ?: Genre.WALK
        // Смена жанра подставляет его драматургию; если она уже выбрана, пересобираем сразу.
        bindSpinner(binding.spGenre, Genre.entries.map { it.label(context.lang()) }, startGenre.ordinal) {
            val drama = Genre.entries[it].dramaturgy.ordinal
            if (binding.spDrama.selectedItemPosition != drama) {
                // Here the rebuild is left to the drama spinner's own listener, so a genre change
                // rebuilds once rather than twice.
                binding.spDrama.setSelection(drama, false)
            } else {
                rebuild()
            }
        }
        bindSpinner(
            binding.spDrama,
            Dramaturgy.entries.map { it.label(context.lang()) },
            (first.draft?.dramaturgy ?: startGenre.dramaturgy).ordinal,
        ) { rebuild() }
        binding.btnDice.setOnClickListener {
            // The new seed is in the range 0 until Int.MAX_VALUE. The rebuild then uses it with
            // the current spinner settings.
            seed = (Math.random() * Int.MAX_VALUE).toInt()
            rebuild()
        }
        // Toggling the checkbox either way triggers a rebuild.
        binding.cbHalf.setOnCheckedChangeListener { _, _ -> rebuild() }

        val dialog =
            AlertDialog.Builder(context)
                .setTitle(title(first.draft != null, recut))
                .setView(binding.root)
                .setNegativeButton(R.string.settings_later) { _, _ -> onLater() }
                .setOnCancelListener { onLater() }
                .setPositiveButton(R.string.settings_select) { _, _ ->
                    onChoose(result.recipe, result.draft?.genre)
                }
        // Переход к шаблонному рецепту предлагается только при готовом плане.
        if (first.draft != null) {
            dialog.setNeutralButton(R.string.settings_ready_template) { _, _ ->
                onChoose(importer.switchToTemplate(result), null)
            }
        }
        dialog.show()
    }

    /**
     * Fills the plan and notes views. With a draft it shows the storyboard and notes. Without a
     * draft it shows a beat-grid summary from the recipe.
     */
    private fun showResult(
        binding: DialogRecipeBinding,
        r: TrackImporter.Result,
    ) {
        val g = r.grid
        val gridLine =
            context.getString(
                R.string.settings_ready_grid,
                g.bpm,
                g.beatsPerBar,
                g.confidence,
                clarityWord(g.confidence),
            )
        val plan = r.draft
        if (plan != null) {
            // The storyboard is laid out in bars, so it takes the grid's bar length in
            // milliseconds.
            binding.tvPlan.text = plan.storyboard(g.barMs, context.lang())
            binding.tvNotes.text = plan.notes.joinToString("; ") + "\n" + gridLine
        } else {
            binding.tvPlan.text =
                context.getString(
                    R.string.settings_ready_beat_plan,
                    r.recipe.shots.size,
                    r.recipe.slotMs!! / 1000.0,
                    g.firstDownbeatMs / 1000.0,
                    r.trackSeconds,
                )
            binding.tvNotes.text = gridLine
        }
        // Настройки плана видны только когда план есть.
        binding.llKnobs.isVisible = r.draft != null
    }

    private fun title(
        structured: Boolean,
        recut: Boolean,
    ): String {
        // With recut, the chosen title is inserted into the recut format string.
        var t = context.getString(if (structured) R.string.settings_ready_title else R.string.settings_ready_title_template)
        if (recut) t = context.getString(R.string.settings_ready_title_recut, t)
        return t
    }

    private fun clarityWord(confidence: Int): String =
        context.getString(
            when {
                // The thresholds are checked from the top. For example, 30 gives audible and 10
                // gives fuzzy.
                confidence >= 50 -> R.string.settings_beat_sure
                confidence >= 15 -> R.string.settings_beat_audible
                else -> R.string.settings_beat_fuzzy
            },
        )

    /**
     * Слушатель ставится через post, чтобы начальный [selected] не вызывал [onChange].
     */
    private fun bindSpinner(
        spinner: Spinner,
        labels: List<String>,
        selected: Int,
        onChange: (Int) -> Unit,
    ) {
        spinner.adapter =
            ArrayAdapter(context, android.R.layout.simple_spinner_item, labels).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
        // The selection is applied before the listener exists, so it cannot reach onChange.
        spinner.setSelection(selected, false)
        spinner.post {
            spinner.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long,
                    ) = onChange(position)

                    override fun onNothingSelected(parent: AdapterView<*>?) = Unit
                }
        }
    }
}
