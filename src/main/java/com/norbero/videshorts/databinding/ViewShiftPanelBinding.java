/*
 * Collects the views of the shift panel from an already inflated tree: bind searches for eight
 * children by id, in declaration order, and stops with an exception at the first one missing. On
 * success the holder exposes the buttons, check box, action row, list, trim control and window
 * label beside the LinearLayout root.
 */
package com.norbero.videshorts.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.norbero.videshorts.R;
import com.norbero.videshorts.view.WindowTrimView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class ViewShiftPanelBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnDraft;

  @NonNull
  public final MaterialButton btnExport;

  @NonNull
  public final MaterialButton btnReplace;

  @NonNull
  public final MaterialCheckBox cbLock;

  @NonNull
  public final LinearLayout llActions;

  @NonNull
  public final RecyclerView rvShots;

  @NonNull
  public final WindowTrimView trim;

  @NonNull
  public final TextView tvWindow;

  private ViewShiftPanelBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnDraft,
      @NonNull MaterialButton btnExport, @NonNull MaterialButton btnReplace,
      @NonNull MaterialCheckBox cbLock, @NonNull LinearLayout llActions,
      @NonNull RecyclerView rvShots, @NonNull WindowTrimView trim, @NonNull TextView tvWindow) {
    this.rootView = rootView;
    this.btnDraft = btnDraft;
    this.btnExport = btnExport;
    this.btnReplace = btnReplace;
    this.cbLock = cbLock;
    this.llActions = llActions;
    this.rvShots = rvShots;
    this.trim = trim;
    this.tvWindow = tvWindow;
  }

  /**
   * Each lookup's declared type must match the view found; findChildViewById returns a generic
   * type, so a mismatch fails with a ClassCastException at assignment rather than returning null.
   */
  @NonNull
  public static ViewShiftPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_draft;
      MaterialButton btnDraft = ViewBindings.findChildViewById(rootView, id);
      if (btnDraft == null) {
        break missingId;
      }

      id = R.id.btn_export;
      MaterialButton btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btn_replace;
      MaterialButton btnReplace = ViewBindings.findChildViewById(rootView, id);
      if (btnReplace == null) {
        break missingId;
      }

      id = R.id.cb_lock;
      MaterialCheckBox cbLock = ViewBindings.findChildViewById(rootView, id);
      if (cbLock == null) {
        break missingId;
      }

      id = R.id.ll_actions;
      LinearLayout llActions = ViewBindings.findChildViewById(rootView, id);
      if (llActions == null) {
        break missingId;
      }

      id = R.id.rv_shots;
      RecyclerView rvShots = ViewBindings.findChildViewById(rootView, id);
      if (rvShots == null) {
        break missingId;
      }

      // trim is this app's own WindowTrimView, so the layout must declare that exact class under
      // this id for the assignment to succeed.
      id = R.id.trim;
      WindowTrimView trim = ViewBindings.findChildViewById(rootView, id);
      if (trim == null) {
        break missingId;
      }

      id = R.id.tv_window;
      TextView tvWindow = ViewBindings.findChildViewById(rootView, id);
      if (tvWindow == null) {
        break missingId;
      }

      // The root passed in has to be a LinearLayout; the holder is built only after all eight
      // lookups succeed, so no partially filled binding is ever returned.
      return new ViewShiftPanelBinding((LinearLayout) rootView, btnDraft, btnExport, btnReplace,
          cbLock, llActions, rvShots, trim, tvWindow);
    }
    // Only reached by a break, with id naming the failed lookup; getResourceName turns it into a
    // readable name of the form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
