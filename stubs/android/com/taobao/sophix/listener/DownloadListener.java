// Stand-in for the Sophix hotfix SDK's download listener (not served), as PatchHandler implements it.
package com.taobao.sophix.listener;

public interface DownloadListener {
    /** @param url 保存到本地的文件路径；localHmac 文件内容用 appSecret 算出的 HMAC */
    void onSuccess(String url, String localHmac);

    void onFailure(String url, int errorCode, String msg);
}
