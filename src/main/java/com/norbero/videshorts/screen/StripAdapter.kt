/*
 * Turns a list of StripCell values into timeline cells, each as wide as its slot count times
 * slotPx. A full bind sets the width, click handlers, badges, transition bar and thumbnail. The
 * FRAME_PAYLOAD path only redraws the border and the inspection marker, so setPlaying can follow
 * playback without reloading images. Shot thumbnails load through Coil under a key built from file
 * path, modification time, length and frame offset. When a double-click callback is set, a tap
 * waits out the double-tap timeout, and recycling cancels any waiting tap and image request.
 */
package com.norbero.videshorts.screen

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import coil.request.videoFrameMillis
import coil.util.CoilUtils
import com.norbero.videshorts.R
import com.norbero.videshorts.databinding.ItemStripCellBinding
import com.norbero.videshorts.extension.dip
import com.norbero.videshorts.montage.FfmpegCommands
import com.norbero.videshorts.montage.StripCell
import com.norbero.videshorts.recipe.TransitionType
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerColorDrawable
import com.google.android.material.color.MaterialColors
import java.io.File

/** Strip della timeline: celle larghe N slot per scatti, prossimo scatto e vuoti. */
class StripAdapter : RecyclerView.Adapter<StripAdapter.CellHolder>() {

    /**
     * Assigning a new list does not notify the RecyclerView; the caller must trigger a refresh
     * itself.
     */
    var cells: List<StripCell> = emptyList()
    /**
     * Read only in bindFrame; cells with order 0 never match it.
     */
    var highlightedOrder: Int? = null
    /** Ordine di timeline in modifica: bordo colore REC. */
    var editOrder: Int? = null
    /**
     * Drives the visibility of the vInspect marker in bindFrame.
     */
    var inspectedOrder: Int? = null
    /** Ordine in riproduzione ora: bordo terziario sotto REC/highlight, aggiornato a frame. */
    var playingOrder: Int? = null
        /**
         * Only setPlaying writes this, so both the old and the new playing cell always get
         * refreshed.
         */
        private set
    var onCellClick: ((StripCell) -> Unit)? = null
    /** Se impostato, il singolo tap viene ritardato per vedere se arriva un secondo tap. */
    var onCellDoubleClick: ((StripCell) -> Unit)? = null
    /**
     * Read once, when the adapter is created.
     */
    private val doubleTapMs = ViewConfiguration.getDoubleTapTimeout().toLong()
    var onCellLongClick: ((StripCell) -> Unit)? = null

