// Stand-in for the Sophix hotfix SDK's internal engine (not served), written from its callers (SophixManager,
// PatchHandler, PatchLoader, CrashHandler): keeps the local patch's version and status in preferences and its file in
// the patch directory.
package com.taobao.sophix.a;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.b.RequestInfo;
import com.taobao.sophix.d.LogUtils;
import com.taobao.sophix.d.PreferenceUtils;
import com.taobao.sophix.d.ThreadUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class PatchEngine {

    /** state of the local patch */
    public enum Status {
        PATCH_NONE, PATCH_NORMAL, PATCH_CLEANED
    }

    public volatile Context context;
    private volatile PatchHandler patchHandler;
    private volatile PatchCallback callback;
    private String appId;
    private String appVersion;

    public void init(Context context, String appId, String appSecret, String appVersion) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appVersion = appVersion;
        PatchHandler handler = new PatchHandler();
        handler.setAppId(appId);
        handler.setAppSecret(appSecret);
        handler.setAppVersion(appVersion);
        patchHandler = handler;
        // a patch for another app version does not apply to this one
        if (!appVersion.equals(PreferenceUtils.getString(this.context, "patch_app_version", appVersion))) {
            clearLocalPatch();
        } else if (getPatchStatus() == Status.PATCH_NORMAL) {
            CrashHandler.install();
        }
    }

    public void setCallback(PatchCallback callback) {
        this.callback = callback;
    }

    public void queryAndLoad() {
        final PatchHandler handler = patchHandler;
        if (handler == null) {
            LogUtils.warn("PatchEngine", "queryAndLoadNewPatch before initialize");
            return;
        }
        final PatchCallback cb = callback;
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                handler.doUpdate(cb);
            }
        });
    }

    /** Recorded once PatchLoader accepts a patch; a later crash cleans the patch. */
    void recordPatch(int patchVersion, String patchAppVersion) {
        PreferenceUtils.putInt(context, "patch_version", patchVersion);
        PreferenceUtils.putInt(context, "patch_status", Status.PATCH_NORMAL.ordinal());
        PreferenceUtils.putString(context, "patch_app_version", patchAppVersion);
        CrashHandler.install();
    }

    public String getPatchStateInfo() {
        Status status = getPatchStatus();
        return status == Status.PATCH_NONE ? null : "patchVersion " + getPatchVersion() + " status " + status;
    }

    public int getPatchVersion() {
        return PreferenceUtils.getInt(context, "patch_version", 0);
    }

    public Status getPatchStatus() {
        return Status.values()[PreferenceUtils.getInt(context, "patch_status", 0)];
    }

    public File getPatchDir() {
        File dir = new File(context.getFilesDir(), "hotfix");
        dir.mkdirs();
        return dir;
    }

    /** After a crash: deletes the patch files and marks them cleaned (the version stays for reports). */
    public void cleanPatch() {
        deletePatchFiles();
        PreferenceUtils.putInt(context, "patch_status", Status.PATCH_CLEANED.ordinal());
    }

    /** Deletes the local patch: back to no patch. */
    public void clearLocalPatch() {
        deletePatchFiles();
        PreferenceUtils.putInt(context, "patch_version", 0);
        PreferenceUtils.putInt(context, "patch_status", Status.PATCH_NONE.ordinal());
    }

    private void deletePatchFiles() {
        File[] files = getPatchDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public RequestInfo getRequestInfo(int patchVersion) {
        String clientId = PreferenceUtils.getString(context, "client_id", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            PreferenceUtils.putString(context, "client_id", clientId);
        }
        return new RequestInfo(appId, appVersion, patchVersion, clientId, "android_" + Build.VERSION.SDK_INT);
    }

    public boolean isMainProcess() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == Process.myPid()) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }
}
