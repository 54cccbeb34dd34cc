/*
 * Loads the native library megjb as soon as the Android application is created.
 */
package com.minozo.dark3;

import android.app.Application;

public class CmgameApplication extends Application {  
    @Override  
    public void onCreate() {  
    	System.loadLibrary("megjb");
    }  

}
