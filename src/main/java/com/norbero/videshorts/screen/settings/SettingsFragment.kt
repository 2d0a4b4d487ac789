/*
 * Runs the settings screen that picks the montage recipe, opens, recuts and deletes projects,
 * imports a track to build a recipe, and checks for and installs updates. A track comes in through
 * the document picker, a share intent or a recut request from another screen. It is analysed by
 * importTrack and passed to onImported, which either selects the new recipe or recuts a project
 * with it. The fields recutDirname, recutFromPreview, fromShare and pendingRelease carry that flow
 * across picker and settings round-trips and are kept in the saved-state bundle. After every
 * change, updateSummary rebuilds the summaries that depend on the recipe and the sessions.
 */
package com.norbero.videshorts.screen.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.ConfigurationCompat
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.lifecycleScope
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.norbero.videshorts.BuildConfig
import com.norbero.videshorts.R
import com.norbero.videshorts.data.Preferences
import com.norbero.videshorts.extension.toast
import com.norbero.videshorts.montage.Genre
import com.norbero.videshorts.montage.MontagePlanStore
import com.norbero.videshorts.montage.MontageRules
import com.norbero.videshorts.montage.Session
import com.norbero.videshorts.montage.Storyboard
import com.norbero.videshorts.recipe.Recipe
import com.norbero.videshorts.recipe.RecipeCatalog
import com.norbero.videshorts.recipe.RecipeRepository
import com.norbero.videshorts.recipe.label
import com.norbero.videshorts.screen.StoryboardDialog
import com.norbero.videshorts.screen.StoryboardWords
import com.norbero.videshorts.screen.RecutDialog
import com.norbero.videshorts.screen.recutStatsText
import com.norbero.videshorts.screen.withProgress
import com.norbero.videshorts.screen.main.MainActivity
import com.norbero.videshorts.service.AppUpdater
import com.norbero.videshorts.service.BenchWorker
import com.norbero.videshorts.service.CleanWorker
import com.norbero.videshorts.service.SessionRecutter
import com.norbero.videshorts.service.TrackImporter
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Hilt injects the fields through the generated base class while the fragment is attached, so they
 * are ready before onCreate and onCreatePreferences use them.
 */
@AndroidEntryPoint(PreferenceFragmentCompat::class)
class SettingsFragment : Hilt_SettingsFragment() {

    @Inject lateinit var preferences: Preferences
    /**
     * Holds the saved projects: sessions() lists them and load(dirname) reads one plan, or gives
     * null when the plan is missing.
     */
    @Inject lateinit var planStore: MontagePlanStore
    @Inject lateinit var recutter: SessionRecutter
    @Inject lateinit var recipes: RecipeRepository
    @Inject lateinit var importer: TrackImporter
    @Inject lateinit var catalog: RecipeCatalog
    @Inject lateinit var updater: AppUpdater

    /**
     * Bound in onCreatePreferences from the settings XML; touching these before that throws
     * because they are lateinit.
     */
    private lateinit var recipe: ListPreference
    private lateinit var newSession: Preference
    private lateinit var projects: Preference
    private lateinit var importTrack: Preference
    private lateinit var checkUpdate: Preference
    private lateinit var deleteRecipe: Preference

