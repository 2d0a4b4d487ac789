/*
 * Binds the fragment_camera layout, giving typed access to fourteen required views: a CameraX
 * preview surface, a Media3 player view, an overlay container, a GuidesView, five image buttons,
 * two LinearLayouts and three text views. inflate builds the tree and passes it to bind, which
 * searches each ID in a fixed order. bind returns a binding with every field set, or throws a
 * NullPointerException naming the first ID it failed to find. Fields are final, so a binding
 * always points at the views found when it was built.
 */
package com.norbero.videshorts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBindings;

import com.norbero.videshorts.R;
import com.norbero.videshorts.view.GuidesView;

public final class FragmentCameraBinding {

    /**
     * Kept private and returned by getRoot; it is the view passed to bind, cast to
     * ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageButton btnSlowmo;
    @NonNull
    public final ImageButton btnSwitch;
    @NonNull
    public final ImageButton btnTorch;
    @NonNull
    public final ImageButton btnZoomIn;
    @NonNull
    public final ImageButton btnZoomOut;
    /**
     * Found by searching below the root, so it is a separate ConstraintLayout from rootView even
     * though both share the type.
     */
    @NonNull
    public final ConstraintLayout clOverlay;
    @NonNull
    public final GuidesView guides;
    @NonNull
    public final LinearLayout llControls;
    @NonNull
    public final LinearLayout llHint;
    /**
     * CameraX PreviewView; a camera preview use case must be given its surface provider before any
     * frames appear.
     */
    @NonNull
    public final PreviewView preview;
    /**
     * Media3 PlayerView; it shows nothing until a Player is attached to it.
     */
    @NonNull
    public final PlayerView pvOnion;
    @NonNull
    public final TextView tvHint;
    @NonNull
    public final TextView tvShot;
    @NonNull
    public final TextView tvZoom;

    private FragmentCameraBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageButton btnSlowmo, @NonNull ImageButton btnSwitch,
            @NonNull ImageButton btnTorch, @NonNull ImageButton btnZoomIn,
            @NonNull ImageButton btnZoomOut, @NonNull ConstraintLayout clOverlay,
            @NonNull GuidesView guides, @NonNull LinearLayout llControls,
            @NonNull LinearLayout llHint, @NonNull PreviewView preview,
            @NonNull PlayerView pvOnion, @NonNull TextView tvHint,
            @NonNull TextView tvShot, @NonNull TextView tvZoom) {
        this.rootView = rootView;
        this.btnSlowmo = btnSlowmo;
        this.btnSwitch = btnSwitch;
        this.btnTorch = btnTorch;
        this.btnZoomIn = btnZoomIn;
        this.btnZoomOut = btnZoomOut;
        this.clOverlay = clOverlay;
        this.guides = guides;
        this.llControls = llControls;
        this.llHint = llHint;
        this.preview = preview;
        this.pvOnion = pvOnion;
        this.tvHint = tvHint;
        this.tvShot = tvShot;
        this.tvZoom = tvZoom;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Takes a parent, which may be null. The inflater is always told not to attach, so a parent
     * only supplies layout params. When attachToParent is true the addView below attaches the root
     * and needs parent to be non-null.
     */
    @NonNull
    public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCameraBinding bind(@NonNull View rootView) {
        // id follows the ID currently being searched for through fourteen nested checks, so on
        // early exit it names the first missing view. For example, if the five buttons and
        // cl_overlay are found but guides is not, id holds R.id.guides, the remaining seven
        // lookups are skipped, and the exception message reports guides.
        int id;
        missingId: {
            id = R.id.btn_slowmo;
            ImageButton btnSlowmo = ViewBindings.findChildViewById(rootView, id);
            if (btnSlowmo != null) {
                id = R.id.btn_switch;
                ImageButton btnSwitch = ViewBindings.findChildViewById(rootView, id);
                if (btnSwitch != null) {
                    id = R.id.btn_torch;
                    ImageButton btnTorch = ViewBindings.findChildViewById(rootView, id);
                    if (btnTorch != null) {
                        id = R.id.btn_zoom_in;
                        ImageButton btnZoomIn = ViewBindings.findChildViewById(rootView, id);
                        if (btnZoomIn != null) {
                            id = R.id.btn_zoom_out;
                            ImageButton btnZoomOut = ViewBindings.findChildViewById(rootView, id);
                            if (btnZoomOut != null) {
                                id = R.id.cl_overlay;
                                ConstraintLayout clOverlay = ViewBindings.findChildViewById(rootView, id);
                                if (clOverlay != null) {
                                    id = R.id.guides;
                                    GuidesView guides = ViewBindings.findChildViewById(rootView, id);
                                    if (guides != null) {
                                        id = R.id.ll_controls;
                                        LinearLayout llControls = ViewBindings.findChildViewById(rootView, id);
                                        if (llControls != null) {
                                            id = R.id.ll_hint;
                                            LinearLayout llHint = ViewBindings.findChildViewById(rootView, id);
                                            if (llHint != null) {
                                                id = R.id.preview;
                                                PreviewView preview = ViewBindings.findChildViewById(rootView, id);
                                                if (preview != null) {
                                                    id = R.id.pv_onion;
                                                    PlayerView pvOnion = ViewBindings.findChildViewById(rootView, id);
                                                    if (pvOnion != null) {
                                                        id = R.id.tv_hint;
                                                        TextView tvHint = ViewBindings.findChildViewById(rootView, id);
                                                        if (tvHint != null) {
                                                            id = R.id.tv_shot;
                                                            TextView tvShot = ViewBindings.findChildViewById(rootView, id);
                                                            if (tvShot != null) {
                                                                id = R.id.tv_zoom;
                                                                TextView tvZoom = ViewBindings.findChildViewById(rootView, id);
                                                                if (tvZoom != null) {
                                                                    // Reached only when all fourteen lookups succeeded;
                                                                    // the cast still throws ClassCastException if the
                                                                    // layout root is not a ConstraintLayout.
                                                                    return new FragmentCameraBinding((ConstraintLayout) rootView,
                                                                            btnSlowmo, btnSwitch, btnTorch, btnZoomIn,
                                                                            btnZoomOut, clOverlay, guides, llControls,
                                                                            llHint, preview, pvOnion, tvHint, tvShot,
                                                                            tvZoom);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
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
        // Runs only after the break, that is, after a null lookup; getResourceName gives the
        // readable package:type/name form of id for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
