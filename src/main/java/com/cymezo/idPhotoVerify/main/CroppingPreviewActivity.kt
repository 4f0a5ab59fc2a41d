/*
 * The pick button has the presenter open the gallery. The chosen picture is read into bytes,
 * decoded, checked for EXIF rotation and handed to presenter.dealBitmap. The presenter answers
 * through showOriginalImage, which enables the spec button. A chosen spec goes to
 * presenter.goCropping, and a result under REQUEST_CROP is decoded, given to presenter.cropped and
 * shown from presenter.croppedBitmap.
 */
package com.cymezo.idPhotoVerify.main

import android.app.AlertDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.cymezo.idPhotoVerify.api.BOXING_CODE
import com.cymezo.idPhotoVerify.api.REQUEST_CROP
import com.cymezo.idPhotoVerify.api.RESULT_ERROR
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.idPhotoVerify.util.BitmapUtil
import com.cymezo.photograph.R
import com.yalantis.ucrop.UCrop
import kotlinx.android.synthetic.main.activity_cropping_preview.*

/**
 * 裁剪: a photo from the gallery (or the background screen's picture, fromWhere "Replace") is cut
 * to a chosen spec; the presenter uploads the crop, orders it and opens the payment.
 */
class CroppingPreviewActivity : BaseActivity(), CroppingPreviewContract.IView {

    lateinit var presenter: CroppingPreviewPresenter

    override fun getLayoutId(): Int = R.layout.activity_cropping_preview

    override fun initUI() {
        presenter = CroppingPreviewPresenter(this)
        // Disabled until showOriginalImage runs, so no spec can be chosen before a photo is
        // loaded.
        crop_spec_button.isEnabled = false
        presenter.getIntentData()
    }

    override fun initEvent() {
        crop_pick_button.setOnClickListener { presenter.boxingPick(this) }
        crop_spec_button.setOnClickListener { chooseSpec() }
    }

    // The cast throws ClassCastException for any other Presenter implementation.
    override fun setPresenter(presenter: CroppingPreviewContract.Presenter) {
        this.presenter = presenter as CroppingPreviewPresenter
    }

    // file_size is [min, max] in bytes; goCropping takes K. No max means no bound.
    private fun chooseSpec() {
        // Specs without photo_params are dropped, so the dialog index i refers to this filtered
        // list.
        val specs = presenter.specList.mapNotNull { it.photo_params }
        if (specs.isEmpty()) return showToast("规格列表加载中，请稍候")
        val names = specs.map { "${it.spec_name}  ${it.px_size[0]}×${it.px_size[1]}" }.toTypedArray()
        AlertDialog.Builder(this).setTitle("选择规格").setItems(names) { _, i ->
            val p = specs[i]
            // Bytes become K by integer division: 20480 gives 20 and 1000 gives 0. A missing or
            // non-numeric entry gives null, which falls back to 0 for the minimum or to
            // Int.MAX_VALUE / 1024, which is 2097151, for the maximum.
            val kb = { k: Int -> p.file_size?.getOrNull(k)?.toIntOrNull()?.div(1024) }
            // toInt needs the px_size entries to be integer strings.
            presenter.goCropping(p.px_size[0].toInt(), p.px_size[1].toInt(), kb(0) ?: 0, kb(1) ?: Int.MAX_VALUE / 1024)
        }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == BOXING_CODE && resultCode == RESULT_OK && data?.data != null) {
            picked(data.data!!)
        } else if (requestCode == REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            // A null at any step, from the output uri to the decoded stream, shows the toast and
            // stops.
            val bitmap = UCrop.getOutput(data)?.let { uri -> contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }
                    ?: return showToast("图片出错，请重新选择！")
            presenter.cropped(bitmap)
            // Read after cropped runs, so it shows this crop.
            crop_image.setImageBitmap(presenter.croppedBitmap)
        } else if (requestCode == REQUEST_CROP && resultCode == RESULT_ERROR && data != null) {
            showToast("裁剪失败：" + UCrop.getError(data)?.message)
        }
    }

    private fun picked(uri: Uri) {
        val bytes = try {
            // The whole picture is read once, so decoding and the EXIF reader work from the same
            // bytes.
            contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        } catch (e: Exception) {
            return showToast("图片出错，请重新选择！")
        }
        val bitmap = BitmapUtil.decodeSampledBitmap(bytes, 2500, 2500) ?: return showToast("图片出错，请重新选择！")
        val rotation = try {
            // rotationDegrees is 0, 90, 180 or 270, taken from the EXIF orientation; unreadable
            // EXIF counts as 0.
            ExifInterface(bytes.inputStream()).rotationDegrees
        } catch (e: Exception) {
            0
        }
        presenter.dealBitmap(bitmap, rotation)
    }

    override fun hideProgressDialog() = dismissProgressDialog()

    override fun showProgressDialog() = showProgressDialog("加载中...")

    override fun showToast(message: String) = AppLogger.showToast(message)

    override fun openGallery() {
        // The picture comes back in onActivityResult under BOXING_CODE.
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), BOXING_CODE)
    }

    override fun showProgressMessage(message: String) = showProgressDialog(message)

    // The loaded photo: its bytes, file size, width and height.
    override fun showOriginalImage(specWidth: Int, imageData: ByteArray, fileSize: Int, width: Int, height: Int) {
        crop_image.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.size))
        // The size is shown in whole K: 307200 bytes gives 300KB.
        crop_info.text = "${width}×${height}  ${fileSize / 1024}KB"
        crop_spec_button.isEnabled = true
    }

    // Also the contract's "close this screen": called while the screen lives, it finishes it.
    public override fun onDestroy() {
        // The system marks the activity destroyed before it calls onDestroy, so the system's call
        // goes on to clean up. A direct call on a live screen only finishes it, and the system's
        // onDestroy follows later.
        if (!isDestroyed) return finish()
        presenter.unSubscribe()
        super.onDestroy()
    }
}
