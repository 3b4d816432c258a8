// Stand-in for the Sophix hotfix SDK's callback dispatcher (not served), written from PatchHandler's calls: hands a
// result code and message to the app's PatchCallback on the calling thread.
package com.taobao.sophix.a;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.d.LogUtils;

class CallbackDispatcher {

    /** a result without a patch version gets the current local one */
    static void dispatch(PatchCallback callback, int code, String info) {
        dispatch(callback, code, info, SophixManager.getInstance().internal().getPatchVersion());
    }

    static void dispatch(PatchCallback callback, int code, String info, int patchVersion) {
        LogUtils.info("CallbackDispatcher", "dispatch", "code", code, "info", info, "patchVersion", patchVersion);
        if (callback != null) {
            callback.onStatus(code, info, patchVersion);
        }
    }
}
