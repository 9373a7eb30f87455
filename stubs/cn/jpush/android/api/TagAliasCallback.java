// Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (JPush push service): told the outcome of setAlias
// (0 = done).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
