// Stand-in for JPush's cn.jpush.android.api.JPushInterface (not served). Push is not rebuilt: setAliasAndTags only
// records the alias and tags in the preferences file "jpush" (keys "alias", "tags"); every caller passes no callback.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    public static final String PREFS = "jpush";

    /** alias "" removes the alias; null tags leave the tags as they are */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (alias != null) {
            editor.putString("alias", alias);
        }
        if (tags != null) {
            editor.putStringSet("tags", new HashSet<String>(tags));
        }
        editor.apply();
    }
}
