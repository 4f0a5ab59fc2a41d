/*
 * Runs a camera preview on a SurfaceView and turns a shutter press into a rotated Bitmap for the
 * presenter's face check. The camera opens when the surface is created and is released when the
 * surface is destroyed. The sensor orientation read at open time turns both the preview and the
 * captured shot. A busy flag lets only one capture run until the presenter or onStop calls
 * resumePreview. initUI sets up the face module and onDestroy releases it.
 */
package com.cymezo.idPhotoVerify.main

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.view.SurfaceHolder
import com.bumptech.glide.Glide
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.photograph.R
import kotlinx.android.synthetic.main.activity_new_camera.*

/**
 * 拍证件照: the preview of the platform camera; the shutter hands the JPEG to the presenter.
 */
@Suppress("DEPRECATION")
class NewCameraActivity : BaseActivity(), NewCameraContract.IView, SurfaceHolder.Callback, Camera.PictureCallback {

    private lateinit var presenter: NewCameraPresenter
    private var camera: Camera? = null
    // Degrees taken from CameraInfo.orientation of camera 0, one of 0, 90, 180 or 270; 0 means the
    // shot is not rotated.
    private var rotation = 0
    // One shot at a time: set by the shutter, cleared by resumePreview.
    private var busy = false

    override fun getLayoutId(): Int = R.layout.activity_new_camera

    override fun initUI() {
        presenter = NewCameraPresenter(this)
        presenter.initFaceModule(this)
        camera_preview.holder.addCallback(this)
    }

    override fun initEvent() {
        camera_shutter.setOnClickListener {
            if (!busy && camera != null) {
                busy = true
                camera!!.takePicture(null, null, this)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        presenter.tipText(camera_tip)
    }

    override fun onStop() {
        super.onStop()
        presenter.unSubscribe()
        // This clears busy and dismisses the dialog, so a shot cut short by stopping does not
        // leave the shutter locked.
        resumePreview()
    }

    override fun onDestroy() {
        presenter.releaseFaceModule()
        super.onDestroy()
    }

    override fun setPresenter(presenter: NewCameraPresenter) {
        this.presenter = presenter
    }

    override fun openCamera() {
        try {
            val info = Camera.CameraInfo()
            // Id 0 is the first camera the platform lists; any failure in this block, including a
            // camera held elsewhere, ends in a toast.
            Camera.getCameraInfo(0, info)
            rotation = info.orientation
            camera = Camera.open(0)
            camera!!.setDisplayOrientation(rotation)
            camera!!.setPreviewDisplay(camera_preview.holder)
            camera!!.startPreview()
        } catch (e: Exception) {
            AppLogger.showToast("无法打开相机")
        }
    }

    override fun onPictureTaken(data: ByteArray?, cam: Camera?) {
        // A null or undecodable JPEG gives a null shot, which is still passed on to the presenter.
        var shot: Bitmap? = if (data == null) null else BitmapFactory.decodeByteArray(data, 0, data.size)
        if (shot != null && rotation != 0) {
            val m = Matrix()
            m.postRotate(rotation.toFloat())
            // Copying through the rotation matrix swaps width and height for 90 or 270 degrees, so
            // a 1920×1080 shot becomes 1080×1920.
            shot = Bitmap.createBitmap(shot, 0, 0, shot.width, shot.height, m, true)
        }
        // 1.2 lifts the contrast a little before the face check.
        presenter.detector(shot, 1.2f, this)
    }

    override fun resumePreview() {
        dismissProgressDialog()
        busy = false
        try {
            camera?.startPreview()
        } catch (e: RuntimeException) {
            AppLogger.error("startPreview: $e")
        }
    }

    override fun showProgressMessage(message: String) {
        showProgressDialog(message)
    }

    override fun showLatestPhoto(imgPath: String?) {
        if (!imgPath.isNullOrEmpty()) Glide.with(this).load(imgPath).into(camera_album)
    }

    override fun surfaceCreated(holder: SurfaceHolder) = openCamera()

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The camera lives exactly as long as the preview surface, and surfaceCreated opens it
        // again.
        camera?.release()
        camera = null
    }
}
