/*
 * Wraps the activity_main layout so callers reach its settings button, time label, zoom dial and
 * optional guideline through typed fields instead of repeated lookups. Both inflate overloads end
 * in bind, which looks each view up once and builds the instance. A required view that cannot be
 * found stops bind with a NullPointerException naming its resource.
 */
package com.norbero.videshorts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.norbero.videshorts.R;
import com.norbero.videshorts.view.ZoomDialView;

public final class ActivityMainBinding {

    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageButton btnSettings;
    /**
     * The only field that may be null, because bind stores the guideline lookup result without
     * checking it; callers must null-check before use.
     */
    @Nullable
    public final Guideline glBar;
    @NonNull
    public final TextView tvTime;
    @NonNull
    public final ZoomDialView zoomDial;

    private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnSettings,
            @Nullable Guideline glBar, @NonNull TextView tvTime, @NonNull ZoomDialView zoomDial) {
        this.rootView = rootView;
        this.btnSettings = btnSettings;
        this.glBar = glBar;
        this.tvTime = tvTime;
        this.zoomDial = zoomDial;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root is left unattached and gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is always told not to attach, so a given parent only supplies layout params
        // and the addView below does the attaching; with attachToParent true, parent must be
        // non-null.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // id holds the last ID searched for, so on early exit it names the first missing view in
        // lookup order; for example, if btn_settings exists but tv_time does not, the message
        // reports tv_time.
        int id;
        missingId: {
            id = R.id.btn_settings;
            ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnSettings != null) {
                // The guideline is optional in the layout
                id = R.id.gl_bar;
                Guideline glBar = ViewBindings.findChildViewById(rootView, id);
                id = R.id.tv_time;
                TextView tvTime = ViewBindings.findChildViewById(rootView, id);
                if (tvTime != null) {
                    id = R.id.zoom_dial;
                    ZoomDialView zoomDial = ViewBindings.findChildViewById(rootView, id);
                    if (zoomDial != null) {
                        // The cast assumes the layout root is a ConstraintLayout; any other root
                        // type throws ClassCastException here.
                        return new ActivityMainBinding((ConstraintLayout) rootView, btnSettings, glBar, tvTime,
                                zoomDial);
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
