// Stand-in for the Sophix hotfix SDK's signing helper (not served): HmacSHA256 with the app secret, lower-case hex;
// null when there is nothing to sign or no secret.
package com.taobao.sophix.d;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String sign(String data, String key) {
        return data == null ? null : sign(data.getBytes(UTF8), key);
    }

    public static String sign(byte[] data, String key) {
        if (data == null || key == null || key.length() == 0) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(UTF8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.warn("HmacUtils", "sign failed", e);
            return null;
        }
    }
}
