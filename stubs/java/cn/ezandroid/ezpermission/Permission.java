// Stand-in for EZPermission's Permission (library not served): a group of runtime permissions that
// is available when every one of them is granted.
package cn.ezandroid.ezpermission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class Permission {
  public static final String[] STORAGE = {
      Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

  final String[] permissions;

  public Permission(String... permissions) {
    this.permissions = permissions;
  }

  public boolean available(Context context) {
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }
}
