/*
 * Application subclass whose onCreate does only the superclass work.
 */
package com.melsadex.join.minibay;

import android.app.Application;

/**
 * @Description Application
 */
public class MiniBayApp extends Application {



    @Override
    public void onCreate() {
        super.onCreate();



    }


}
