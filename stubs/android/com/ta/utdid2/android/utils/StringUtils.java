// Stand-in for UTDID's com.ta.utdid2.android.utils.StringUtils (not served): the empty-string check.
package com.ta.utdid2.android.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
