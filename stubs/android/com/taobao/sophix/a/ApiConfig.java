// Stand-in for the Sophix hotfix SDK's server address (not served), written from PatchHandler's use: set by
// SophixManager.setServer from the app's settings (a patch server on this machine).
package com.taobao.sophix.a;

public class ApiConfig {
    public static String host = "";
    public static String basePath = "";
}
