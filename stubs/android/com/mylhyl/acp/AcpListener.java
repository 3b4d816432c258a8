// Stand-in for Acp's com.mylhyl.acp.AcpListener (not served): the answer to a permission request.
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {

    /** all permissions granted */
    void onGranted();

    /** permissions: the denied ones */
    void onDenied(List<String> permissions);
}
