package com.norbero.videshorts.screen

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.norbero.videshorts.montage.StripCell

/**
 * The strip's drag and swipe handling. Long-press a shot and the card lifts (scales,
 * fades); hovering another card reshuffles it under the finger, unless [dropOrder] gives
 * no order for that card, in which case the card simply doesn't shuffle. On release a drag
 * commits through [onMove], a press that never moved fires [onTap], and anything else
 * snaps back to the model, so the card can never drift out of its cell. Swiping a shot
 * away fires [onSwipe].
 */
class StripTouchCallback(
    private val adapter: StripAdapter,
    private val enabled: () -> Boolean,
    private val canSwipe: (order: Int) -> Boolean,
    private val dropOrder: (target: StripCell) -> Int?,
    private val onMove: (order: Int, to: Int) -> Unit,
    private val onTap: (order: Int) -> Unit,
    private val onSwipe: (order: Int) -> Unit,
) : ItemTouchHelper.Callback() {

    /**
     * First shot order of the current drag; later moves never overwrite it. Cleared in clearView.
     */
    private var dragFrom: Int? = null
    private var dragTo: Int? = null
    /**
     * Shot under the finger when the drag began. It fires onTap only if no onMove followed.
     */
    private var pressed: Int? = null
    private var moved = false

    /**
     * Only shot cells have an order; every other kind, or a position with no cell, yields null.
     */
    private fun orderAt(holder: RecyclerView.ViewHolder): Int? =
        adapter.cellAt(holder.bindingAdapterPosition)
            ?.takeIf { it.kind == StripCell.Kind.SHOT }?.order

    private fun targetOrderAt(holder: RecyclerView.ViewHolder): Int? {
        val cell = adapter.cellAt(holder.bindingAdapterPosition) ?: return null
        return dropOrder(cell)
    }

    override fun isLongPressDragEnabled(): Boolean = true

    // A swipe commits past 35% of the card, or on a fling at half the default escape
    // velocity; a gentler drag settles back.
    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = 0.35f
    override fun getSwipeEscapeVelocity(defaultValue: Float): Float = defaultValue * 0.5f

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
    ): Int {
        // Cells without a shot order get no flags, so they can be neither dragged nor swiped.
        val order = orderAt(viewHolder) ?: return 0
        if (!enabled()) return 0
        // Shots drag along the strip; the model decides which of them may be swiped up.
        return makeMovementFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
            if (canSwipe(order)) ItemTouchHelper.UP else 0)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            pressed = viewHolder?.let { orderAt(it) }
            moved = false
            // Grab feedback: the cell lifts and fades (restored on clearView).
            viewHolder?.itemView?.animate()
                ?.scaleX(1.1f)?.scaleY(1.1f)?.alpha(0.8f)?.setDuration(120)?.start()
        }
    }

    /**
     * A card that dropOrder gives no order for is never offered as a drop target, so it never
     * reshuffles.
     */
    override fun canDropOver(
        recyclerView: RecyclerView,
        current: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean = targetOrderAt(target) != null

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean {
        val to = targetOrderAt(target) ?: return false
        moved = true
        // Only the first move records the source. After notifyItemMoved the holder's position no
        // longer matches the unchanged model, so a later lookup would name another cell.
        if (dragFrom == null) dragFrom = orderAt(viewHolder)
        dragTo = to
        // Visual-only reshuffle: the model is updated once the drag is released.
        adapter.notifyItemMoved(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.itemView.animate().cancel()
        viewHolder.itemView.scaleX = 1f; viewHolder.itemView.scaleY = 1f; viewHolder.itemView.alpha = 1f
        // Snapshot and reset before posting, so a new drag starts clean even if the posted block
        // has not run yet.
        val from = dragFrom; val to = dragTo; val tap = pressed.takeIf { !moved }
        pressed = null; dragFrom = null; dragTo = null
        // Commit (or snap back) once this callback returns: the model mutates the cells,
        // and the view must be reconciled only after the drag bookkeeping settles.
        recyclerView.post {
            when {
                // A drag that returns to its own slot has from == to and moved set, so it snaps
                // back rather than tapping.
                from != null && to != null && from != to -> onMove(from, to)
                tap != null -> onTap(tap) // a press that never moved
                else -> adapter.notifyDataSetChanged() // snap back to the model
            }
        }
    }

    // A swiped shot goes to the model's onSwipe; anything else snaps back.
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val order = orderAt(viewHolder)
        // Deferred like clearView's commit, so the model changes only after ItemTouchHelper
        // finishes with the holder.
        viewHolder.itemView.post {
            if (order != null) onSwipe(order) else adapter.notifyDataSetChanged()
        }
    }
}
