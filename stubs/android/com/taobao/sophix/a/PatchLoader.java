// Stand-in for the Sophix hotfix SDK's patch loader (not served), written from PatchHandler's call. Putting a patch
// into the running code is the platform's part and is not rebuilt: this refuses a file that was not verified and
// otherwise records the patch version and status (the engine then installs CrashHandler).
package com.taobao.sophix.a;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.b.PatchInfo;
import com.taobao.sophix.d.LogUtils;

import java.io.File;

class PatchLoader {
    private final String appId;
    private final String appVersion;

    PatchLoader(String appId, String appVersion) {
        this.appId = appId;
        this.appVersion = appVersion;
    }

    void load(PatchCallback callback, String path, PatchInfo patchInfo) {
        File file = path == null ? null : new File(path);
        if (!patchInfo.fileVerified || file == null || !file.isFile()) {
            LogUtils.error("PatchLoader", "refuse to load patch not verified", "appId", appId, "path", path);
            if (file != null) {
                file.delete();
            }
            CallbackDispatcher.dispatch(callback, 10, "patch file is not verified, refuse to load.", patchInfo.patchVersion);
            return;
        }
        SophixManager.getInstance().internal().recordPatch(patchInfo.patchVersion, appVersion);
        CallbackDispatcher.dispatch(callback, 1, "load patch success.", patchInfo.patchVersion);
    }
}
