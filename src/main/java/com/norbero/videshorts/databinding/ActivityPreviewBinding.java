/*
 * Binds the activity_preview layout: a card panel plus two included sub-layouts, which are wrapped
 * in their own binding types rather than exposed as raw views. inflate creates the root and hands
 * it to bind, which finds each part in a fixed order. The first required ID it cannot find is
 * reported in a NullPointerException.
 */
package com.norbero.videshorts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.norbero.videshorts.R;
import com.google.android.material.card.MaterialCardView;

public final class ActivityPreviewBinding {

    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final MaterialCardView cvPanel;
    /**
     * Nested binding for the fl_compare subtree; that subtree's views are reached through this
     * object rather than directly from this class.
     */
    @NonNull
    public final ViewCompareBinding flCompare;
    @NonNull
    public final ViewShiftPanelBinding panel;

    private ActivityPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialCardView cvPanel,
            @NonNull ViewCompareBinding flCompare, @NonNull ViewShiftPanelBinding panel) {
        this.rootView = rootView;
        this.cvPanel = cvPanel;
        this.flCompare = flCompare;
        this.panel = panel;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is never told to attach, so a parent only provides layout params; when
        // attachToParent is true the addView call below needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPreviewBinding bind(@NonNull View rootView) {
        // id always holds the ID last searched for, so if cv_panel is found but fl_compare is not,
        // the exception names fl_compare and panel is never looked up.
        int id;
        missingId: {
            id = R.id.cv_panel;
            MaterialCardView cvPanel = ViewBindings.findChildViewById(rootView, id);
            if (cvPanel != null) {
                id = R.id.fl_compare;
                View flCompare = ViewBindings.findChildViewById(rootView, id);
                if (flCompare != null) {
                    // This nested bind runs before panel is looked up, so anything it raises
                    // surfaces ahead of a missing-panel error.
                    ViewCompareBinding viewCompareBinding = ViewCompareBinding.bind(flCompare);
                    id = R.id.panel;
                    View panel = ViewBindings.findChildViewById(rootView, id);
                    if (panel != null) {
                        ViewShiftPanelBinding viewShiftPanelBinding = ViewShiftPanelBinding.bind(panel);
                        return new ActivityPreviewBinding((ConstraintLayout) rootView, cvPanel,
                                viewCompareBinding, viewShiftPanelBinding);
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
