// Stand-in for the Sophix hotfix SDK's HTTP request (not served), written from PatchHandler's use: a GET url with
// headers, and for a download where to save the file.
package com.taobao.sophix.c;

import java.util.LinkedHashMap;
import java.util.Map;

public class NetRequest {
    final String url;
    final String savePath;
    final String fileName;
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    private NetRequest(Builder builder) {
        url = builder.url;
        savePath = builder.savePath;
        fileName = builder.fileName;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public static class Builder {
        private String url;
        private String savePath;
        private String fileName;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder savePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public NetRequest build() {
            return new NetRequest(this);
        }
    }
}
