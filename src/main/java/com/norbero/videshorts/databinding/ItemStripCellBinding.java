/*
 * Holds the views of one strip cell layout. inflate creates the layout and hands its root to bind,
 * which looks up all seven child views by id in a fixed order and builds the holder only once
 * every one is found; callers then read the public fields and getRoot.
 */
package com.norbero.videshorts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.norbero.videshorts.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ItemStripCellBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ShapeableImageView ivThumb;

  @NonNull
  public final TextView tvLock;

  @NonNull
  public final TextView tvNum;

  @NonNull
  public final TextView tvPad;

  @NonNull
  public final TextView tvSound;

  @NonNull
  public final View vInspect;

  @NonNull
  public final View vTransition;

  private ItemStripCellBinding(@NonNull FrameLayout rootView, @NonNull ShapeableImageView ivThumb,
      @NonNull TextView tvLock, @NonNull TextView tvNum, @NonNull TextView tvPad,
      @NonNull TextView tvSound, @NonNull View vInspect, @NonNull View vTransition) {
    this.rootView = rootView;
    this.ivThumb = ivThumb;
    this.tvLock = tvLock;
    this.tvNum = tvNum;
    this.tvPad = tvPad;
    this.tvSound = tvSound;
    this.vInspect = vInspect;
    this.vTransition = vTransition;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStripCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so bind sees the layout root itself; adding it afterwards
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_strip_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStripCellBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break out of this block leaves id pointing
    // at the first view that was missing, for example tv_num if iv_thumb and tv_lock were found.
    missingId: {
      id = R.id.iv_thumb;
      ShapeableImageView ivThumb = ViewBindings.findChildViewById(rootView, id);
      if (ivThumb == null) {
        break missingId;
      }

      id = R.id.tv_lock;
      TextView tvLock = ViewBindings.findChildViewById(rootView, id);
      if (tvLock == null) {
        break missingId;
      }

      id = R.id.tv_num;
      TextView tvNum = ViewBindings.findChildViewById(rootView, id);
      if (tvNum == null) {
        break missingId;
      }

      id = R.id.tv_pad;
      TextView tvPad = ViewBindings.findChildViewById(rootView, id);
      if (tvPad == null) {
        break missingId;
      }

      id = R.id.tv_sound;
      TextView tvSound = ViewBindings.findChildViewById(rootView, id);
      if (tvSound == null) {
        break missingId;
      }

      id = R.id.v_inspect;
      View vInspect = ViewBindings.findChildViewById(rootView, id);
      if (vInspect == null) {
        break missingId;
      }

      id = R.id.v_transition;
      View vTransition = ViewBindings.findChildViewById(rootView, id);
      if (vTransition == null) {
        break missingId;
      }

      // The cast means bind accepts only a root that is a FrameLayout; any other root type throws
      // ClassCastException.
      return new ItemStripCellBinding((FrameLayout) rootView, ivThumb, tvLock, tvNum, tvPad,
          tvSound, vInspect, vTransition);
    }
    // Turns the numeric id into its resource name so the NullPointerException says which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
