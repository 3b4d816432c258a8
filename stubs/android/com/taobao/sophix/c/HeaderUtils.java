// Stand-in for the Sophix hotfix SDK's header helper (not served): the first value of a header, name
// case-insensitive.
package com.taobao.sophix.c;

import java.util.List;
import java.util.Map;

public class HeaderUtils {

    public static String getHeader(Map<String, List<String>> headers, String name) {
        if (headers != null) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (name.equalsIgnoreCase(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
        }
        return null;
    }
}
