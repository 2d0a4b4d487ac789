package com.norbero.videshorts.screen.preview

/**
 * Saves the plan, including its narrations, to the plan store.
 */
internal class NarrationSaver(private val model: PreviewViewModel) {
    suspend fun save() {
        // Writes the whole current plan, not only narrations, under dirname.
        model.planStore.save(model.dirname, model.plan)
    }
}
