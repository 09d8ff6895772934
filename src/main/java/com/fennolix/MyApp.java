/*
 * Application class that extends MultiDexApplication and adds no startup work of its own.
 */
package com.fennolix;

import androidx.multidex.MultiDexApplication;

@SuppressWarnings("ClassNamedLikeTypeName")
public class MyApp extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
