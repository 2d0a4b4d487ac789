package com.norbero.videshorts.screen.main;

import com.norbero.videshorts.service.WaveformStore;

public abstract class ControlsFragment_MembersInjector {
  /**
   * Direct field assignment; waveforms must stay non-private and non-final.
   */
  public static void injectWaveforms(ControlsFragment instance, WaveformStore waveforms) {
    instance.waveforms = waveforms;
  }
}
