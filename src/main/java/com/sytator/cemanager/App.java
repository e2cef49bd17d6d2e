/*
 * Application subclass whose onCreate only calls the platform superclass.
 */
package com.sytator.cemanager;

import android.app.Application;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
