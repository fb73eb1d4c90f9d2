// Stand-in for EZPermission's PermissionCallback (library not served): the outcome of a request,
// per permission group and for the whole request. Every method has an empty default.
package cn.ezandroid.ezpermission;

public interface PermissionCallback {
  default void onAllPermissionsGranted() {
  }

  default void onPermissionGranted(Permission permission) {
  }

  default void onPermissionDenied(Permission permission, boolean isNoLongerPrompted) {
  }
}
