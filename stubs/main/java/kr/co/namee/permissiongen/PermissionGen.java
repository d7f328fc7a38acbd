/*
 * Stand-in for PermissionGen (kr.co.namee.permissiongen), the outside runtime-permission library
 * MainActivity.checkPermission uses. No registry serves it, so this file holds the members
 * MainActivity calls: with, addRequestCode, permissions and request.
 */
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one permission request for an Activity. request() asks the Activity for the listed
 * permissions it does not hold yet; the answer comes back to the Activity's
 * onRequestPermissionsResult under the request code.
 */
public class PermissionGen {

    private final Activity mActivity;
    private int mRequestCode;
    private String[] mPermissions = new String[0];

    private PermissionGen(Activity activity) {
        mActivity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    /**
     * Before API 23 permissions are granted at install time, so there is nothing to ask.
     */
    public void request() {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        List<String> denied = new ArrayList<String>();
        for (String permission : mPermissions) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.size() > 0) {
            mActivity.requestPermissions(denied.toArray(new String[denied.size()]), mRequestCode);
        }
    }
}
