package com.norbero.videshorts.screen.main;

public abstract class MainViewModel_HiltModules$KeyModule {
  /**
   * Always true; the entry marks MainViewModel for Hilt rather than carrying a setting.
   */
  public static boolean provide() {
    return true;
  }
}
