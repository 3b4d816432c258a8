// Stand-in for the Sophix hotfix SDK's patch callback (not served), written from PatchHandler's dispatches.
// code: 1 loaded, 5 query failed, 6 no update, 7 not newer, 8 download failed, 9 downloaded, 10 not verified,
// 15 appid not found, 16 token/sign invalid (APPSECRET), 17 arrearage, 18 cleaned by the server.
package com.taobao.sophix.aidl;

public interface PatchCallback {
    void onStatus(int code, String info, int patchVersion);
}
