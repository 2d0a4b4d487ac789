package com.norbero.videshorts.screen.preview;

public abstract class PreviewViewModel_HiltModules$KeyModule {
  /**
   * Always true; the entry marks PreviewViewModel for Hilt rather than carrying a setting.
   */
  public static boolean provide() {
    return true;
  }
}
