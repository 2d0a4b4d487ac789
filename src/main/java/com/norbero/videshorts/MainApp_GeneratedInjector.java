package com.norbero.videshorts;

/**
 * SingletonC extends this interface, so the root component can inject MainApp.
 */
public interface MainApp_GeneratedInjector {
    void injectMainApp(MainApp mainApp);
}
