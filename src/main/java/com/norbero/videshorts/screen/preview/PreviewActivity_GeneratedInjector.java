package com.norbero.videshorts.screen.preview;

public interface PreviewActivity_GeneratedInjector {
  /**
   * The Hilt component implements this to fill PreviewActivity's injected fields.
   */
  void injectPreviewActivity(PreviewActivity previewActivity);
}
