/*
 * Shows a looping banner of images passed in through the intent's "data" extra and lets the user
 * share the page on screen. A page-change listener keeps currentPosition and the "n/N" indicator
 * current. When share is pressed, the image at currentPosition is loaded with Glide as a Bitmap
 * and saved as a JPEG under DCIM/Camera. That file is then sent out with an ACTION_SEND intent. A
 * single ProgressDialog is shown when the load starts and dismissed once the save ends, whether it
 * succeeds or fails. The banner's auto-play follows the activity lifecycle through onPause and
 * onResume.
 */
package com.cymezo.idPhotoVerify.main

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.idPhotoVerify.util.StatusBarUtil
import com.cymezo.idPhotoVerify.view.Banner.MZBannerView
import com.cymezo.idPhotoVerify.view.Banner.holder.MZViewHolder
import com.cymezo.photograph.R
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_share.*
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ShareActivity : Activity() {

    /**
     * Created in initDialog, which runs after initUI; this is safe because only the click handlers
     * and shareImage use it.
     */
    private var dialog: ProgressDialog? = null
    /**
     * Zero-based index of the selected page; it starts at 0, so sharing before any swipe uses the
     * first image.
     */
    private var currentPosition = 0

    /**
     * Image sources, each passed as-is to Glide for both display and sharing.
     */
    private var mData: MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        initWindow()
        initUI()
        initDialog()
    }

    override fun onPause() {
        super.onPause()
        // Banner auto-play stops while the activity is in the background and restarts in onResume.
        bv_spec.pause()
    }

    override fun onResume() {
        super.onResume()
        bv_spec.start()
    }

    private fun initWindow() {
        val window: Window = window
        // On API 19 to 20 only the translucent status bar flag is available.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.KITKAT..20)
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        //android sdk >= 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On 21 and later the translucent flags give way to a layout drawn behind the system
            // bars, with a transparent status bar and a black navigation bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

            val decorView = window.decorView
            decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.BLACK
        }

        if (StatusBarUtil.isSupported(this)) {
            StatusBarUtil.setStatusBarPadding(findViewById<View>(android.R.id.content))
        }
    }

    private fun startDialog() {
        // Comparing with false leaves a null dialog alone and avoids calling show on a dialog
        // already on screen.
        if (dialog?.isShowing == false) {
            dialog?.show()
        }
    }

    private fun dismissDialog() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    private fun initDialog() {
        dialog = ProgressDialog(this)
        dialog?.setTitle(getString(R.string.dialog_title_local))
        dialog?.setMessage("保存照片中...")
        dialog?.setCancelable(false)
        // The dialog is not cancelable, so this listener is what lets Back close it, on
        // ACTION_DOWN only. Returning false keeps the default key handling.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    dialog!!.dismiss()
                }
            }
            false
        }
    }

    @SuppressLint("SetTextI18n")
    fun initUI() {
        mData = intent.getStringArrayListExtra("data")
        val message = intent.getStringExtra("message")
        // A missing or empty message hides the text view; INVISIBLE keeps its layout space.
        if (message != null && "" != message) {
            tv_wish.text = message
        } else {
            tv_wish.visibility = View.INVISIBLE
        }

        (bv_spec as MZBannerView<String>).setPages(mData, BannerViewHolderCreator)
        bv_spec.setCanLoop(true)
        bv_spec.setIndicatorVisible(false)

        iv_close.setOnClickListener {
            finish()
        }

        // Sets the starting indicator, for example "1/3" for three images; with an empty list the
        // indicator is left untouched.
        if (mData.isNotEmpty()) {
            tv_indicator.text = "1/" + mData.size
        }

        bv_spec.addPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The position is zero-based, so with three images position 2 shows "3/3".
                tv_indicator.text = "${position + 1}/${mData.size}"
                currentPosition = position
            }
        })

        bt_share.setOnClickListener {
            // With no image passed there is nothing to share.
            if (mData.isEmpty()) return@setOnClickListener
            AppLogger.debug("currentPosition====$currentPosition")
            // The one-based page number picks the analytics event, so only pages 1 to 3 are
            // counted.
            when (currentPosition + 1) {
                1 -> {
                    MobclickAgent.onEvent(this, CountClick.ShareClick1.key)
                    AppLogger.debug("currentPosition====$currentPosition")
                }
                2 -> MobclickAgent.onEvent(this, CountClick.ShareClick2.key)
                3 -> MobclickAgent.onEvent(this, CountClick.ShareClick3.key)
            }
            // Shown before the asynchronous load; shareImage dismisses it on every path after the
            // save.
            startDialog()
            Glide.with(this)
                    .asBitmap()
                    .load(mData[currentPosition])
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            shareImage(resource, this@ShareActivity)
                        }
                    })
        }
    }

    fun shareImage(bmp: Bitmap, mContext: Context) {
        // Named from the current time in milliseconds, so repeated shares produce separate files.
        val name = System.currentTimeMillis().toString() + ".jpg"
        val cameraDir = File(Environment.getExternalStorageDirectory().absolutePath + File.separator +
                Environment.DIRECTORY_DCIM + File.separator + "Camera")
        // The result of mkdirs is not checked; if the folder is still missing, opening the stream
        // throws FileNotFoundException below.
        if (!cameraDir.exists()) {
            cameraDir.mkdirs()
        }
        // The JPEG path inside that folder, e.g. ".../Camera/<millis>.jpg".
        val picFile = File(cameraDir, name)
        try {
            val fos = FileOutputStream(picFile)
            // Writes at maximum JPEG quality, 100.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            dismissDialog()
            AppLogger.showToast("保存照片失败")
            return
        } catch (e: IOException) {
            e.printStackTrace()
            dismissDialog()
            AppLogger.showToast("保存照片失败")
            return
        }

        dismissDialog()
        val uris = mutableListOf<Uri>()
        var imageUri: Uri?
        try {
            imageUri = if (mContext.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri.parse(MediaStore.Images.Media.insertImage(mContext.contentResolver, picFile.absolutePath, name, null))
            } else {
                Uri.fromFile(File(picFile.path))
            }
            uris.add(imageUri)
        } catch (e: Exception) {
            AppLogger.error(e.toString())
            imageUri = null
        }

        val shareIntent = Intent()
        // Lets the receiving app open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        shareIntent.type = "image/*"
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
        mContext.startActivity(shareIntent)
    }

    /**
     * createView inflates the page and stores its ImageView, and onBind then loads into that view,
     * so the banner must call createView first.
     */
    class BannerViewHolder : MZViewHolder<String> {
        private var imageView: ImageView? = null
        override fun createView(context: Context): View {
            // 返回页面布局
            val view = LayoutInflater.from(context).inflate(R.layout.banner_item, null)
            imageView = view.findViewById<View>(R.id.banner_image) as ImageView
            return view
        }

        /**
         * The icon_share_error image is shown when the load fails.
         */
        override fun onBind(context: Context, position: Int, data: String?) {
            // 数据绑定
            Glide.with(context)
                    .load(data)
                    .error(R.mipmap.icon_share_error)
                    .into(imageView!!)
        }
    }
}
