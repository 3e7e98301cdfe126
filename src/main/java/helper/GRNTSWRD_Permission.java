/*
 * Asks Android for one runtime permission per public method, and asks only when that permission is
 * not yet granted. Every request uses request code 0, so a result callback cannot tell from the
 * code alone which permission it answers.
 */
package helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class GRNTSWRD_Permission {

    //region request permission
    public static void requestInternetPermission(Activity activity){
        requestPermission(activity, Manifest.permission.INTERNET);
    }

    public static void requestReadExternalStoragePermission(Activity activity){
        requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void requestWriteExternalStoragePermission(Activity activity){
        requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // Returns true when the permission has not been granted yet
    private static boolean checkPermission(Activity activity, String permission){
        // The sense is inverted: true means the permission is missing and a request is still
        // needed.
        return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    private static void requestPermission(Activity activity, String permission){
        if (checkPermission(activity, permission)){
            // Wraps the single permission in a one-element array because the support library's
            // request call takes a list of permissions.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
        }
    }
    //endregion
}
