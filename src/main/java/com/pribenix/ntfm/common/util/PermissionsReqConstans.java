/*
 * Shared request code for matching a camera permission request to its result.
 */
package com.pribenix.ntfm.common.util;

public class PermissionsReqConstans {
    //相机权限申请编码
    public static int MY_PERMISSIONS_REQUEST_CAMERA = 200;
}
