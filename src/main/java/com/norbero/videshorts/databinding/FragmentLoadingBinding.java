/*
 * Binds the fragment_loading layout, a LinearLayout holding a circular progress indicator and a
 * text view. inflate builds the tree and hands it to bind, which returns a binding only when both
 * views are found. Otherwise it throws a NullPointerException naming the missing one.
 */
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
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class FragmentLoadingBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final CircularProgressIndicator pbWait;
    @NonNull
    public final TextView tvWait;

    private FragmentLoadingBinding(@NonNull LinearLayout rootView, @NonNull CircularProgressIndicator pbWait,
            @NonNull TextView tvWait) {
        this.rootView = rootView;
        this.pbWait = pbWait;
        this.tvWait = tvWait;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches; when attachToParent is true the addView below attaches the
        // root and requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLoadingBinding bind(@NonNull View rootView) {
        // With two lookups, id ends as R.id.pb_wait if the indicator is missing, and tv_wait is
        // then never searched. If only tv_wait is missing, id ends as R.id.tv_wait, and that ID
        // goes into the message.
        int id;
        missingId: {
            id = R.id.pb_wait;
            CircularProgressIndicator pbWait = ViewBindings.findChildViewById(rootView, id);
            if (pbWait != null) {
                id = R.id.tv_wait;
                TextView tvWait = ViewBindings.findChildViewById(rootView, id);
                if (tvWait != null) {
                    // The cast requires the layout root to be a LinearLayout; another type throws
                    // ClassCastException here.
                    return new FragmentLoadingBinding((LinearLayout) rootView, pbWait, tvWait);
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
