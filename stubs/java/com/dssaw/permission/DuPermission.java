// Stand-in for the DuPermission library: asks the platform for runtime permissions and reports
// the result; when some are missing it asks for them and answers from the platform's result.
package com.dssaw.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dssaw.permission.bean.PermissionBean;

import java.util.ArrayList;
import java.util.List;

public class DuPermission {

    private final Context mContext;
    private String[] mPermissions = new String[0];

    private DuPermission(Context context) {
        mContext = context;
    }

    public static DuPermission with(Context context) {
        return new DuPermission(context);
    }

    public DuPermission permissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    /**
     * The rationale dialog of the library; the platform's own permission dialog is used instead.
     */
    public DuPermission showDialog(boolean show) {
        return this;
    }

    public DuPermission modifyDialogMsg(String... messages) {
        return this;
    }

    public void request(final PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (mContext.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.hasPermission();
        } else if (mContext instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RequestFragment fragment = new RequestFragment();
            fragment.mPermissions = missing.toArray(new String[0]);
            fragment.mCallback = callback;
            FragmentManager manager = ((Activity) mContext).getFragmentManager();
            manager.beginTransaction().add(fragment, "du_permission").commitAllowingStateLoss();
        } else {
            List<PermissionBean> denied = new ArrayList<>();
            for (String permission : missing) {
                denied.add(new PermissionBean(permission));
            }
            callback.noPermissions(denied, new ArrayList<PermissionBean>());
        }
    }

    /**
     * A window-less fragment that asks the platform and hands its answer to the callback.
     */
    public static class RequestFragment extends Fragment {
        String[] mPermissions;
        PermissionCallback mCallback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mPermissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(mPermissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<PermissionBean> denied = new ArrayList<>();
            List<PermissionBean> forever = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    (shouldShowRequestPermissionRationale(permissions[i]) ? denied : forever).add(new PermissionBean(permissions[i]));
                }
            }
            if (denied.isEmpty() && forever.isEmpty()) {
                mCallback.hasPermission();
            } else {
                mCallback.noPermissions(denied, forever);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
