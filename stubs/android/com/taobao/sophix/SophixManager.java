// Stand-in for the Sophix hotfix SDK's entry point (the SDK is not served), written from its callers: MainActivity
// (queryAndLoadNewPatch), ShellApplication (set-up) and the SDK's own PatchHandler/CrashHandler.
package com.taobao.sophix;

import android.content.Context;

import com.taobao.sophix.a.ApiConfig;
import com.taobao.sophix.a.PatchEngine;
import com.taobao.sophix.aidl.PatchCallback;

/**
 * Hotfix entry: set up when the application starts; a screen queries and loads new patches.
 */
public class SophixManager {
    private static final SophixManager instance = new SophixManager();
    private final PatchEngine engine = new PatchEngine();

    private SophixManager() {
    }

    public static SophixManager getInstance() {
        return instance;
    }

    /** patch server: requests go to host + basePath + /u/... or /r/... */
    public void setServer(String host, String basePath) {
        ApiConfig.host = host;
        ApiConfig.basePath = basePath;
    }

    /** gets the results of query, download and load */
    public void setPatchCallback(PatchCallback callback) {
        engine.setCallback(callback);
    }

    public void initialize(Context context, String appId, String appSecret, String appVersion) {
        engine.init(context, appId, appSecret, appVersion);
    }

    /** Asks the patch server in the background; a new patch is downloaded, checked and loaded. */
    public void queryAndLoadNewPatch() {
        engine.queryAndLoad();
    }

    /** version and state of the local patch (loaded or cleaned); null without one */
    public String getPatchStateInfo() {
        return engine.getPatchStateInfo();
    }

    public PatchEngine internal() {
        return engine;
    }
}
