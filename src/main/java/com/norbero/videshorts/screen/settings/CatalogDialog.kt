/*
 * Fetches the recipe catalog behind a progress dialog, lists every entry with its install state,
 * and opens a per-entry dialog whose buttons download, update, re-download or select that recipe.
 * show stores both callbacks in fields before anything else runs; showEntry and install are only
 * reached from the dialogs show creates, and they read those fields. install reports success
 * through onInstalled and, only when select is true, through onSelect with the installed id. All
 * fetching and installing runs as coroutines on the supplied scope.
 */
package com.norbero.videshorts.screen.settings

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.norbero.videshorts.R
import com.norbero.videshorts.extension.lang
import com.norbero.videshorts.extension.toast
import com.norbero.videshorts.recipe.RecipeCatalog
import com.norbero.videshorts.screen.withProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Lists the recipe catalog and downloads/updates recipes from it. */
class CatalogDialog(
    private val context: Context,
    private val scope: CoroutineScope,
    private val catalog: RecipeCatalog,
) {

    /**
     * Set on each show call; the dialogs opened afterwards use the latest pair, and reading either
     * field before show runs would throw.
     */
    private lateinit var onInstalled: () -> Unit
    private lateinit var onSelect: (String) -> Unit

    fun show(onInstalled: () -> Unit, onSelect: (String) -> Unit) {
        this.onInstalled = onInstalled
        this.onSelect = onSelect
        scope.launch {
            // A null result from withProgress ends the coroutine here, so no list dialog is
            // opened.
            val index = context.withProgress(
                context.getString(R.string.settings_catalog),
                context.getString(R.string.settings_catalog_loading),
                context.getString(R.string.settings_catalog_failed),
            ) { catalog.fetch() } ?: return@launch
            if (index.recipes.isEmpty()) {
                context.toast(context.getString(R.string.settings_catalog_empty))
                return@launch
            }
            val entries = index.recipes
            // Each item is the localized name, a newline, then the description; INSTALLED and
            // UPDATE wrap the description in their format string, while NEW leaves it bare.
            val items = entries.map { entry ->
                var line = entry.describe(context)
                when (catalog.state(entry)) {
                    RecipeCatalog.State.INSTALLED ->
                        line = context.getString(R.string.settings_catalog_installed, line)
                    RecipeCatalog.State.UPDATE ->
                        line = context.getString(R.string.settings_catalog_has_update, line)
                    RecipeCatalog.State.NEW -> Unit
                }
                "${entry.name(context.lang())}\n$line"
            }.toTypedArray()
            // A non-null updated value is formatted into the dated title; otherwise the plain
            // catalog title is used.
            val title = index.updated?.let {
                context.getString(R.string.settings_catalog_title_dated, it)
            } ?: context.getString(R.string.settings_catalog)
            AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items) { _, which -> showEntry(entries[which]) }
                .setNegativeButton(R.string.settings_close, null)
                .show()
        }
    }

    private fun showEntry(entry: RecipeCatalog.Entry) {
        val body = buildString {
            append(entry.describe(context))
            entry.about(context.lang())?.let { append("\n\n").append(it) }
            entry.source?.let { append("\n\n").append(context.getString(R.string.settings_catalog_track, it)) }
        }
        val builder = AlertDialog.Builder(context)
            .setTitle(entry.name(context.lang()))
            .setMessage(body)
            .setNegativeButton(R.string.settings_cancel, null)
        // The state is read again here, so it reflects installs made after the list was built.
        when (catalog.state(entry)) {
            // Only a first download passes select = true, so the new recipe becomes the selection
            // at once; updates and re-downloads leave the selection to the user.
            RecipeCatalog.State.NEW ->
                builder.setPositiveButton(R.string.settings_catalog_download) { _, _ -> install(entry, select = true) }
            RecipeCatalog.State.UPDATE ->
                builder
                    .setPositiveButton(R.string.settings_catalog_update) { _, _ -> install(entry, select = false) }
                    .setNeutralButton(R.string.settings_catalog_select_as_is) { _, _ -> onSelect(entry.id) }
            RecipeCatalog.State.INSTALLED ->
                builder
                    .setPositiveButton(R.string.settings_select) { _, _ -> onSelect(entry.id) }
                    .setNeutralButton(R.string.settings_catalog_redownload) { _, _ -> install(entry, select = false) }
        }
        builder.show()
    }

    private fun install(entry: RecipeCatalog.Entry, select: Boolean) {
        scope.launch {
            // The step callback given by withProgress is passed on to catalog.install so it can
            // report download progress.
            val installed = context.withProgress(
                context.getString(R.string.settings_quoted, entry.name(context.lang())),
                context.getString(R.string.settings_downloading),
                context.getString(R.string.settings_catalog_download_failed),
            ) { step -> catalog.install(entry) { step(it) } } ?: return@launch
            // onInstalled runs before onSelect, so the caller learns of the new recipe before it
            // is selected.
            onInstalled()
            if (select) {
                onSelect(installed.id)
            }
            context.toast(context.getString(R.string.settings_catalog_done, installed.name))
        }
    }
}
