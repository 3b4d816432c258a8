// Stand-in for Acp's com.mylhyl.acp.AcpListener (not served): the answer to a permission request.
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {

    /** 全部权限已授予 */
    void onGranted();

    /** permissions: 被拒绝的权限 */
    void onDenied(List<String> permissions);
}
