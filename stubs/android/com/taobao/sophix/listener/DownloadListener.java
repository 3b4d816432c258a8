// Stand-in for the Sophix hotfix SDK's download listener (not served), as PatchHandler implements it.
package com.taobao.sophix.listener;

public interface DownloadListener {
    /** @param url local path of the saved file; localHmac: HMAC of its content with appSecret */
    void onSuccess(String url, String localHmac);

    void onFailure(String url, int errorCode, String msg);
}
