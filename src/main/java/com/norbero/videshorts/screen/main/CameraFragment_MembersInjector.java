package com.norbero.videshorts.screen.main;

import com.norbero.videshorts.data.Preferences;
import com.norbero.videshorts.service.PermProvider;

/**
 * Assigns straight into the fields, so they must stay non-private and non-final.
 */
public abstract class CameraFragment_MembersInjector {
  public static void injectPreferences(CameraFragment instance, Preferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectPermProvider(CameraFragment instance, PermProvider permProvider) {
    instance.permProvider = permProvider;
  }
}
