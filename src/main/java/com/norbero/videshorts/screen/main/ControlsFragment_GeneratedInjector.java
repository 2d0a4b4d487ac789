package com.norbero.videshorts.screen.main;

public interface ControlsFragment_GeneratedInjector {
  /**
   * The Hilt component implements this to fill ControlsFragment's injected fields.
   */
  void injectControlsFragment(ControlsFragment controlsFragment);
}