    /**
     * The release the user wants while they grant install permission in system settings; cleared
     * once allowInstall consumes it or the user cancels.
     */
    private var pendingRelease: AppUpdater.Release? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // PreferenceFragmentCompat calls onCreatePreferences inside super.onCreate, so the values
        // restored below are set after the intent handling there has run.
        super.onCreate(savedInstanceState)
        // Повреждённое сохранённое состояние просто отбрасываем.
        pendingRelease = savedInstanceState?.getString(STATE_UPDATE)?.let {
            // If decoding fails, nothing is pending, and the permission callback then returns
            // without downloading.
            runCatching { Json.decodeFromString(AppUpdater.Release.serializer(), it) }.getOrNull()
        }
        // A recut or share still waiting for the picker outlives the activity's recreation.
        if (savedInstanceState != null) {
            // A missing key gives null, which makes the next picked track an ordinary import.
            recutDirname = savedInstanceState.getString(STATE_RECUT)
            recutFromPreview = savedInstanceState.getBoolean(STATE_RECUT_FROM_PREVIEW)
            fromShare = savedInstanceState.getBoolean(STATE_FROM_SHARE)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        pendingRelease?.let {
            outState.putString(STATE_UPDATE, Json.encodeToString(AppUpdater.Release.serializer(), it))
        }
        // A null dirname is stored as null and reads back as null in onCreate.
        outState.putString(STATE_RECUT, recutDirname)
        outState.putBoolean(STATE_RECUT_FROM_PREVIEW, recutFromPreview)
        outState.putBoolean(STATE_FROM_SHARE, fromShare)
    }

    // Проект, который перенарезается после выбора дорожки; null — обычный импорт.
    private var recutDirname: String? = null

    // Перенарезку запросил другой экран через intent — по завершении вернуться туда.
    private var recutFromPreview = false

    // Дорожка пришла через «Поделиться»: после импорта экран закрывается.
    private var fromShare = false

