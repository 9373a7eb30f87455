/*
 * Wraps one private SharedPreferences file, named by the subclass, and offers typed get and put
 * calls through an AccessHelper built on that same file, so reads and writes through either getter
 * share one store.
 */
package com.pribenix.ntfm.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the app's preference files: one SharedPreferences file per subclass.
 */
public class BasePreferences {
    private final SharedPreferences mSharedPreferences;
    /**
     * Created once in the constructor; the helper's constructor is package-private, so code
     * outside this package gets helpers only from getAccessHelper.
     */
    private final AccessHelper mAccessHelper;

    public BasePreferences(Context context, String preferenceName) {
        mSharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        mAccessHelper = new AccessHelper(mSharedPreferences);
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    public AccessHelper getAccessHelper() {
        return mAccessHelper;
    }

    public static class AccessHelper {
        private final SharedPreferences mPreferences;

        AccessHelper(SharedPreferences preferences) {
            mPreferences = preferences;
        }

        public String getString(String key, String defValue) {
            return mPreferences.getString(key, defValue);
        }

        public void putString(String key, String value) {
            // commit writes to disk synchronously on the calling thread, so the value is stored
            // when put returns; its success flag is not passed back to the caller.
            mPreferences.edit().putString(key, value).commit();
        }

        public boolean getBoolean(String key, boolean defValue) {
            return mPreferences.getBoolean(key, defValue);
        }

        public void putBoolean(String key, boolean value) {
            mPreferences.edit().putBoolean(key, value).commit();
        }

        public long getLong(String key, long defValue) {
            return mPreferences.getLong(key, defValue);
        }

        public void putLong(String key, long value) {
            mPreferences.edit().putLong(key, value).commit();
        }
    }
}
