/*
 * Every screen extends this class. onCreate lays the screen out and installs its toolbar before
 * the init hooks run. All the loading and message helpers share one ProgressDialog, and permission
 * results go to a PermissionHelper that exists only once a screen has asked for one.
 */
package com.cymezo.idPhotoVerify.base

import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.cymezo.idPhotoVerify.util.PermissionHelper
import com.cymezo.photograph.R

/**
 * Base of every screen: onCreate applies changeWindowStyle, sets getLayoutId()'s layout, then runs
 * initStatus, initUI and initEvent in that order (screens create in initUI what initEvent uses).
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Stays null until getPermissionHelper is first called; until then permission results are not
     * passed on.
     */
    private var permissionHelper: PermissionHelper? = null

    // Read when the dialog is shown, so a screen may set it in initUI.
    var progressCancelable = true

    /**
     * Built on first use; dismissProgressDialog in onDestroy reads isShowing, so the dialog is
     * created even for a screen that never showed one.
     */
    val progressDialog: ProgressDialog by lazy { ProgressDialog(this) }

    abstract fun getLayoutId(): Int

    abstract fun initUI()

    abstract fun initEvent()

    open fun initStatus() {}

    open fun changeWindowStyle() {}

    // A screen may cache its views by id; clearViewCache runs in onDestroy.
    open fun findChildView(id: Int): View? = findViewById(id)

    open fun clearViewCache() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, because window features must be requested before content is
        // set.
        changeWindowStyle()
        setContentView(getLayoutId())
        // A layout with a Toolbar of id "toolbar" gets it as action bar with an up arrow, which
        // the screens handle as android.R.id.home.
        toolbar()?.let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        initStatus()
        initUI()
        initEvent()
    }

    fun toolbar(): Toolbar? = findViewById(R.id.toolbar)

    fun getPermissionHelper(): PermissionHelper? {
        if (permissionHelper == null) permissionHelper = PermissionHelper(this)
        return permissionHelper
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper?.handleResult(requestCode, grantResults)
    }

    // dark = true gives dark status bar icons (for a light bar).
    fun setDarkStatusBar(dark: Boolean) {
        // The light status bar flag exists from API 23; older systems leave the bar unchanged.
        if (Build.VERSION.SDK_INT < 23) return
        val decor = window.decorView
        // Only the light status bar bit is set or cleared; the other system UI flags stay as they
        // were.
        decor.systemUiVisibility = if (dark) decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    open fun showProgressDialog(title: String?) {
        // A finishing screen shows nothing, since its window is going away.
        if (isFinishing) return
        progressDialog.setMessage(title ?: "")
        progressDialog.setCancelable(progressCancelable)
        progressDialog.setCanceledOnTouchOutside(false)
        // A dialog already on screen only takes the new message and cancel setting.
        if (!progressDialog.isShowing) progressDialog.show()
    }

    open fun dismissProgressDialog() {
        if (progressDialog.isShowing) progressDialog.dismiss()
    }

    // The doodle is done and its order is being placed: the dialog stays up with that message.
    open fun showSubmitOrderDialog() = showProgressDialog("正在提交订单...")

    /**
     * All these helpers drive the same dialog, so any hide call closes what any show call opened,
     * and a second show only replaces the message.
     */
    open fun showProgress() = showProgressDialog("加载中...")

    open fun showMessage(message: String) = showProgressDialog(message)

    open fun dismissProgress() = dismissProgressDialog()

    open fun showLoadingDialog() = showProgressDialog("加载中...")

    open fun dismissLoadingDialog() = dismissProgressDialog()

    open fun hideLoadingDialog() = dismissProgressDialog()

    open fun showLoading() = showProgressDialog("加载中...")

    open fun hideLoading() = dismissProgressDialog()

    override fun onDestroy() {
        clearViewCache()
        // Dismissed before super.onDestroy, while the window the dialog belongs to still exists.
        dismissProgressDialog()
        super.onDestroy()
    }
}
