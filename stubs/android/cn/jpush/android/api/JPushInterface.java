// Stand-in for JPush's cn.jpush.android.api.JPushInterface (not served). Push is not rebuilt: setAliasAndTags only
// records the alias and tags in the preferences file "jpush" (keys "alias", "tags"); every caller passes no callback.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    public static final String PREFS = "jpush";

    /** 设置别名和标签：alias 为空串表示解除别名，tags 为 null 表示不改标签 */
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
