package com.norbero.videshorts.screen.preview;

public abstract class PreviewViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal PreviewViewModel's fully qualified name, so moving or renaming the class breaks it.
   */
  public static String lazyClassKeyName = "com.norbero.videshorts.screen.preview.PreviewViewModel";
}
