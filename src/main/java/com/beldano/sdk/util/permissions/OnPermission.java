package com.beldano.sdk.util.permissions;

import java.util.List;

/**
 * Result of XXPermissions.request: exactly one of the two is called.
 */
public interface OnPermission {

    /**
     * At least one permission is granted.
     *
     * @param isAll true when every requested permission is granted
     */
    void hasPermission(List<String> granted, boolean isAll);

    /**
     * None is granted.
     *
     * @param quick true when a permission is denied for good ("don't ask again"), so the system
     *              no longer shows its dialog
     */
    void noPermission(List<String> denied, boolean quick);
}
