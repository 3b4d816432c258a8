// Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (not served): the type of setAliasAndTags' callback,
// which every caller passes as null.
package cn.jpush.android.api;

/**
 * Empty here; JPush's declares gotResult(int, String, Set<String>).
 */
public interface TagAliasCallback {
}
