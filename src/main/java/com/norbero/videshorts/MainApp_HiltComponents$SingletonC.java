package com.norbero.videshorts;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Application-wide root component. It injects MainApp and hands out the ActivityRetainedC builder.
 */
public abstract class MainApp_HiltComponents$SingletonC implements MainApp_GeneratedInjector, FragmentGetContextFix.FragmentGetContextFixEntryPoint, ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent {
}
