package com.norbero.videshorts;

import com.norbero.videshorts.screen.main.CameraFragment_GeneratedInjector;
import com.norbero.videshorts.screen.main.ControlsFragment_GeneratedInjector;
import com.norbero.videshorts.screen.preview.LoadingFragment_GeneratedInjector;
import com.norbero.videshorts.screen.preview.PlayerFragment_GeneratedInjector;
import com.norbero.videshorts.screen.settings.SettingsFragment_GeneratedInjector;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Fragment-level component for the camera, controls, loading, player and settings fragments. A
 * fragment's injector interface must be listed here before that fragment can be injected.
 */
public abstract class MainApp_HiltComponents$FragmentC implements CameraFragment_GeneratedInjector, ControlsFragment_GeneratedInjector, LoadingFragment_GeneratedInjector, PlayerFragment_GeneratedInjector, SettingsFragment_GeneratedInjector, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, GeneratedComponent {
}
