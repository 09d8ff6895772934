package com.fennolix.tools;

public class NativeLib {

    // Loads the 'ndkbp' native library when the class is first used.
    static {
        System.loadLibrary("ndkbp");
    }

    /**
     * Native methods implemented by the 'ndkbp' native library,
     * which is packaged with this application.
     */
    public native String path();
    public native String host();
    public native String  token();
}
