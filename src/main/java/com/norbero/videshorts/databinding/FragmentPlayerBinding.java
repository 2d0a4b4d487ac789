/*
 * Binds the player screen layout: inflate builds the view tree, bind looks up the single required
 * player view, and the holder keeps the root and that view together for the caller.
 */
package com.norbero.videshorts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBindings;

import com.norbero.videshorts.R;

public final class FragmentPlayerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PlayerView video;

  private FragmentPlayerBinding(@NonNull ConstraintLayout rootView, @NonNull PlayerView video) {
    this.rootView = rootView;
    this.video = video;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added by hand so bind receives the layout's own root;
    // when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.video;
      PlayerView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a ConstraintLayout.
      return new FragmentPlayerBinding((ConstraintLayout) rootView, video);
    }
    // Reached only when the lookup failed; the id's resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
