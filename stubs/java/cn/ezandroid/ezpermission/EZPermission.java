// Stand-in for EZPermission (library not served): checks a set of runtime permission groups and
// asks the user for the missing ones through a headless fragment of the calling activity, then
// reports each group and the whole request to the callback.
package cn.ezandroid.ezpermission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EZPermission {
  private static final int REQUEST_CODE = 0x5E2;
  private static final String FRAGMENT_TAG = "ezpermission_request";

  private final Permission[] permissions;

  private EZPermission(Permission[] permissions) {
    this.permissions = permissions;
  }

  public static EZPermission permissions(Permission... permissions) {
    return new EZPermission(permissions);
  }

  public void apply(Context context, PermissionCallback callback) {
    List<String> missing = new ArrayList<>();
    for (Permission permission : permissions) {
      if (!permission.available(context)) {
        missing.addAll(Arrays.asList(permission.permissions));
      }
    }
    if (missing.isEmpty()) {
      report(null, callback);
    } else if (context instanceof Activity && Build.VERSION.SDK_INT >= 23) {
      RequestFragment fragment = new RequestFragment();
      fragment.request = this;
      fragment.callback = callback;
      fragment.names = missing.toArray(new String[0]);
      ((Activity) context).getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG)
          .commitAllowingStateLoss();
    } else {
      for (Permission permission : permissions) {
        if (permission.available(context)) {
          callback.onPermissionGranted(permission);
        } else {
          callback.onPermissionDenied(permission, false);
        }
      }
    }
  }

  /** Reports every group; activity is null when nothing had to be asked. */
  private void report(Activity activity, PermissionCallback callback) {
    boolean all = true;
    for (Permission permission : permissions) {
      if (activity == null || permission.available(activity)) {
        callback.onPermissionGranted(permission);
      } else {
        all = false;
        boolean noLongerPrompted = true;
        for (String name : permission.permissions) {
          if (activity.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED
              && activity.shouldShowRequestPermissionRationale(name)) {
            noLongerPrompted = false;
          }
        }
        callback.onPermissionDenied(permission, noLongerPrompted);
      }
    }
    if (all) {
      callback.onAllPermissionsGranted();
    }
  }

  public static class RequestFragment extends Fragment {
    EZPermission request;
    PermissionCallback callback;
    String[] names;

    @Override
    public void onAttach(Context context) {
      super.onAttach(context);
      if (names != null) {
        requestPermissions(names, REQUEST_CODE);
      }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      if (requestCode == REQUEST_CODE && request != null) {
        Activity activity = getActivity();
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        request.report(activity, callback);
      }
    }
  }
}
