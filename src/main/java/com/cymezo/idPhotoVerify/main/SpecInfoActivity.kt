/*
 * Shows the details of one photo spec (title, background colours, pixel and paper size, file
 * format, file-size range) and starts taking or picking a photo for it. A SpecInfoPresenter
 * created in initEvent reads the spec and calls back into the view methods here to fill the
 * screen. Tapping the permission text starts a chain: the camera permission first, then on grant
 * the storage-write permission, then on grant the presenter opens the camera. A picture returned
 * from the picker is handed to the presenter's checkPhoto, and onStop unsubscribes the presenter.
 */
package com.cymezo.idPhotoVerify.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.cymezo.idPhotoVerify.api.BOXING_CODE
import com.cymezo.idPhotoVerify.api.checkPic
import com.cymezo.photograph.R.id as ViewIds
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecColorBean
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.idPhotoVerify.util.ListViewHelper
import com.cymezo.idPhotoVerify.util.PermissionHelper
import com.cymezo.idPhotoVerify.view.LittleCircleView
import com.cymezo.photograph.R
import com.umeng.analytics.MobclickAgent
import java.util.Locale

class SpecInfoActivity : BaseActivity(), SpecInfoContract.IView {
    /**
     * Re-measures the spec list after its rows change, so the ListView is sized from all of its
     * children rather than its own scroll height.
     */
    override fun refreshViewHeight() {
        val listView = findViewById<ListView>(ViewIds.spec_info_list_view)
        ListViewHelper.setListViewHeightBasedOnChildren(listView)
    }


    /**
     * Camera-denial flag: the first permanent denial only sets it, and a later one opens the
     * settings dialog. Nothing in this class resets it.
     */
    var isFirst = false

    /**
     * Relies on specInfoPresenter already being set by initEvent, since the lateinit field throws
     * if read before assignment.
     */
    override fun onStop() {
        super.onStop()
        specInfoPresenter.unSubscribe()
    }

    override fun setPresenter(presenter: SpecInfoPresenter) {
    }

