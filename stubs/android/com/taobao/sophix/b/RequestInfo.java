// Stand-in for the Sophix hotfix SDK's request state (not served): what PatchHandler puts in the patch server's path
// and x-hotfix-info header.
package com.taobao.sophix.b;

public class RequestInfo {
    public final String appId;
    public final String appVersion;
    public final int patchVersion;
    public final String clientId;
    public final String info;

    public RequestInfo(String appId, String appVersion, int patchVersion, String clientId, String info) {
        this.appId = appId;
        this.appVersion = appVersion;
        this.patchVersion = patchVersion;
        this.clientId = clientId;
        this.info = info;
    }
}
