package com.norbero.videshorts.screen.preview;

public interface PlayerFragment_GeneratedInjector {
  /**
   * The Hilt component implements this to fill PlayerFragment's injected fields.
   */
  void injectPlayerFragment(PlayerFragment playerFragment);
}
