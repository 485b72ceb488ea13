// Stand-in for XXPermissions (com.hjq.permissions): the result of XXPermissions.request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Some or all of the asked permissions are granted; all is true when none is missing. */
    void onGranted(List<String> permissions, boolean all);

    /** These permissions are denied; never is true when the system will not ask again. */
    void onDenied(List<String> permissions, boolean never);
}
