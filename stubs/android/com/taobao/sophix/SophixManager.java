// Stand-in for the Sophix hotfix SDK's entry point (the SDK is not served), written from its callers: MainActivity
// (queryAndLoadNewPatch), ShellApplication (set-up) and the SDK's own PatchHandler/CrashHandler.
package com.taobao.sophix;

import android.content.Context;

import com.taobao.sophix.a.ApiConfig;
import com.taobao.sophix.a.PatchEngine;
import com.taobao.sophix.aidl.PatchCallback;

/**
 * 热修复入口：应用启动时设置，页面里查询并加载新补丁。
 */
public class SophixManager {
    private static final SophixManager instance = new SophixManager();
    private final PatchEngine engine = new PatchEngine();

    private SophixManager() {
    }

    public static SophixManager getInstance() {
        return instance;
    }

    /** 补丁服务器：请求地址为 host + basePath + /u/... 或 /r/... */
    public void setServer(String host, String basePath) {
        ApiConfig.host = host;
        ApiConfig.basePath = basePath;
    }

    /** 查询、下载、加载的结果都交给它 */
    public void setPatchCallback(PatchCallback callback) {
        engine.setCallback(callback);
    }

    public void initialize(Context context, String appId, String appSecret, String appVersion) {
        engine.init(context, appId, appSecret, appVersion);
    }

    /** 在后台向补丁服务器查询，有新补丁就下载、校验并加载 */
    public void queryAndLoadNewPatch() {
        engine.queryAndLoad();
    }

    /** 本地有补丁（已加载或已清理）时给出它的版本和状态，没有时为 null */
    public String getPatchStateInfo() {
        return engine.getPatchStateInfo();
    }

    public PatchEngine internal() {
        return engine;
    }
}