    /**
     * The result code is ignored; permission is checked again with canInstall after returning from
     * settings. The release is cleared first so a later return from settings cannot start the same
     * download twice.
     */
    private val allowInstall = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val release = pendingRelease ?: return@registerForActivityResult
        pendingRelease = null
        if (updater.canInstall()) downloadUpdate(release)
        else requireContext().toast(getString(R.string.settings_install_denied))
    }

    /**
     * OpenDocument hands back null when the user cancels the picker.
     */
    private val pickTrack = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) {
            // A recut requested by another screen ends by finishing the activity so control goes
            // back there; otherwise the recut target is dropped so the next pick is a plain
            // import.
            if (recutFromPreview) requireActivity().finish() else recutDirname = null
            return@registerForActivityResult
        }
        importTrack(uri)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings)

        // The !! makes a key missing from R.xml.settings fail at once, not later.
        recipe = preferenceManager.findPreference("recipe_id")!!
        newSession = preferenceManager.findPreference("new_session")!!
        projects = preferenceManager.findPreference("projects")!!
        importTrack = preferenceManager.findPreference("import_track")!!
        deleteRecipe = preferenceManager.findPreference("delete_recipe")!!

        // Filled before the change listener is attached so entries and value exist when the first
        // summary is built.
        fillRecipes()
        recipe.setOnPreferenceChangeListener { _, value ->
            val selected = value.toString()
            // Re-picking the current recipe is accepted as is, with no new series.
            if (selected == recipe.value) return@setOnPreferenceChangeListener true
            switchRecipe(selected) { recipe.value = selected }
            // Returning false stops the ListPreference from storing the value itself; switchRecipe
            // sets it after preferences.startSeries has run. For example, with "a" current,
            // picking "b" starts a series for "b", then shows "b" and refreshes the summaries.
            false
        }
        newSession.setOnPreferenceClickListener {
            // An empty dirname means no current session; sessionShots then reports 0 and the
            // summary shows no series.
            preferences.sessionDirname = ""
            updateSummary(recipe.value)
            true
        }

        preferenceManager.findPreference<Preference>("draft_session")?.setOnPreferenceClickListener {
            val draft = recipes.draft()
            if (draft == null) {
                requireContext().toast(getString(R.string.draft_missing))
            } else {
                // fresh = true starts a new series even when the draft is already the stored
                // recipe.
                switchRecipe(draft.id, fresh = true) { recipe.value = draft.id }
                requireContext().toast(getString(R.string.draft_started))
            }
            true
        }
        projects.setOnPreferenceClickListener {
            showProjects()
            true
        }
        importTrack.setOnPreferenceClickListener {
            pickTrack.launch(TrackImporter.PICK_MIME_TYPES)
            true
        }
        preferenceManager.findPreference<Preference>("catalog")?.setOnPreferenceClickListener {
            // The first callback refills the recipe list after the catalog changes; the second
            // selects the recipe with that id.
            CatalogDialog(requireContext(), lifecycleScope, catalog).show(
                { fillRecipes() },
                { id -> switchRecipe(id) { recipe.value = id } },
            )
            true
        }
        preferenceManager.findPreference<Preference>("storyboard")?.setOnPreferenceClickListener {
            // An id the repository no longer knows falls back to the default recipe.
            val current = recipes.byId(recipe.value) ?: recipes.default()
            StoryboardDialog.show(requireContext(), current, MontageRules.resolve(current.shots))
            true
        }
        deleteRecipe.setOnPreferenceClickListener {
            // With no matching recipe the click is consumed and no dialog is shown.
            val current = recipes.byId(recipe.value) ?: return@setOnPreferenceClickListener true
            // Shadows the projects preference field; it holds only the sessions built with this
            // recipe, and its size feeds the plural as both quantity and argument.
            val projects = planStore.sessions().filter { it.plan.recipeId == current.id }
            // Вместе с рецептом удаляются и его проекты; выбор переходит на рецепт по умолчанию.
            AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.settings_delete_recipe_title, current.name))
                .setMessage(
                    if (projects.isEmpty()) getString(R.string.settings_delete_recipe_message)
                    else resources.getQuantityString(
                        R.plurals.settings_delete_recipe_message_projects, projects.size, projects.size,
                    ),
                )
                .setNegativeButton(R.string.settings_cancel, null)
                .setPositiveButton(R.string.settings_delete) { _, _ ->
                    projects.forEach { CleanWorker.delete(requireContext(), it.dirname) }
                    // The recipe is deleted after its projects, and fillRecipes runs before
                    // recipe.value is set so the list no longer offers the deleted id.
                    recipes.deleteCustom(current)
                    preferences.sessionDirname = ""
                    val id = recipes.default().id
                    preferences.recipeId = id
                    fillRecipes()
                    recipe.value = id
                    updateSummary(id)
                }
                .show()
            true
        }
        preferenceManager.findPreference<ListPreference>("language")?.run {
            // Пустой тег — следовать языку системы.
            value = AppCompatDelegate.getApplicationLocales()[0]?.language.orEmpty()
            // Returning true lets the ListPreference store the tag; setApplicationLocales
            // recreates running activities to apply the language.
            setOnPreferenceChangeListener { _, tag ->
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag as String))
                true
            }
        }
        preferenceManager.findPreference<Preference>("version")?.summary = "1.0.251-53fd209 (251)"
        // Kept in a field because checkUpdate() writes the result of each check into its summary.
        checkUpdate = preferenceManager.findPreference("check_update")!!
        checkUpdate.isVisible = true
        checkUpdate.setOnPreferenceClickListener {
            checkUpdate()
            true
        }
        // Бенчмарк кодеров только в отладочной сборке.
        preferenceManager.findPreference<Preference>("encoder_bench")?.run {
            isVisible = BuildConfig.DEBUG
            setOnPreferenceClickListener {
                BenchWorker.start(requireContext())
                requireContext().toast(getString(R.string.bench_started))
                // The screen closes as soon as the worker is queued.
                requireActivity().finish()
                true
            }
        }

        preferenceManager.findPreference<SwitchPreferenceCompat>("hw_encoder")?.apply {
            // Local function whose receiver is this switch, so summary is the switch's own
            // summary: a stored failure reason is shown in place of the default text.
            fun refresh() {
                val reason = preferences.hwEncoderFailure
                summary = if (reason.isNotEmpty()) {
                    getString(R.string.settings_hw_encoder_failed, reason)
                } else {
                    getString(R.string.settings_hw_encoder_summary)
                }
            }

            refresh()
            setOnPreferenceChangeListener { _, newValue ->
                // Повторное включение сбрасывает сохранённую причину сбоя.
                if (newValue == true) preferences.hwEncoderFailure = ""
                refresh()
                true
            }
        }

        // Initial fill of every dependent summary for the selected recipe.
        updateSummary(recipe.value)

        // Запрос на перенарезку проекта от другого экрана; обрабатывается только при первом создании.
        if (savedInstanceState == null) {
            val dirname = requireActivity().intent?.getStringExtra("recut_dirname")
            if (dirname != null) {
                // The extra is removed so the picker is not launched again for the same intent.
                requireActivity().intent.removeExtra("recut_dirname")
                recutDirname = dirname
                // Marks the request as external, so cancelling, failing or choosing later finishes
                // the activity instead of staying here.
                recutFromPreview = true
                pickTrack.launch(TrackImporter.PICK_MIME_TYPES)
            }
        }

        // Дорожка, присланная через «Поделиться»; extra убирается, чтобы не импортировать её повторно.
        if (savedInstanceState == null) {
            val intent = requireActivity().intent
            val shared = intent?.getParcelableExtra<Uri>("shared_track")
            if (shared != null) {
                intent.removeExtra("shared_track")
                // With fromShare set, a failed or postponed import closes the screen and a
                // successful plain import opens MainActivity.
                fromShare = true
                importTrack(shared)
            }
        }
        // Debug builds only; not tied to savedInstanceState, but removing the extra makes the
        // import happen once per intent.
        if (BuildConfig.DEBUG) requireActivity().intent?.getStringExtra("import_uri")?.let {
            requireActivity().intent.removeExtra("import_uri")
            importTrack(Uri.parse(it))
        }
    }

    private fun fillRecipes() {
        val all = recipes.recipes
        // Entries and entryValues come from the same list in the same order, so each label matches
        // its id by position.
        recipe.entries = all.map { it.label(requireContext()) }.toTypedArray()
        recipe.entryValues = all.map { it.id }.toTypedArray()
        // Сохранённый id мог принадлежать удалённому рецепту — тогда выбирается рецепт по умолчанию.
        recipe.value = recipes.byId(preferences.recipeId)?.id ?: recipes.default().id
    }

    private fun showProjects() {
        val context = requireContext()
        // The list is read once, and the dialog index maps back into this same list.
        val all = planStore.sessions()
        if (all.isEmpty()) {
            context.toast(getString(R.string.settings_no_projects))
            return
        }
        val current = preferences.sessionDirname
        val labels = all.map {
            val label = it.label()
            // The current session is wrapped in the current-project mark string.
            if (it.dirname == current) getString(R.string.settings_project_current_mark, label) else label
        }.toTypedArray()
        AlertDialog.Builder(context)
            .setTitle(R.string.settings_projects)
            .setItems(labels) { _, which -> showProjectActions(all[which]) }
            .setNegativeButton(R.string.settings_cancel, null)
            .show()
    }

    private fun showProjectActions(session: Session) {
        val labels = arrayOf(
            getString(R.string.settings_project_open),
            getString(R.string.settings_project_recut),
            getString(R.string.settings_delete),
        )
        AlertDialog.Builder(requireContext())
            .setTitle(session.label())
            .setItems(labels) { _, which ->
                when (which) {
                    // Indexes follow the labels array: 0 open, 1 recut, anything else delete.
                    0 -> openProject(session)
                    1 -> chooseRecipeForRecut(session)
                    else -> confirmDeleteProject(session)
                }
            }
            .setNegativeButton(R.string.settings_cancel, null)
            .show()
    }

    // Целевой рецепт выбирается из списка, либо новый создаётся из выбранной дорожки.
    private fun chooseRecipeForRecut(session: Session) {
        // onOwnTrack recuts with a recipe built from a newly picked track. recutDirname tells
        // onImported which project to recut.
        RecutDialog.show(
            context = requireContext(),
            title = getString(R.string.settings_recut_for),
            recipes = recipes.recutTargets,
            currentId = session.plan.recipeId,
            onOwnTrack = {
                recutDirname = session.dirname
                pickTrack.launch(TrackImporter.PICK_MIME_TYPES)
            },
            onRecipe = { target -> recut(session.dirname, target) },
        )
    }

    private fun recut(dirname: String, target: Recipe) {
        val context = requireContext()
        // The caller flag is captured and both fields are cleared before launching, so a later
        // pick is not mistaken for this recut while it runs.
        val fromPreview = recutFromPreview
        recutDirname = null
        recutFromPreview = false

        lifecycleScope.launch {
            // withProgress shows the progress dialog and the failure text, and gives null when the
            // recut fails.
            val result = context.withProgress(
                getString(R.string.settings_recut_progress_title),
                getString(R.string.settings_recut_progress, target.name),
                getString(R.string.settings_recut_failed),
            ) { recutter.recut(dirname, target) }
            if (result == null) {
                // A failed external recut still finishes the activity so the calling screen
                // regains control.
                if (fromPreview) requireActivity().finish()
                return@launch
            }
            context.toast(getString(R.string.settings_recut_done, target.name, context.recutStatsText(result.stats)))

            if (fromPreview) {
                // Вызвавшему экрану возвращается папка нового проекта.
                requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("dirname", result.dirname))
                requireActivity().finish()
                return@launch
            }

            // A recut started here selects the target recipe and refreshes the summaries without
            // closing the screen.
            recipe.value = target.id
            updateSummary(target.id)
        }
    }

    private fun checkUpdate() {
        val context = requireContext()
        lifecycleScope.launch {
            val release = context.withProgress(
                getString(R.string.settings_update_title),
                getString(R.string.settings_update_checking),
                getString(R.string.settings_update_check_failed),
                onError = { checkUpdate.summary = getString(R.string.settings_update_check_failed_summary, it.message) },
            ) { updater.check() } ?: return@launch
            val described = updater.describe(release)
            // isNewer picks the summary, dialog title, message and button; an equal or older
            // release is offered as a reinstall.
            checkUpdate.summary = if (release.isNewer)
                getString(R.string.settings_update_available_summary, described)
            else
                getString(R.string.settings_update_latest_summary, release.versionName)
            AlertDialog.Builder(context)
                .setTitle(if (release.isNewer) R.string.settings_update_available else R.string.settings_update_none)
                .setMessage(
                    if (release.isNewer)
                        getString(R.string.settings_update_message, "1.0.251-53fd209", described)
                    else
                        getString(R.string.settings_update_message_same, "1.0.251-53fd209", described),
                )
                .setNegativeButton(R.string.settings_close, null)
                .setPositiveButton(
                    if (release.isNewer) R.string.settings_update_download else R.string.settings_update_reinstall,
                ) { _, _ -> startUpdate(release) }
                .show()
        }
    }

    /** Скачать и поставить [release]; без разрешения на установку сначала отправляет в системные настройки. */
    private fun startUpdate(release: AppUpdater.Release) {
        // With permission already granted the download starts at once, and the early return skips
        // the permission dialog.
        if (updater.canInstall()) return downloadUpdate(release)
        // Stored so allowInstall can resume with this release after the user comes back from
        // system settings.
        pendingRelease = release
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.settings_allow_install_title)
            .setMessage(R.string.settings_allow_install_message)
            .setNegativeButton(R.string.settings_cancel) { _, _ -> pendingRelease = null }
            .setPositiveButton(R.string.settings_open_settings) { _, _ -> allowInstall.launch(updater.allowInstallIntent()) }
            .show()
    }

    private fun downloadUpdate(release: AppUpdater.Release) {
        val context = requireContext()
        lifecycleScope.launch {
            val downloading = getString(R.string.settings_downloading)
            // The step callback rewrites the progress message for each report: 42 shows the
            // percent string with 42, and -1 shows the plain downloading text.
            val apk = context.withProgress(
                release.versionName.ifBlank { getString(R.string.settings_update_title) },
                downloading,
                getString(R.string.settings_update_failed),
            ) { step ->
                updater.download(release) {
                    // Отрицательный процент — размер неизвестен.
                    step(if (it < 0) downloading else getString(R.string.settings_downloading_percent, it))
                }
            } ?: return@launch
            // The downloaded file is handed to the system installer through the intent built by
            // the updater.
            startActivity(updater.installIntent(apk))
        }
    }

    private fun openProject(session: Session) {
        // Рецепт проекта мог быть удалён — тогда открыть проект нельзя.
        val id = session.plan.recipeId
        // A project whose recipe is gone is refused, since its summary and label would have no
        // recipe to show.
        if (recipes.byId(id) == null) {
            requireContext().toast(getString(R.string.settings_project_recipe_deleted))
            return
        }
        // Both the recipe and the session are switched without preferences.startSeries, so the
        // existing project continues.
        preferences.recipeId = id
        preferences.sessionDirname = session.dirname
        recipe.value = id
        updateSummary(id)
    }

    private fun confirmDeleteProject(session: Session) {
        val context = requireContext()
        AlertDialog.Builder(context)
            .setTitle(R.string.settings_delete_project_title)
            .setMessage(getString(R.string.settings_delete_project_message, session.label()))
            .setNegativeButton(R.string.settings_cancel, null)
            .setPositiveButton(R.string.settings_delete) { _, _ ->
                if (preferences.sessionDirname == session.dirname) preferences.sessionDirname = ""
                CleanWorker.delete(context, session.dirname)
                // Удаляемый проект явно исключается из сводки.
                updateSummary(recipe.value, deleting = session.dirname)
            }
            .show()
    }

    private fun updateSummary(recipeId: String, deleting: String? = null) {
        // Unknown ids fall back to the default recipe, matching what fillRecipes selects.
        val current = recipes.byId(recipeId) ?: recipes.default()
        recipe.summary = if (current.openEnded) {
            // Open-ended recipes show the first shot's length in seconds, for example 2500 ms as
            // 2.5; fixed recipes show the total montage length, with a plural chosen by shot
            // count.
            getString(R.string.settings_recipe_open_summary, current.name, current.shots.size, current.shots.first().durationMs / 1000.0)
        } else {
            resources.getQuantityString(
                R.plurals.settings_recipe_fixed_summary, current.shots.size,
                current.name, current.shots.size, current.montageDurationMs / 1000.0,
            )
        }

        preferenceManager.findPreference<Preference>("storyboard")?.summary =
            getString(R.string.settings_storyboard_summary, current.name, Storyboard.summary(current, StoryboardWords(requireContext())))

        // Counts shots in the current session's plan: 0 gives the no-series text, otherwise a
        // plural.
        val shots = sessionShots()
        newSession.summary = if (shots > 0)
            resources.getQuantityString(R.plurals.settings_new_session_summary, shots, shots)
        else
            getString(R.string.settings_no_series)

        val all = planStore.sessions().filter { it.dirname != deleting }
        val active = all.firstOrNull { it.dirname == preferences.sessionDirname }
        // Empty list first, then the active project with the total, else the total alone.
        projects.summary = when {
            all.isEmpty() -> getString(R.string.settings_projects_empty)
            active != null -> getString(R.string.settings_projects_current, active.label(), all.size)
            else -> getString(R.string.settings_projects_total, all.size)
        }

        // Only custom recipes can be deleted, so the option is hidden for the rest.
        deleteRecipe.isVisible = recipes.isCustom(current)
        deleteRecipe.summary = current.name
    }

    /** Новая серия начинается при смене рецепта или когда [fresh]. */
    private fun switchRecipe(id: String, fresh: Boolean = false, apply: () -> Unit) {
        // The recipe change is applied after the new series starts, so preferences already hold
        // the series when apply runs. With id equal to the stored recipe and fresh false, only
        // apply and the summary update run.
        if (fresh || id != preferences.recipeId) preferences.startSeries(id)
        apply()
        updateSummary(id)
    }

    /** Число кадров в плане текущей сессии. */
    private fun sessionShots(): Int {
        // A blank dirname or a plan that fails to load both count as 0 shots.
        val dirname = preferences.sessionDirname
        if (dirname.isBlank()) return 0
        return planStore.load(dirname)?.shots?.size ?: 0
    }

    private fun Session.label(): String {
        // Uses the first locale of the current configuration, falling back to the JVM default when
        // that list is empty.
        val locale = ConfigurationCompat.getLocales(resources.configuration)[0] ?: Locale.getDefault()
        val date = SimpleDateFormat("d MMM HH:mm", locale).format(Date(createdMs))
        // Projects of a deleted recipe still get a label with the deleted-recipe text as their
        // name.
        val name = recipes.byId(plan.recipeId)?.name ?: getString(R.string.settings_recipe_deleted)
        return resources.getQuantityString(R.plurals.settings_project_label, plan.shots.size, date, name, plan.shots.size)
    }

    private fun importTrack(uri: Uri) {
        val context = requireContext()
        lifecycleScope.launch {
            // The genre used last is passed to the importer as the starting genre.
            val genre = Genre.byName(preferences.lastGenre)
            val imported = context.withProgress(
                getString(R.string.settings_analyze_title),
                getString(R.string.settings_analyze_opening),
                getString(R.string.settings_analyze_failed),
            ) { step -> importer.import(uri, genre = genre) { step(it) } }
            if (imported == null) {
                // Failure ends an external request by finishing; an ordinary import only drops any
                // pending recut target.
                if (recutFromPreview || fromShare) requireActivity().finish()
                else recutDirname = null
                return@launch
            }
            onImported(imported)
        }
    }

    /** Показывает рецепт, собранный из дорожки, и применяет его или перенарезает им проект. */
    private fun onImported(result: TrackImporter.Result) {
        // Refilled first so the recipe built from the track appears in the list; the recut target
        // is read once here and used by the dialog callbacks.
        fillRecipes()
        val target = recutDirname
        RecipeReadyDialog(requireContext(), layoutInflater, lifecycleScope, importer).show(
            first = result,
            recut = target != null,
            lastGenre = Genre.byName(preferences.lastGenre),
            onChoose = { recipe, genre ->
                if (genre != null) preferences.lastGenre = genre.name
                fillRecipes()
                if (target != null) {
                    // The recut path also clears the recut fields and handles finishing for
                    // external requests.
                    recut(target, recipe)
                } else {
                    // The lambda parameter recipe shadows the field, so this.recipe is needed to
                    // reach the ListPreference.
                    switchRecipe(recipe.id) { this.recipe.value = recipe.id }
                }
                // После импорта через «Поделиться» открывается главный экран.
                if (fromShare && target == null) {
                    // CLEAR_TOP brings an existing MainActivity to the front and removes the
                    // activities above it.
                    startActivity(Intent(requireContext(), MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    requireActivity().finish()
                }
            },
            onLater = {
                if (recutFromPreview || fromShare) requireActivity().finish() else recutDirname = null
            },
        )
    }

    companion object {
        /**
         * Keys of the saved-state bundle written in onSaveInstanceState and read in onCreate.
         */
        private const val STATE_UPDATE = "pending_release"
        private const val STATE_RECUT = "recut_dirname"
        private const val STATE_RECUT_FROM_PREVIEW = "recut_from_preview"
        private const val STATE_FROM_SHARE = "from_share"
    }
}
