package com.norbero.videshorts;

import androidx.hilt.work.HiltWorkerFactory;

public abstract class MainApp_MembersInjector {
    /**
     * Assigns the field directly, so MainApp.workerFactory cannot be private.
     */
    public static void injectWorkerFactory(MainApp instance, HiltWorkerFactory workerFactory) {
        instance.workerFactory = workerFactory;
    }
}
