/*
 * Asks a BaseActivity for one permission at a time and routes the outcome to a grant or a deny
 * callback. request() wraps both callbacks in a RequestListenerAdapter stored under the request
 * code. It then grants at once, denies, shows a rationale dialog or asks the system. The
 * activity's permission-result callback must pass the same code to handleResult(), which fires the
 * stored listener. Entries are never removed from requestMap, and a reused code replaces the
 * earlier listener.
 */
package com.cymezo.idPhotoVerify.util

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Build
import android.util.SparseArray
import androidx.core.app.ActivityCompat
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.photograph.R

/**
 * 权限帮助类
 */
class PermissionHelper(private val activity: BaseActivity) {

    //请求监听
    private val requestMap = SparseArray<OnRequestListener>()

    //检查权限是否具有
    private fun hasPermission(permission: String) =
        androidx.core.content.ContextCompat.checkSelfPermission(
            activity,
            permission
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * 请求权限
     *
     * @param code        请求码
     * @param permission  权限
     * @param onGrant     授权监听
     * @param onDeny      拒绝监听
     * @param message     权限说明
     */
    fun request(
        code: Int,
        permission: String,
        onGrant: OnGrantListener,
        onDeny: OnDenyListener,
        message: String?
    ) {
        val listener = RequestListenerAdapter(onGrant, onDeny)
        // The listener is stored before any branch, so a later handleResult with this code fires
        // it again even after an instant grant.
        requestMap.put(code, listener)
        // Below API 23 permissions are granted at install time, so the grant callback runs at
        // once.
        if (Build.VERSION.SDK_INT < 23) {
            listener.onGrant()
            return
        }
        if (hasPermission(permission)) {
            listener.onGrant()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            if (message == null) {
                listener.onDeny()
                return
            }
            // The dialog's OK button reissues the system request with the same code, so its answer
            // comes back through handleResult; dismissing the dialog calls neither callback.
            activity.runOnUiThread { showRationaleDialog(code, permission, message) }
        } else {
            // The system's answer arrives later through handleResult with this code.
            ActivityCompat.requestPermissions(activity, arrayOf(permission), code)
        }
    }

    //显示想要拒绝的理由
    private fun showRationaleDialog(code: Int, permission: String, message: String?) {
        AppLogger.debug("")
        AlertDialog.Builder(activity)
            .setTitle(R.string.permission_title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(permission), code
                )
            }
            .show()
    }

    /**
     * 处理结果
     *
     * @param requestCode  请求码
     * @param grantResults 授权结果
     */
    fun handleResult(requestCode: Int, grantResults: IntArray) {
        val listener = requestMap.get(requestCode)
        if (listener != null) {
            // Only index 0 is read because request() asks for a single permission; an empty array
            // counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                listener.onGrant()
            } else {
                listener.onDeny()
            }
        }
    }

    //授权回调
    interface OnGrantListener {
        fun onGrant()
    }

    //拒绝回调
    interface OnDenyListener {
        fun onDeny()
    }

    /**
     * This is the form stored per request code; RequestListenerAdapter builds it from the two
     * single-method listeners.
     */
    interface OnRequestListener {
        fun onGrant()
        fun onDeny()
    }

    //权限
    interface Permission {
        companion object {
            const val READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE
            const val CAMERA_PERMISSION = Manifest.permission.CAMERA
            const val PERMISSION_NONE_1 = ""
            const val PERMISSION_NONE_2 = ""
            const val PERMISSION_NONE_3 = ""
            const val PERMISSION_NONE_4 = ""
        }
    }

    //请求码
    interface Code {
        /**
         * Pass one of these as code to request(); handleResult matches results by the same value.
         */
        companion object {
            const val REQUEST_CAMERA = 1001
            const val REQUEST_STORAGE = 1002
            const val REQUEST_CODE_3 = 1003
        }
    }
}
