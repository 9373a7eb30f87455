// Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (JPush push service): the type of setAlias's
// callback, which the app always passes as null.
package cn.jpush.android.api;

public interface TagAliasCallback {
}
