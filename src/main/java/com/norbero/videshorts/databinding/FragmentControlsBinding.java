/*
 * Binds the fragment_controls layout and exposes its gallery button, ShutterButton, bar container,
 * thumbnail image and thumbnail list as typed fields. inflate creates the view tree and passes it
 * to bind. bind checks the five IDs in order and either returns a binding with every field set or
 * throws a NullPointerException naming the first missing ID. Unlike the other bindings here, the
 * root is kept as a plain View with no cast.
 */
package com.norbero.videshorts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.norbero.videshorts.R;
import com.norbero.videshorts.view.ShutterButton;
import com.google.android.material.imageview.ShapeableImageView;

public final class FragmentControlsBinding {

    /**
     * Typed as plain View, so bind accepts a root of any type and getRoot returns View; callers
     * who need ViewGroup methods must cast the result themselves.
     */
    @NonNull
    private final View rootView;
    @NonNull
    public final ImageButton btnGallery;
    @NonNull
    public final ShutterButton btnShutter;
    @NonNull
    public final FrameLayout flBar;
    @NonNull
    public final ShapeableImageView ivThumb;
    /**
     * A RecyclerView shows no items until it has both an adapter and a layout manager.
     */
    @NonNull
    public final RecyclerView rvThumbs;

    private FragmentControlsBinding(@NonNull View rootView, @NonNull ImageButton btnGallery,
            @NonNull ShutterButton btnShutter, @NonNull FrameLayout flBar,
            @NonNull ShapeableImageView ivThumb, @NonNull RecyclerView rvThumbs) {
        this.rootView = rootView;
        this.btnGallery = btnGallery;
        this.btnShutter = btnShutter;
        this.flBar = flBar;
        this.ivThumb = ivThumb;
        this.rvThumbs = rvThumbs;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentControlsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches the root, so a parent only contributes layout params; when
        // attachToParent is true the addView below needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_controls, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentControlsBinding bind(@NonNull View rootView) {
        // id holds the ID last searched for. For example, if btn_gallery and btn_shutter are found
        // but fl_bar is not, the exception names fl_bar and iv_thumb and rv_thumbs are never
        // searched.
        int id;
        missingId: {
            id = R.id.btn_gallery;
            ImageButton btnGallery = ViewBindings.findChildViewById(rootView, id);
            if (btnGallery != null) {
                id = R.id.btn_shutter;
                ShutterButton btnShutter = ViewBindings.findChildViewById(rootView, id);
                if (btnShutter != null) {
                    id = R.id.fl_bar;
                    FrameLayout flBar = ViewBindings.findChildViewById(rootView, id);
                    if (flBar != null) {
                        id = R.id.iv_thumb;
                        ShapeableImageView ivThumb = ViewBindings.findChildViewById(rootView, id);
                        if (ivThumb != null) {
                            id = R.id.rv_thumbs;
                            RecyclerView rvThumbs = ViewBindings.findChildViewById(rootView, id);
                            if (rvThumbs != null) {
                                // rootView is stored as given, so this path cannot throw
                                // ClassCastException the way the other binds can.
                                return new FragmentControlsBinding(rootView, btnGallery, btnShutter, flBar, ivThumb, rvThumbs);
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
