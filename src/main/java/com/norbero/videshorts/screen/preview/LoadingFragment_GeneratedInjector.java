package com.norbero.videshorts.screen.preview;

public interface LoadingFragment_GeneratedInjector {
  /**
   * The Hilt component implements this to fill LoadingFragment's injected fields.
   */
  void injectLoadingFragment(LoadingFragment loadingFragment);
}
