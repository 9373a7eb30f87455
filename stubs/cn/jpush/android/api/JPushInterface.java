// Stand-in for JPush's cn.jpush.android.api.JPushInterface (JPush push service). There is no push service here:
// the phone's registration id is made once (random) and kept in the phone's SharedPreferences, and setAlias keeps
// the alias there too (the app passes no callback).
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.UUID;

public final class JPushInterface {
    private static final String PREFS = "stand_in_jpush";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_ALIAS = "alias";

    private JPushInterface() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19).toLowerCase(Locale.US);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        return id;
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
    }
}