    // The picture chosen in pick mode goes to the spec check.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on a successful result for BOXING_CODE that carries a Uri. Cancelled or empty
        // results are ignored.
        if (requestCode == BOXING_CODE && resultCode == RESULT_OK && data?.data != null) {
            specInfoPresenter.checkPhoto(data.data!!)
        }
    }

    private fun checkPermissionWrite() {
        // Its own request code keeps this result apart from the camera request.
        getPermissionHelper()!!.request(PermissionHelper.Code.REQUEST_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                object : PermissionHelper.OnGrantListener {
                    override fun onGrant() {
                        AppLogger.debug("您同意了请求~~")
                        specInfoPresenter.openCamera()
                    }
                }, object : PermissionHelper.OnDenyListener {
            override fun onDeny() {
                // After a denial, a false rationale result means the system will not ask again.
                // Only then does the flag logic run, so an ordinary denial does nothing.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this@SpecInfoActivity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The first permanent denial only flips isFirstRead to true. The next one goes
                    // to the settings dialog, because the flag stays set.
                    if (!isFirstRead)
                        isFirstRead = !isFirstRead
                    else
                        go2System()
                }
            }

        } , "需要使用文件权限用来制作证件照的照片")
    }

    /**
     * Offers a dialog whose OK button opens this app's system details page, where a permission can
     * be granted by hand. Any exception while building or showing the dialog is logged, not
     * thrown.
     */
    private fun go2System() {
        try {
            AlertDialog.Builder(this)
                    .setTitle(R.string.permission_title)
                    .setMessage("跳转系统设置界面")
                    .setPositiveButton(android.R.string.ok,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface , i: Int) {
                                    val intent = Intent()
                                    intent.setAction(
                                            "android.settings.APPLICATION_DETAILS_SETTINGS")
                                    intent.setData(
                                            Uri.fromParts("package" , getPackageName() , null))
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                }
                            })
                    .show()
        } catch (e: Exception) {
            AppLogger.error("sfy::go2System::" + e.toString())
        }
    }

    /**
     * Step one of the permission chain, where a grant leads to the storage request in
     * checkPermissionWrite. A permanent denial is handled like the storage case, but with the
     * separate isFirst flag.
     */
    override fun checkPermission() {
        getPermissionHelper()!!.request(PermissionHelper.Code.REQUEST_CAMERA, Manifest.permission.CAMERA,
                object : PermissionHelper.OnGrantListener {
                    override fun onGrant() {
                        AppLogger.debug("您同意了请求~~")
                        checkPermissionWrite()
                    }
                }, object : PermissionHelper.OnDenyListener {
            override fun onDeny() {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this@SpecInfoActivity,
                                Manifest.permission.CAMERA)) {
                    if (!isFirst)
                        isFirst = !isFirst
                    else
                        go2System()
                }
            }

        } , "需要使用相机权限用来制作证件照的照片")
    }

    override fun showProgress() {
        showLoadingDialog()
    }

    /**
     * Assigned in initEvent. Every presenter call elsewhere in this class needs that assignment to
     * have happened first.
     */
    private lateinit var specInfoPresenter: SpecInfoPresenter

    override fun getLayoutId(): Int {
        // Sends an analytics event each time the layout id is requested, which counts views of
        // this screen.
        MobclickAgent.onEvent(this, CountClick.SpecInfo.key)
        return R.layout.activity_spec_info
    }

    /**
     * Presenter calls run in this order: read the spec from the Intent, bind the list view, then
     * show the spec. The click listeners are attached afterwards.
     */
    override fun initEvent() {
        specInfoPresenter = SpecInfoPresenter(this)
        specInfoPresenter.readSpecFromIntent()


        val listView = findViewById<ListView>(ViewIds.spec_info_list_view)
        specInfoPresenter.setColorList(listView)

        specInfoPresenter.showSpecInfo()
        val showHideButton = findViewById<TextView>(ViewIds.spec_info_show_hide_button)
        showHideButton.setOnClickListener(object : View.OnClickListener {
             override fun onClick( v: View?) {
                // The listener is set on a TextView, so the cast holds. The presenter gets the
                // button itself so it can update it.
                specInfoPresenter.toggleOptions( v as TextView)
            }
        })

        val btn = findViewById<Button>(ViewIds.spec_info_button)
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                specInfoPresenter.takeOrPickPhoto()
            }

        })
    }

    override fun initUI() {
        setDarkStatusBar(false)
        val listView = findViewById<ListView>(ViewIds.spec_info_list_view)
        ListViewHelper.setListViewHeightBasedOnChildren(listView)
        val tv = findViewById<TextView>(ViewIds.agree_permission)
        tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkPermission()
            }

        })
    }

    override fun hideProgress() {
        dismissLoadingDialog()
    }

    /**
     * Builds the file-size text from whichever bounds exist. For example, max 200 and min null
     * gives "不大于200KB", min 10 and max null gives "不小于10KB", and both give "10～200KB". When both
     * are null, the title and value rows are hidden.
     */
    override fun hideOrShowFile(max: Int? , min: Int?) {
        if (min == null && max == null) {
            findViewById<TextView>(ViewIds.spec_info_file_len_tv_title).setVisibility(View.GONE)
            findViewById<TextView>(ViewIds.spec_info_file_len_tv).setVisibility(View.GONE)
        }

        if (max == null) {
            findViewById<TextView>(ViewIds.spec_info_file_len_tv).setText(
                    String.format(Locale.getDefault() , "不小于%dKB" , min))
        } else if (min == null) {
            findViewById<TextView>(ViewIds.spec_info_file_len_tv).setText(
                    String.format(Locale.getDefault() , "不大于%dKB" , max))
        } else {
            findViewById<TextView>(ViewIds.spec_info_file_len_tv).setText(
                    String.format(Locale.getDefault() , "%d～%dKB" , min , max))
        }
    }

    /**
     * Fills the spec card. The resolution rows are always hidden, and the format rows are hidden
     * when specFormat is null or empty. specColor and isShow must be non-null, because both are
     * read with !!.
     */
    @SuppressLint("SetTextI18n")
    override fun showNormalSpecInfo(specName: String? ,
                              specColor: List<SpecColorBean>? ,
                              specPx: String? ,
                              specMm: String ,
                              specFormat: String? ,
                              isShow: Boolean? ,
                              checkOrTake: Int ,
                              count: Int) {
        findViewById<TextView>(ViewIds.spec_info_title).setText(specName)

        findViewById<LittleCircleView>(ViewIds.spec_info_circle).setLists(specColor!!)

        findViewById<TextView>(ViewIds.spec_info_px_tv).setText(specPx)
        findViewById<TextView>(ViewIds.spec_info_paper_tv).setText(specMm)
        findViewById<TextView>(ViewIds.spec_info_res_tv_title).setVisibility(View.GONE)
        findViewById<TextView>(ViewIds.spec_info_res_tv).setVisibility(View.GONE)

        if (specFormat == null || specFormat.isEmpty()) {
            findViewById<TextView>(ViewIds.spec_info_format_tv_title).setVisibility(View.GONE)
            findViewById<TextView>(ViewIds.spec_info_format_tv).setVisibility(View.GONE)
        } else
            findViewById<TextView>(ViewIds.spec_info_format_tv).setText(specFormat)

        AppLogger.debug("count: " + count)
        // When collapsed, the label counts the items beyond the first five. For example, count 12
        // gives "查看其余7项".
        if (isShow!!)
            findViewById<TextView>(ViewIds.spec_info_show_hide_button).setText("收起选项")
        else
            findViewById<TextView>(ViewIds.spec_info_show_hide_button).setText(
                    "查看其余" + (count - 5) + "项")

        // checkOrTake equal to checkPic selects the pick-and-check label; any other value selects
        // the take-photo label.
        if (checkOrTake == checkPic) {
            findViewById<Button>(ViewIds.spec_info_button).setText("选择照片去检测")
        } else {
            findViewById<Button>(ViewIds.spec_info_button).setText("去拍证件照")
        }
    }

    /**
     * Storage-denial flag, used by checkPermissionWrite in the same way isFirst is used for the
     * camera.
     */
    var isFirstRead = false // 文件读取
    var isFirstWrite = false // 文件写入
}
