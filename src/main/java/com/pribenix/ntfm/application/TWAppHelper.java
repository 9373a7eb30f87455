/*
 * Lazily creates one shared helper whose only job is casting a Context's application context to
 * TWApp.
 */
package com.pribenix.ntfm.application;

import android.content.Context;

/**
 * Gives the TWApp behind any Context.
 */
public class TWAppHelper {

    private static TWAppHelper sInstance;

    public static TWAppHelper getInstance() {
        if (sInstance == null) {
            sInstance = new TWAppHelper();
        }
        return sInstance;
    }

    /**
     * Throws ClassCastException unless the app runs with TWApp as its Application.
     */
    public TWApp getAppInstance(Context context) {
        return (TWApp) context.getApplicationContext();
    }
}
