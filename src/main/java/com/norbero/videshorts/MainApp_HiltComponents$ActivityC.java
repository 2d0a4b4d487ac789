package com.norbero.videshorts;

import com.norbero.videshorts.screen.main.MainActivity_GeneratedInjector;
import com.norbero.videshorts.screen.preview.PreviewActivity_GeneratedInjector;
import com.norbero.videshorts.screen.settings.SettingsActivity_GeneratedInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Activity-level component. Because it extends each screen's injector interface, Main, Preview and
 * Settings activities can be injected here, and it also supplies their ViewModel factories and the
 * FragmentC builder.
 */
public abstract class MainApp_HiltComponents$ActivityC implements MainActivity_GeneratedInjector, PreviewActivity_GeneratedInjector, SettingsActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent {
}
