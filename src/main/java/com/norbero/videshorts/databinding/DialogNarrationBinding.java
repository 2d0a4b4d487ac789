package com.norbero.videshorts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.norbero.videshorts.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;

public final class DialogNarrationBinding {

    /**
     * Kept private and exposed only through getRoot; it is the same view that was passed to bind,
     * cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final MaterialButton btnPick;
    @NonNull
    public final LinearLayout llControls;
    @NonNull
    public final Slider sDelay;
    @NonNull
    public final Slider sDuck;
    @NonNull
    public final Slider sVolume;
    @NonNull
    public final TextView tvDelay;
    @NonNull
    public final TextView tvDuck;
    @NonNull
    public final TextView tvFile;
    @NonNull
    public final TextView tvVolume;

    private DialogNarrationBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton btnPick, @NonNull LinearLayout llControls,
            @NonNull Slider sDelay, @NonNull Slider sDuck,
            @NonNull Slider sVolume, @NonNull TextView tvDelay,
            @NonNull TextView tvDuck, @NonNull TextView tvFile,
            @NonNull TextView tvVolume) {
        this.rootView = rootView;
        this.btnPick = btnPick;
        this.llControls = llControls;
        this.sDelay = sDelay;
        this.sDuck = sDuck;
        this.sVolume = sVolume;
        this.tvDelay = tvDelay;
        this.tvDuck = tvDuck;
        this.tvFile = tvFile;
        this.tvVolume = tvVolume;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogNarrationBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root is created without a container's layout params and stays
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogNarrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is never told to attach; attaching, when asked, is done by the addView
        // below, which needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_narration, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogNarrationBinding bind(@NonNull View rootView) {
        // The nine required views are searched in a fixed order, and id keeps the one last tried.
        // For example, if btn_pick, ll_controls and s_delay are found but s_duck is not, id still
        // holds R.id.s_duck when the block exits, the remaining five lookups never run, and the
        // exception names s_duck.
        int id;
        missingId: {
            id = R.id.btn_pick;
            MaterialButton btnPick = ViewBindings.findChildViewById(rootView, id);
            if (btnPick != null) {
                id = R.id.ll_controls;
                LinearLayout llControls = ViewBindings.findChildViewById(rootView, id);
                if (llControls != null) {
                    id = R.id.s_delay;
                    Slider sDelay = ViewBindings.findChildViewById(rootView, id);
                    if (sDelay != null) {
                        id = R.id.s_duck;
                        Slider sDuck = ViewBindings.findChildViewById(rootView, id);
                        if (sDuck != null) {
                            id = R.id.s_volume;
                            Slider sVolume = ViewBindings.findChildViewById(rootView, id);
                            if (sVolume != null) {
                                id = R.id.tv_delay;
                                TextView tvDelay = ViewBindings.findChildViewById(rootView, id);
                                if (tvDelay != null) {
                                    id = R.id.tv_duck;
                                    TextView tvDuck = ViewBindings.findChildViewById(rootView, id);
                                    if (tvDuck != null) {
                                        id = R.id.tv_file;
                                        TextView tvFile = ViewBindings.findChildViewById(rootView, id);
                                        if (tvFile != null) {
                                            id = R.id.tv_volume;
                                            TextView tvVolume = ViewBindings.findChildViewById(rootView, id);
                                            if (tvVolume != null) {
                                                // The cast assumes the dialog_narration root is a
                                                // LinearLayout; another root type throws
                                                // ClassCastException here, after every lookup has
                                                // succeeded.
                                                return new DialogNarrationBinding((LinearLayout) rootView,
                                                        btnPick, llControls, sDelay, sDuck, sVolume, tvDelay,
                                                        tvDuck, tvFile, tvVolume);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // Reached only through the break, that is, only when some lookup returned null;
        // getResourceName turns the integer ID into its readable package:type/name form for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
