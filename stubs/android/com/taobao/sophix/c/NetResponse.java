// Stand-in for the Sophix hotfix SDK's HTTP response (not served): status, headers (names case-insensitive) and body.
package com.taobao.sophix.c;

import java.util.List;
import java.util.Map;

public class NetResponse {
    public final int statusCode;
    public final Map<String, List<String>> headers;
    public final byte[] body;

    NetResponse(int statusCode, Map<String, List<String>> headers, byte[] body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }
}
