package com.norbero.videshorts.screen.main;

public interface CameraFragment_GeneratedInjector {
  /**
   * The Hilt component implements this to fill CameraFragment's injected fields.
   */
  void injectCameraFragment(CameraFragment cameraFragment);
}
