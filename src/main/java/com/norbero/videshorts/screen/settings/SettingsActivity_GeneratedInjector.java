package com.norbero.videshorts.screen.settings;

public interface SettingsActivity_GeneratedInjector {
  /**
   * The Hilt component implements this to fill SettingsActivity's injected fields.
   */
  void injectSettingsActivity(SettingsActivity settingsActivity);
}
