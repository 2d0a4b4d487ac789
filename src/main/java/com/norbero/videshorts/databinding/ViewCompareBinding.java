/*
 * Wraps an existing compare view tree: bind finds two image views and a text view by id and
 * returns them with the FrameLayout root, throwing if any is absent.
 */
package com.norbero.videshorts.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.norbero.videshorts.R;

public final class ViewCompareBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivFrame;

  @NonNull
  public final ImageView ivNeighbor;

  @NonNull
  public final TextView tvCompare;

  private ViewCompareBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivFrame,
      @NonNull ImageView ivNeighbor, @NonNull TextView tvCompare) {
    this.rootView = rootView;
    this.ivFrame = ivFrame;
    this.ivNeighbor = ivNeighbor;
    this.tvCompare = tvCompare;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Only bind is offered, so the caller must already have the inflated view; lookups run iv_frame,
   * iv_neighbor, tv_compare and stop at the first one not found.
   */
  @NonNull
  public static ViewCompareBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_frame;
      ImageView ivFrame = ViewBindings.findChildViewById(rootView, id);
      if (ivFrame == null) {
        break missingId;
      }

      id = R.id.iv_neighbor;
      ImageView ivNeighbor = ViewBindings.findChildViewById(rootView, id);
      if (ivNeighbor == null) {
        break missingId;
      }

      id = R.id.tv_compare;
      TextView tvCompare = ViewBindings.findChildViewById(rootView, id);
      if (tvCompare == null) {
        break missingId;
      }

      // Requires the root to be a FrameLayout, otherwise the cast fails.
      return new ViewCompareBinding((FrameLayout) rootView, ivFrame, ivNeighbor, tvCompare);
    }
    // id still holds the id of the lookup that failed, giving its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
