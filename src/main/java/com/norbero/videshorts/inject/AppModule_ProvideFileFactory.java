package com.norbero.videshorts.inject;

import android.content.Context;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.io.File;

public abstract class AppModule_ProvideFileFactory implements Provider<File> {
  public static File provideFile(AppModule instance, Context context) {
    // Throws NullPointerException if provideFile returns null, so injected File values are never
    // null.
    return Preconditions.checkNotNullFromProvides(instance.provideFile(context));
  }
}