    /**
     * Zero means not yet resolved; the first onCreateViewHolder fills it from R.dimen.slot_size,
     * and a nonzero value set earlier is kept.
     */
    var slotPx = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
        if (slotPx == 0) {
            slotPx = parent.context.resources.getDimensionPixelSize(R.dimen.slot_size)
        }
        val binding = ItemStripCellBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return CellHolder(binding)
    }

    override fun onBindViewHolder(holder: CellHolder, position: Int) {
        holder.bind(cells[position])
    }

    override fun onBindViewHolder(holder: CellHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full bind; any payload, and FRAME_PAYLOAD is the only one
        // sent here, gets the frame-only update.
        if (payloads.isEmpty()) holder.bind(cells[position])
        else holder.bindFrame(cells[position])
    }

    /** Segna l'ordine riprodotto senza ribindare tutte le immagini della strip. */
    fun setPlaying(order: Int?) {
        // Returning early skips useless notifications when playback stays on the same shot.
        if (order == playingOrder) return
        // Both the old and the new order are refreshed: for example, moving from 3 to 5 redraws
        // cell 3 without its border and cell 5 with it; a null entry matches no cell.
        val changed = listOf(playingOrder, order)
        playingOrder = order
        changed.forEach { shotOrder ->
            val position = cells.indexOfFirst {
                // Only SHOT cells are looked up, which matches the SHOT condition of isPlaying in
                // bindFrame.
                it.order == shotOrder && it.kind == StripCell.Kind.SHOT
            }
            if (position >= 0) notifyItemChanged(position, FRAME_PAYLOAD)
        }
    }

    /**
     * Cancels any waiting tap and the thumbnail request before the view is reused.
     */
    override fun onViewRecycled(holder: CellHolder) = holder.unbind()

    override fun getItemCount(): Int = cells.size

    /**
     * Returns null when the position is outside the list.
     */
    fun cellAt(position: Int): StripCell? = cells.getOrNull(position)

    inner class CellHolder(
        private val binding: ItemStripCellBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        // Time of the first tap, compared against doubleTapMs when a second tap arrives.
        private var lastClickAt = 0L
        private var pendingClick: Runnable? = null

        fun bind(cell: StripCell) {
            val root = binding.root
            // la larghezza cambia con gli slot
            root.layoutParams.width = cell.slots * slotPx
            // Assigning the layout params back makes the view lay out again with the new width,
            // e.g. 3 slots at 48 px gives 144 px.
            root.layoutParams = root.layoutParams
            // Cells with order 0 keep a listener, but their taps do nothing.
            root.setOnClickListener { if (cell.order > 0) onClick(cell) }
            root.setOnLongClickListener(if (onCellLongClick != null) View.OnLongClickListener {
                // Returning false for non-SHOT cells leaves the long press unconsumed.
                if (cell.kind == StripCell.Kind.SHOT) { onCellLongClick?.invoke(cell); true } else false
            } else null)

            // Runs the frame update too, so a full bind also refreshes the border state.
            bindFrame(cell)
            binding.ivThumb.alpha =
                if (cell.kind == StripCell.Kind.EMPTY) 0.35f else 1f
            binding.tvNum.alpha =
                if (cell.kind == StripCell.Kind.EMPTY) 0.5f else 1f
            binding.tvLock.isVisible = cell.locked
            binding.tvSound.isVisible = cell.soundOriginal > 0f
            binding.tvPad.isVisible = cell.padMs > 0
            if (cell.padMs > 0) {
                binding.tvPad.text = "❄" + FfmpegCommands.seconds(cell.padMs).dropLast(2)
            }
            bindTransition(cell)

            when (cell.kind) {
                StripCell.Kind.SHOT -> {
                    // A shot spanning two slots reads like "4 ×2"; a single-slot shot shows just
                    // its number.
                    binding.tvNum.text = if (cell.slots > 1) "${cell.order} ×${cell.slots}"
                    else cell.order.toString()
                    val file = cell.file
                    val image = binding.ivThumb
                    if (file != null) {
                        val loader = Coil.imageLoader(image.context)
                        val request = ImageRequest.Builder(image.context)
                            .videoFrameMillis(cell.frameMs)
                            // la chiave include il frame: lo stesso File con frame diverso
                            // non riusa l'immagine precedente
                            .memoryCacheKey(thumbCacheKey(file, cell.frameMs))
                            .placeholder(ShimmerColorDrawable(Color.WHITE).apply {
                                setShimmer(Shimmer.ColorHighlightBuilder().build())
                            })
                            .error(R.drawable.bg_thumb_empty)
                            .data(file)
                            .target(image)
                            .build()
                        loader.enqueue(request)
                    } else {
                        // Disposing cancels a request from an earlier bind, so a late result
                        // cannot overwrite this placeholder.
                        CoilUtils.dispose(image)
                        binding.ivThumb.setImageResource(R.drawable.bg_thumb_empty)
                    }
                }
                StripCell.Kind.NEXT -> {
                    binding.tvNum.text = cell.order.toString()
                    CoilUtils.dispose(binding.ivThumb)
                    binding.ivThumb.setImageResource(R.drawable.bg_thumb_next)
                }
                StripCell.Kind.EMPTY -> {
                    // An EMPTY cell with order 0 has neither a number nor an image.
                    binding.tvNum.text = if (cell.order > 0) cell.order.toString() else ""
                    CoilUtils.dispose(binding.ivThumb)
                    if (cell.order > 0) binding.ivThumb.setImageResource(R.drawable.bg_thumb_next)
                    else binding.ivThumb.setImageDrawable(null)
                }
            }
        }

        fun unbind() {
            // un tap in attesa non deve scattare dopo il riciclo della view
            pendingClick?.let(binding.root::removeCallbacks)
            pendingClick = null
            // Stops any image load still targeting this view.
            CoilUtils.dispose(binding.ivThumb)
        }

        /** Aggiorna solo bordo e indicatore d'ispezione, senza ricaricare l'immagine. */
        fun bindFrame(cell: StripCell) {
            val root = binding.root
            // The order != 0 guard stops cells with order 0 from matching even if a tracked order
            // is 0.
            val isEdit = cell.order != 0 && cell.order == editOrder
            val isHighlighted = cell.order != 0 && cell.order == highlightedOrder
            val isPlaying = cell.order != 0 &&
                cell.order == playingOrder && cell.kind == StripCell.Kind.SHOT
            binding.vInspect.isVisible =
                cell.order != 0 && cell.order == inspectedOrder
            // cornice solo per cella in modifica, evidenziata o in riproduzione
            binding.ivThumb.strokeWidth =
                if (isEdit || isHighlighted || isPlaying) root.context.dip(3).toFloat() else 0f
            // The colour order is edit (record colour), then highlight (primary), then tertiary;
            // when there is no border the width is 0, so the colour does not show.
            binding.ivThumb.strokeColor = ColorStateList.valueOf(when {
                isEdit -> ContextCompat.getColor(root.context, R.color.record)
                isHighlighted -> MaterialColors.getColor(root, com.google.android.material.R.attr.colorPrimary)
                else -> MaterialColors.getColor(root, com.google.android.material.R.attr.colorTertiary)
            })
        }

        /** Indicatore di transizione: largo in proporzione alla sua durata, nero per FADE_BLACK. */
        private fun bindTransition(cell: StripCell) {
            val view = binding.vTransition
            val transition = cell.transition
            // Checking durationMs > 0 also guards the division below.
            if (transition == null || cell.durationMs <= 0L) {
                view.isGone = true
                return
            }
            // Width is the transition's share of the cell: 2 slots × 48 px = 96 px, with a 500 ms
            // transition on a 2000 ms cell, gives 24 px, kept between 4 dp and the full cell
            // width.
            val width = (cell.slots * slotPx * transition.durationMs / cell.durationMs)
                .toInt()
                .coerceIn(view.context.dip(4), cell.slots * slotPx)
            view.updateLayoutParams { this.width = width }
            view.setBackgroundResource(
                if (transition.type == TransitionType.FADE_BLACK) R.drawable.bg_transition_black
                else R.drawable.bg_transition
            )
            view.isVisible = true
        }

        private fun onClick(cell: StripCell) {
            // With no double-click callback, the single tap fires right away without delay.
            val doubleClick = onCellDoubleClick ?: run { onCellClick?.invoke(cell); return }
            val now = System.currentTimeMillis()
            val previous = pendingClick
            // A tap counts as the second of a double tap only while a first tap is still waiting
            // and within the timeout.
            if (previous != null && now - lastClickAt <= doubleTapMs) {
                // secondo tap entro il timeout: annulla il singolo tap in attesa
                binding.root.removeCallbacks(previous)
                pendingClick = null
                doubleClick(cell)
            } else {
                lastClickAt = now
                // The runnable clears pendingClick itself, so a tap after it has fired starts a
                // new wait.
                pendingClick = Runnable {
                    pendingClick = null
                    onCellClick?.invoke(cell)
                }
                // The single tap fires after doubleTapMs unless a second tap removes it first.
                binding.root.postDelayed(pendingClick!!, doubleTapMs)
            }
        }
    }

    companion object {
        /**
         * A unique marker object; only whether a payload is present matters in onBindViewHolder.
         */
        private val FRAME_PAYLOAD = Any()

        /**
         * Modification time and length change when the file is rewritten, so an old thumbnail of
         * the same path is not reused from the memory cache.
         */
        fun thumbCacheKey(file: File, frameMs: Long = 0L) =
            "${file.path}:${file.lastModified()}:${file.length()}:$frameMs"
    }
}
