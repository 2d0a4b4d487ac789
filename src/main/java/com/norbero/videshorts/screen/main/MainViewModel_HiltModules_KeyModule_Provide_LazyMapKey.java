package com.norbero.videshorts.screen.main;

public abstract class MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal MainViewModel's fully qualified name, so moving or renaming the class breaks it.
   */
  public static String lazyClassKeyName = "com.norbero.videshorts.screen.main.MainViewModel";
}
