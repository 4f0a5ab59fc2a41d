/*
 * Shows the outcome of an environment check, turning seven scores into pass or fail labels and
 * sizing a photo to fit the view. The presenter is built in initEvent and asked at once for the
 * failure view. showDetailInfo and showImage are the view callbacks it can use. Because onStop
 * unsubscribes the lateinit presenter, initEvent must run before the first stop, or the access
 * throws.
 */
package com.cymezo.idPhotoVerify.main

import android.graphics.Color
import android.widget.TextView
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.doodle.BitmapLoader
import com.cymezo.photograph.R
import kotlinx.android.synthetic.main.activity_environment_verify.*

class EnvironmentVerifyActivity : BaseActivity(), EnvironmentVerifyContract.IView {

    private lateinit var environmentVerifyPresenter: EnvironmentVerifyPresenter

    override fun dismissProgressDialog() {
        super.dismissProgressDialog()
    }

    override fun showProgressDialog() {
        showLoadingDialog()
    }

    // Each score passes when it is below its threshold
    override fun showDetailInfo(results: IntArray) {
        // Array positions map to fixed labels, so the array needs at least seven entries or
        // indexing throws.
        controlTextView(environment_verify_facial, results[0] < 30)
        controlTextView(environment_verify_sight, results[1] < 35)
        controlTextView(environment_verify_eyes, results[2] < 20)
        controlTextView(environment_verify_shoulder, results[3] < 20)
        controlTextView(environment_verify_abundant, results[4] < 60)
        controlTextView(environment_verify_unbalance, results[5] < 40)
        // With a threshold of 101, a score of 100 passes and 101 fails.
        controlTextView(environment_verify_clothes, results[6] < 101)
    }

    // Chooses one of two fixed texts and colours, so a label always reflects only the latest
    // result passed in.
    private fun controlTextView(tv: TextView, pass: Boolean) {
        if (pass) {
            tv.text = "通过"
            tv.setTextColor(Color.parseColor("#3b3e41"))
        } else {
            tv.text = "不通过"
            tv.setTextColor(Color.parseColor("#ff4e72"))
        }
    }

    override fun initUI() {
    }

    override fun showImage(fileName: String) {
        val bitmap = BitmapLoader.loadBitmap(fileName)
        val params = env_image_view.layoutParams
        // Keeps the bitmap's aspect ratio at the view's fixed height; a 300×400 bitmap in a view
        // 800 high gets width 300/400×800 = 600.
        params.width = (bitmap.width / bitmap.height.toFloat() * params.height).toInt()
        env_image_view.layoutParams = params
        env_image_view.setImageBitmap(bitmap)
    }

    override fun onStop() {
        super.onStop()
        // Stops the presenter's work whenever the screen leaves view.
        environmentVerifyPresenter.unSubscribe()
    }

    override fun initEvent() {
        environmentVerifyPresenter = EnvironmentVerifyPresenter(this)


        environmentVerifyPresenter.showVerifyFailure()

        environment_verify_button.setOnClickListener {
            finish()
        }
    }

    override fun setPresenter(presenter: EnvironmentVerifyPresenter) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_environment_verify
    }
}
