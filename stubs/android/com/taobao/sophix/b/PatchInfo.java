// Stand-in for the Sophix hotfix SDK's patch query result (not served), the fields PatchHandler fills and reads.
package com.taobao.sophix.b;

public class PatchInfo {
    public boolean hasUpdate;
    public int errorCode;
    public boolean needRetry;
    public long fileSize;
    public String fileToken;
    public String fileUrl;
    public int patchVersion;
    public String fileHmac;
    public boolean fileVerified;

    public PatchInfo(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    @Override
    public String toString() {
        return "PatchInfo{hasUpdate=" + hasUpdate + ", errorCode=" + errorCode + ", patchVersion=" + patchVersion
                + ", fileSize=" + fileSize + ", fileUrl=" + fileUrl + ", fileVerified=" + fileVerified + "}";
    }
}
