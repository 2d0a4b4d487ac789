package com.norbero.videshorts.screen.preview;

import com.norbero.videshorts.service.WaveformStore;

public abstract class PreviewActivity_MembersInjector {
  /**
   * Direct field assignment; waveforms must stay non-private and non-final.
   */
  public static void injectWaveforms(PreviewActivity instance, WaveformStore waveforms) {
    instance.waveforms = waveforms;
  }
}
