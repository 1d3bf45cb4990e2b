/*
 * Sets READ_PHONE_STATE as the permission list before the base application's onCreate runs.
 */
package com.draralix.hyzb;

import android.Manifest;
import android.util.Log;

import com.soldetix.init.GdApplication;

public class MyApplication extends GdApplication {
    @Override
    public void onCreate() {
        Log.i("dysdk", "MyAplication-----------------");
        GdApplication.setPermission(new String[]{
                Manifest.permission.READ_PHONE_STATE
        });
        super.onCreate();
    }


}
