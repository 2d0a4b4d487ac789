package com.norbero.videshorts.screen.main;

public interface MainActivity_GeneratedInjector {
  /**
   * The Hilt component implements this to fill MainActivity's injected fields.
   */
  void injectMainActivity(MainActivity mainActivity);
}
