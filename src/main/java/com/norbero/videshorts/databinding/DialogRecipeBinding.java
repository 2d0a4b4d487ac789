/*
 * Binds the dialog_recipe layout, whose root is a ScrollView, and exposes its button, checkbox,
 * two spinners, container and three text views as typed fields. Callers either inflate a fresh
 * copy or bind an existing view tree; both paths reach bind. bind looks the views up in a fixed
 * order and either returns a fully filled binding or throws, so no field is null on a returned
 * instance.
 */
package com.norbero.videshorts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.norbero.videshorts.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class DialogRecipeBinding {

    /**
     * Kept private and exposed only through getRoot; it is the view given to bind, cast to
     * ScrollView.
     */
    @NonNull
    private final ScrollView rootView;
    @NonNull
    public final MaterialButton btnDice;
    @NonNull
    public final MaterialCheckBox cbHalf;
    @NonNull
    public final LinearLayout llKnobs;
    @NonNull
    public final Spinner spDrama;
    @NonNull
    public final Spinner spGenre;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final TextView tvNotes;
    @NonNull
    public final TextView tvPlan;

    private DialogRecipeBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnDice,
            @NonNull MaterialCheckBox cbHalf, @NonNull LinearLayout llKnobs,
            @NonNull Spinner spDrama, @NonNull Spinner spGenre,
            @NonNull TextView tvName, @NonNull TextView tvNotes,
            @NonNull TextView tvPlan) {
        this.rootView = rootView;
        this.btnDice = btnDice;
        this.cbHalf = cbHalf;
        this.llKnobs = llKnobs;
        this.spDrama = spDrama;
        this.spGenre = spGenre;
        this.tvName = tvName;
        this.tvNotes = tvNotes;
        this.tvPlan = tvPlan;
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogRecipeBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root gets no layout params from a container and is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogRecipeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches; when attachToParent is true the addView below attaches the
        // root and requires a non-null parent.
        View root = inflater.inflate(R.layout.dialog_recipe, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogRecipeBinding bind(@NonNull View rootView) {
        // id tracks the ID being searched for across eight required lookups. If tv_notes is
        // absent, for instance, id still holds R.id.tv_notes on exit, tv_plan is never searched
        // for, and the message names tv_notes.
        int id;
        missingId: {
            id = R.id.btn_dice;
            MaterialButton btnDice = ViewBindings.findChildViewById(rootView, id);
            if (btnDice != null) {
                id = R.id.cb_half;
                MaterialCheckBox cbHalf = ViewBindings.findChildViewById(rootView, id);
                if (cbHalf != null) {
                    id = R.id.ll_knobs;
                    LinearLayout llKnobs = ViewBindings.findChildViewById(rootView, id);
                    if (llKnobs != null) {
                        id = R.id.sp_drama;
                        Spinner spDrama = ViewBindings.findChildViewById(rootView, id);
                        if (spDrama != null) {
                            id = R.id.sp_genre;
                            Spinner spGenre = ViewBindings.findChildViewById(rootView, id);
                            if (spGenre != null) {
                                id = R.id.tv_name;
                                TextView tvName = ViewBindings.findChildViewById(rootView, id);
                                if (tvName != null) {
                                    id = R.id.tv_notes;
                                    TextView tvNotes = ViewBindings.findChildViewById(rootView, id);
                                    if (tvNotes != null) {
                                        id = R.id.tv_plan;
                                        TextView tvPlan = ViewBindings.findChildViewById(rootView, id);
                                        if (tvPlan != null) {
                                            // The cast requires the layout root to be a
                                            // ScrollView; any other type throws ClassCastException
                                            // here.
                                            return new DialogRecipeBinding((ScrollView) rootView, btnDice,
                                                    cbHalf, llKnobs, spDrama, spGenre, tvName, tvNotes,
                                                    tvPlan);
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
        // Only reached after a null lookup; getResourceName converts id into its package:type/name
        // string so the message shows which view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
