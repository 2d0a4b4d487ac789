package com.norbero.videshorts.screen.settings;

public interface SettingsFragment_GeneratedInjector {
  /**
   * The Hilt component implements this to fill SettingsFragment's injected fields.
   */
  void injectSettingsFragment(SettingsFragment settingsFragment);
}
