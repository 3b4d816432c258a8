/*
 * Asks the hotfix server whether a newer patch exists, checks the reply, then drives download,
 * loading and status reports. doUpdate signs a request path, sends it through HttpExecutor, parses
 * the reply with parseUpdateResponse and hands the PatchInfo to dealPatchInfo, which sends a
 * status code to the callback, clears the local patch, or starts downloadPatch. Signing uses
 * appSecret and the shared clientTimestamp, so the setters must run before any request. When a 403
 * carries a different server time, clientTimestamp takes that value and the request is signed and
 * sent once more.
 */
package com.taobao.sophix.a;

import android.text.TextUtils;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.b.PatchInfo;
import com.taobao.sophix.b.RequestInfo;
import com.taobao.sophix.c.HeaderUtils;
import com.taobao.sophix.c.HttpExecutor;
import com.taobao.sophix.c.NetRequest;
import com.taobao.sophix.c.NetResponse;
import com.taobao.sophix.d.HmacUtils;
import com.taobao.sophix.d.LogUtils;
import com.taobao.sophix.d.StatsReporter;
import com.taobao.sophix.d.ThreadUtils;
import com.taobao.sophix.listener.DownloadListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class PatchHandler {

    private String appId;
    private String appVersion;
    private String appSecret;

    /**
     * Date string appended to every signed path and sent as cdate. It is set lazily to the current
     * GMT date as yyyyMMdd, replaced by the server time after a 403, and shared by update and
     * report requests.
     */
    private String clientTimestamp;

    /**
     * Starts from a PatchInfo with no update, which a null reply returns as is. For status 200, a
     * missing or non-numeric x-hotfix-retcode counts as 0. The body is accepted only when its HMAC
     * under appSecret equals the x-hotfix-hmac header, else errorCode becomes -102. Statuses other
     * than 200 and 403 return the default unchanged.
     */
    private PatchInfo parseUpdateResponse(final NetResponse resp) {
        PatchInfo patchInfo = new PatchInfo(false);
        if (resp == null) {
            return patchInfo;
        }

        if (200 == resp.statusCode) {
            Map<String, List<String>> headers = resp.headers;
            int code = 0;
            try {
                code = Integer.parseInt(HeaderUtils.getHeader(headers, "x-hotfix-retcode"));
            } catch (Exception e) {
                LogUtils.warn("PatchHandler", "parsePatchUpdateResponse parseInt x-hotfix-retcode has exception");
            }
            // The server code is kept raw; dealPatchInfo maps -101, -102, 11 and 12 to specific
            // callback codes.
            patchInfo.errorCode = code;
            if (code != 0) {
                LogUtils.error("PatchHandler", "parsePatchUpdateResponse x-hotfix-retcode!=0", "code", code);
            } else {
                if (resp.body == null) {
                    LogUtils.debug("PatchHandler", "parsePatchUpdateResponse", "bytedata is null");
                    return patchInfo;
                }
                try {
                    String body = new String(resp.body, "utf-8");
                    String localHmac = HmacUtils.sign(body, appSecret);
                    String remoteHmac = HeaderUtils.getHeader(headers, "x-hotfix-hmac");
                    if (TextUtils.isEmpty(localHmac) || !localHmac.equals(remoteHmac)) {
                        LogUtils.error("PatchHandler", "parsePatchUpdateResponse api response sign verify error, please check APPSECRET.",
                                "remoteHmac", remoteHmac, "localHmac", localHmac);
                        patchInfo.errorCode = -102;
                    } else {
                        JSONObject json = new JSONObject(body);
                        patchInfo.fileSize = json.getLong("file_size");
                        patchInfo.fileToken = json.optString("file_token");
                        patchInfo.fileUrl = json.optString("file_url");
                        patchInfo.patchVersion = json.getInt("patch_version");
                        patchInfo.fileHmac = json.optString("file_hmac");
                        // An update needs both a token and a url; a missing file_size or
                        // patch_version throws at getLong or getInt and lands in the catch below.
                        if (!TextUtils.isEmpty(patchInfo.fileToken) && !TextUtils.isEmpty(patchInfo.fileUrl)) {
                            patchInfo.hasUpdate = true;
                        }
                        LogUtils.debug("PatchHandler", "parsePatchUpdateResponse", "api response detail", patchInfo);
                    }
                } catch (Exception e) {
                    LogUtils.debug("PatchHandler", "parsePatchUpdateResponse parse api response body error", e);
                    // A fresh object drops any fields already parsed, so a malformed body reads as
                    // no update with errorCode 0.
                    patchInfo = new PatchInfo(false);
                }
            }
        } else if (403 == resp.statusCode) {
            try {
                // A differing, non-empty server time is adopted and needRetry tells doUpdate to
                // resend; an empty or identical value means the signature itself was rejected,
                // giving -102. A missing header throws and is swallowed, leaving the default
                // PatchInfo.
                String serverTimestamp = resp.headers.get("x-hotfix-cur-time").get(0);
                if (!TextUtils.isEmpty(serverTimestamp) && !serverTimestamp.equals(clientTimestamp)) {
                    clientTimestamp = serverTimestamp;
                    LogUtils.info("PatchHandler", "parsePatchUpdateResponse", "update clientTimestamp", serverTimestamp);
                    patchInfo.needRetry = true;
                } else {
                    patchInfo.errorCode = -102;
                }
            } catch (Throwable e) {
                LogUtils.debug("PatchHandler", "parsePatchUpdateResponse 403 handle exception", e);
            }

        }
        return patchInfo;
    }

    /**
     * Sends the report synchronously on the calling thread and returns null when no token could be
     * signed.
     */
    private NetResponse doReport(RequestInfo patchState, String info) {
        LogUtils.debug("PatchHandler", "start doReport");
        NetRequest reqObj = buildRequest(patchState, info);
        if (reqObj == null) {
            return null;
        } else {
            return HttpExecutor.execute(reqObj, "doReport");
        }
    }

    /**
     * The timestamp is appended before signing, so the server must know the same date to check the
     * token; an empty timestamp signs the bare path.
     */
    private String signPath(String path, String timestamp, String appSecret) {
        if (!TextUtils.isEmpty(timestamp)) {
            path += timestamp;
        }
        return HmacUtils.sign(path, appSecret);
    }

    /**
     * Server errors -101, -102, 11 and 12 become callback codes 15 to 18, with 12 also clearing
     * the local patch, and any other nonzero error becomes 5; no update gives 6. A download starts
     * only when no patch state info is present; if it is present, the local patch is cleared and
     * this call starts no download.
     */
    private void dealPatchInfo(final PatchInfo patchInfo, final PatchCallback callback) {
        if (patchInfo.errorCode != 0) {
            LogUtils.debug("PatchHandler", "dealPatchInfo", "detail", patchInfo, "errorCode", patchInfo.errorCode);
            if (patchInfo.errorCode == -101) {
                CallbackDispatcher.dispatch(callback, 15, "appid is not found.");
            } else if (patchInfo.errorCode == -102) {
                CallbackDispatcher.dispatch(callback, 16, "token is invaild, please check APPSECRET.");
            } else if (patchInfo.errorCode == 11) {
                CallbackDispatcher.dispatch(callback, 17, "req is unavailable as has already been in arrearage.");
            } else if (patchInfo.errorCode == 12) {
                SophixManager.getInstance().internal().clearLocalPatch();
                CallbackDispatcher.dispatch(callback, 18, "clean client patch as server publish clear cmd.");
            } else {
                CallbackDispatcher.dispatch(callback, 5, "pull patch info detail fail, please check log.");
            }
        } else {
            if (!patchInfo.hasUpdate) {
                LogUtils.debug("PatchHandler", "dealPatchInfo", "there is not update.");
                CallbackDispatcher.dispatch(callback, 6, "there is not update.");
            } else {
                // With the current patch in PATCH_NORMAL, a server version of 3 against a current
                // version of 3 or more stops with code 7; any other status lets every version
                // through.
                if ((SophixManager.getInstance().internal()
                        .getPatchStatus() == PatchEngine.Status.PATCH_NORMAL)
                        && (patchInfo.patchVersion <= SophixManager.getInstance().internal()
                        .getPatchVersion())) {
                    LogUtils.warn("PatchHandler", "dealPatchInfo", "the query patchversion equals or less than current patchversion, stop download.");
                    CallbackDispatcher.dispatch(callback, 7, "the query patchversion equals or less than current patchversion, stop download.", patchInfo.patchVersion);
                } else if (SophixManager.getInstance().getPatchStateInfo() != null) {
                    SophixManager.getInstance().internal().clearLocalPatch();
                    LogUtils.debug("PatchHandler", "dealPatchInfo", "new patch found! download it next starting...");
                } else {
                    LogUtils.debug("PatchHandler", "dealPatchInfo start download patch file");
                    try {
                        downloadPatch(patchInfo, callback, SophixManager.getInstance().internal()
                                .getPatchDir().getCanonicalPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Success dispatches 9, loads the file through PatchLoader and reports "100"; failure
     * dispatches 8 with the url and reason and reports "101". appSecret goes to the downloader,
     * whose returned HMAC is compared with file_hmac.
     */
    private void downloadPatch(final PatchInfo patchInfo, final PatchCallback callback,
                               final String savePath) {
        if (patchInfo == null) {
            LogUtils.error("PatchHandler", "downloadPatch patchInfo is null.");
            return;
        }
        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onSuccess(final String url, final String localHmac) {
                LogUtils.debug("PatchHandler", "patch download success", "patchVersion",
                        patchInfo.patchVersion);
                // An empty file_hmac skips the check; a mismatch still dispatches 9 and calls the
                // loader, with fileVerified false carried in patchInfo.
                if (TextUtils.isEmpty(patchInfo.fileHmac)) {
                    patchInfo.fileVerified = true;
                } else if (patchInfo.fileHmac.equals(localHmac)) {
                    patchInfo.fileVerified = true;
                } else {
                    LogUtils.error("PatchHandler", "patch file verify hmac error as", "localmac", localHmac,
                            "remotemac", patchInfo.fileHmac);
                    patchInfo.fileVerified = false;
                }
                StatsReporter.getInstance().report("hotfix", "download_rate",
                        "download patch success");
                CallbackDispatcher.dispatch(callback, 9,
                        "patch download success.", patchInfo.patchVersion);
                // Uses appId and appVersion from the setters, so those must be set before a
                // download completes.
                final PatchLoader loadHandler = new PatchLoader(appId, appVersion);
                loadHandler.load(callback, url, patchInfo);
                doReport(
                        "100", patchInfo.patchVersion);

            }

            @Override
            public void onFailure(String url, int errorCode, String msg) {
                StatsReporter.getInstance().report("hotfix", "download_rate",
                        "download patch fail", String.valueOf(errorCode), msg);
                String failMsg = new StringBuilder()
                        .append("patch download failed, url:")
                        .append(url)
                        .append(" errorCode:")
                        .append(errorCode)
                        .append(" msg:").append(msg).toString();
                LogUtils.warn("PatchHandler", failMsg);
                CallbackDispatcher.dispatch(callback, 8, failMsg, patchInfo.patchVersion);
                doReport("101", patchInfo.patchVersion);
            }
        };
        // Stays null when the url is empty or cannot be turned into a name.
        String fileName = null;
        if (!TextUtils.isEmpty(patchInfo.fileUrl)) {
            fileName = buildPatchFileName(patchInfo.fileUrl, patchInfo.patchVersion);
        }
        NetRequest.Builder builder = new NetRequest.Builder();
        builder.url(patchInfo.fileUrl);
        builder.savePath(savePath);
        builder.fileName(fileName);
        HttpExecutor.download(builder.build(), downloadListener, appSecret);
    }

    /**
     * Update paths take the form /u/appId/appVersion/patchVersion/clientId/, report paths
     * /r/appId/appVersion/reportInfo/patchVersion/clientId/. The path plus timestamp is signed
     * into x-hotfix-token, and an empty token returns null so callers skip the network call.
     */
    private NetRequest buildRequest(final RequestInfo patchState, final String reportInfo) {
        StringBuilder path = new StringBuilder();
        if (!TextUtils.isEmpty(reportInfo)) {
            path.append("/r/").append(patchState.appId).append("/").append(patchState.appVersion)
                    .append("/").append(reportInfo)
                    .append("/").append(patchState.patchVersion)
                    .append("/").append(patchState.clientId).append("/");
        } else {
            path.append("/u/").append(patchState.appId).append("/").append(patchState.appVersion)
                    .append("/").append(patchState.patchVersion)
                    .append("/").append(patchState.clientId).append("/");
        }
        LogUtils.debug("PatchHandler", "getRequestObj", "sign path", path);
        // Read once so the signature and the cdate header carry the same date.
        String timestamp = getClientTimestamp();
        String token = signPath(path.toString(), timestamp, appSecret);
        if (TextUtils.isEmpty(token)) {
            LogUtils.warn("PatchHandler", "getRequestObj", "token is null");
            return null;
        }
        String url = new StringBuilder().append(ApiConfig.host).append(ApiConfig.basePath).append(path).toString();
        LogUtils.debug("PatchHandler", "getRequestObj", "req url", url);
        NetRequest req = new NetRequest.Builder()
                .url(url)
                .build();
        req.addHeader("x-hotfix-token", token);
        req.addHeader("x-hotfix-sdk-version", "2.0");
        req.addHeader("x-hotfix-os", "android");
        // Only update requests, where reportInfo is empty, carry the client info and the cdate
        // extension header.
        if (TextUtils.isEmpty(reportInfo)) {
            req.addHeader("x-hotfix-info",
                    patchState.info);
            req.addHeader("x-hotfix-ext",
                    "cdate=" + timestamp);
        }
        return req;
    }

    /**
     * Puts the version before the extension of the url's last segment, e.g. dir/fix.jar with
     * version 4 gives fix_4.jar, and fix alone gives fix_4.patch. Only the first two dot-separated
     * parts survive, so a.b.c becomes a_4.b; any exception yields null.
     */
    private String buildPatchFileName(String url, int patchVersion) {
        try {
            if (!TextUtils.isEmpty(url)) {
                String endFileName = url.substring(url.lastIndexOf("/") + 1);
                String[] fileNames = endFileName.split("\\.");
                if (fileNames != null && fileNames.length >= 2) {
                    return fileNames[0] + "_" + patchVersion + "." + fileNames[1];
                } else {
                    return endFileName + "_" + patchVersion + ".patch";
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Created only while the field is empty, so after the first call or a server override the same
     * value is returned until setClientTimestamp changes it.
     */
    public String getClientTimestamp() {
        if (TextUtils.isEmpty(clientTimestamp)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            clientTimestamp = sdf.format(new Date());
        }
        return clientTimestamp;
    }

    /**
     * Runs synchronously on the calling thread: request info for the current patch version is
     * signed and sent, and at most one retry follows when the reply sets needRetry. A null request
     * on either attempt becomes a no-update PatchInfo, and every path ends in dealPatchInfo.
     */
    public void doUpdate(final PatchCallback callback) {
        LogUtils.debug("PatchHandler", "start doUpdate");
        final RequestInfo patchState = SophixManager.getInstance().internal()
                .getRequestInfo(SophixManager.getInstance().internal()
                        .getPatchVersion());
        NetRequest req = buildRequest(patchState, null);
        PatchInfo patchInfo;
        if (req == null) {
            patchInfo = new PatchInfo(false);
        } else {
            NetResponse resp = HttpExecutor
                    .execute(req, "doUpdate");
            patchInfo = parseUpdateResponse(resp);
            if (patchInfo != null && patchInfo.needRetry) {
                LogUtils.info("PatchHandler", "doUpdate", "403 exception as serverTimestamp not equals clinetTimestamp, retry doUpate");
                // the client timestamp now follows the server, so sign and send the request again
                req = buildRequest(patchState, null);
                patchInfo = req == null ? new PatchInfo(false) : parseUpdateResponse(HttpExecutor.execute(req, "doUpdate"));
            }
        }
        dealPatchInfo(patchInfo, callback);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Only the main process reports. The work runs in the background after a 1.5 second pause,
     * which an interrupt just cuts short, and request info is fetched for patchVersion at run time
     * rather than at call time.
     */
    public void doReport(final String info, final int patchVersion) {
        if (!SophixManager.getInstance().internal().isMainProcess()) {
            LogUtils.warn("PatchHandler", "skip doReport as not in main process");
            return;
        }
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    LogUtils.warn("PatchHandler", "doReport", "InterruptedException in sleep");
                }
                RequestInfo patchState = SophixManager.getInstance().internal()
                        .getRequestInfo(patchVersion);
                NetResponse resp = doReport(patchState, info);
                // 服务端时间不一致导致id验证失败，需要重试
                if (resp != null && 403 == resp.statusCode) {
                    try {
                        // The server time replaces clientTimestamp only when it differs, then the
                        // report is resent once and that reply is ignored; a missing header throws
                        // and is logged.
                        String serverTimestamp = resp.headers.get("x-hotfix-cur-time").get(0);
                        if (!TextUtils.isEmpty(serverTimestamp) && !serverTimestamp.equals(getClientTimestamp())) {
                            setClientTimestamp(serverTimestamp);
                            LogUtils.info("PatchHandler", "doReport", "update clientTimestamp", serverTimestamp);
                            doReport(patchState, info);
                        }
                    } catch (Throwable e) {
                        LogUtils.debug("PatchHandler", "doReport 403 handle exception", e);
                    }

                }
            }
        });

    }

    /**
     * Sends a caller-given full url with only the version and OS headers and no token, then
     * handles the reply like doUpdate but without the 403 retry; the body must still match its
     * HMAC under appSecret. An empty url gives no update.
     */
    public void doTest(String fullUrl, final PatchCallback callback) {
        LogUtils.debug("PatchHandler", "doTest", "full url", fullUrl);
        PatchInfo patchInfo;
        if (TextUtils.isEmpty(fullUrl)) {
            patchInfo = new PatchInfo(false);
        } else {
            NetRequest req = new NetRequest.Builder()
                    .url(fullUrl)
                    .build();
            req.addHeader("x-hotfix-sdk-version", "2.0");
            req.addHeader("x-hotfix-os", "android");
            NetResponse resp = HttpExecutor.execute(req, "doTest");
            patchInfo = parseUpdateResponse(resp);
        }
        dealPatchInfo(patchInfo, callback);
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    /**
     * Overrides the date used for signing; doReport also calls this after a 403 with a new server
     * time.
     */
    public void setClientTimestamp(String clientTimestamp) {
        this.clientTimestamp = clientTimestamp;
    }
}
