/*
 * Drives the ID-photo crop flow from choosing an image to paying for an order. getIntentData
 * starts it: the "Replace" source downloads an image by URL, and any other source opens the
 * gallery; either way the bytes end in loadLocalImage, which records the original size for the
 * view. goCropping stores the target pixel size and file-size bounds and launches UCrop. cropped
 * then scales and compresses the result, and the chain getUploadAddress → uploadPic →
 * generateOrders → goPay runs through RxJava callbacks, each step starting the next on success.
 * All subscriptions share one CompositeDisposable, which unSubscribe clears.
 */
package com.cymezo.idPhotoVerify.main

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSONObject
import com.cymezo.idPhotoVerify.api.ApiAddress
import com.cymezo.idPhotoVerify.api.HTTP_SUCCESS
import com.cymezo.idPhotoVerify.api.RequestApi
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.idPhotoVerify.util.ImageUtil
import com.cymezo.idPhotoVerify.util.NetworkUtil
import com.cymezo.photograph.R
import com.umeng.analytics.MobclickAgent
import com.yalantis.ucrop.UCrop
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import retrofit2.Response

class CroppingPreviewPresenter(val mView: CroppingPreviewContract.IView) : CroppingPreviewContract.Presenter {

    /**
     * The view is cast to CroppingPreviewActivity, so building this presenter with any other IView
     * implementation throws; the activity supplies resources, intents and the launch context.
     */
    private val mContext: CroppingPreviewActivity = (this.mView as CroppingPreviewActivity)
    private val mCompositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * loadSpecList clears and refills this list in place on each successful response, so anyone
     * holding it sees the new contents.
     */
    var specList: MutableList<SpecInfo> = mutableListOf()

    private var fromWhere: String? = null

    private var imageUrl: String? = null   // 更换背景图片时获取其url
    private var isReplaceBackground: Boolean = false  // 是否更换背景 标志

    /**
     * loadLocalImage sets this and goCropping asserts it is non-null, so an image must be loaded
     * before cropping starts.
     */
    private var originalFileByte: ByteArray? = null
    var croppedBitmap: Bitmap? = null
    private var croppedFileByte: ByteArray? = null  // 裁剪图片上传

    private var inPutWidth = 0  // 裁剪宽度
    private var inPutHeight = 0   // 裁剪高度
    private var inPutMinSize = 0  // 文件大小 最小值
    private var inPutMaxSize = 0  // 文件大小 最大值
    /**
     * The default of 100 holds only until compressImage first runs.
     */
    private var compressQuality = 100 // 裁剪处理时压缩比

    // 回调之后的显示时设置
    var originalWidth = 0
    var originalHeight = 0
    private var originalSize = 0  // 裁剪原图的文件大小

    /**
     * croppingFile and croppingTempFileName keep the names of the files written for UCrop, so
     * cropped can delete both once the cropped bitmap is in memory.
     */
    var croppingFile = ""  // 初始图片的文件名
    private var croppingTempFileName = ""  // 裁剪后产生的图片文件名


    /**
     * The spec list loads as soon as the presenter is built; flag 0 leaves the view open
     * afterwards.
     */
    init {
        this.loadSpecList(0)
    }


    /**
     * Runs only for the "Replace" source. imageUrl is asserted non-null, so the intent must carry
     * "imageUrl". On success, loadLocalImage hides the dialog shown here.
     */
    private fun replace() {
        mView.showProgressDialog()

        mCompositeDisposable.add(RequestApi.instance.downloadUrl(this.imageUrl!!, Consumer {
            val stream = it.byteStream()
            val imageBytes = ImageUtil.streamToBytes(stream)  // 图片二进制数据
            AppLogger.debug("downloadPhoto-------imageBytes:" + imageBytes)
            loadLocalImage(imageBytes!!)
        }, ReplaceBackgroundErrorHandler))

    }

    // 获取上传地址后上传裁剪图片
    override fun getUploadAddress() {
        // First step of the upload chain. On code 200 the returned key and URL go to uploadPic;
        // any other code is only logged, and the flow stops there.
        mCompositeDisposable.add(RequestApi.instance.fetchOriginalOssUrl(Consumer {

            if (200 == it.code) {
                uploadPic(it.key, it.url)
            } else {
                AppLogger.debug(it.error.toString())
            }

        }, ServerRequestErrorHandler))
    }


    // 生成订单 带裁剪上传
    private fun generateOrders(imgKey: String) {

        // The body carries the uploaded key, the background flag from the intent, the spec pixel
        // size and the file-size bounds, e.g.
        // {"key":k,"change_bg_and_cut":false,"crop_size":[295,413],"file_size":[10,40]}.
        val itemJson = JSONObject()
        itemJson["key"] = imgKey
        itemJson["change_bg_and_cut"] = isReplaceBackground
        itemJson["crop_size"] = arrayOf(inPutWidth, inPutHeight)
        itemJson["file_size"] = arrayOf(inPutMinSize, inPutMaxSize)

        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), itemJson.toString())

        mCompositeDisposable.add(RequestApi.instance.cropPhoto(body, Consumer {
            // On code 200 the order's fee and id go to goPay; result is asserted non-null for that
            // code.
            if (it.code == 200) {
                goPay(it.result!!.fee, it.result!!.order_id)
            } else {
                AppLogger.showToast(it.error.toString())
            }
        }, CropOrderErrorHandler))
    }


    private fun uploadPic(imageKey: String, imageUrl: String) {
        val mImgFile = croppedFileByte

        // The dialog is shown before the byte check, and the empty-data branch hides it again
        // before returning; cropped fills croppedFileByte before this chain starts.
        mView.showProgressDialog()
        val showStr = mContext.resources.getString(R.string.camera_activity_line_to_deal)
        mView.showProgressMessage(showStr)  // 上传过程中的提示显示

        if (null == mImgFile || mImgFile.isEmpty()) {
            mView.hideProgressDialog()
            mView.showToast("图片错误，请稍后再试")
            return
        }

        // The bytes go with no media type to the URL returned by fetchOriginalOssUrl.
        val requestBody = RequestBody.create(null, mImgFile)

        mCompositeDisposable.add(RequestApi.instance.uploadFile(imageUrl, requestBody, Consumer<Response<ResponseBody>> {

            // The upload counts as successful when the code equals HTTP_SUCCESS or the response
            // reports isSuccessful (a 2xx code); only then is the order created with the same key.
            val success = if (it.code() != HTTP_SUCCESS) {
                if (!it.isSuccessful) {
                    false
                } else {
                    true
                }
            } else {
                true
            }
            if (success) {
                AppLogger.debug("发送成功")
                generateOrders(imageKey)   // 进入订单生成处
            } else {
                AppLogger.showToast("检测照片失败请稍后重试~~")
            }

        }, ImageErrorHandler))
    }


    /**
     * With flag 1, mView.onDestroy is called after a successful load. An empty result still
     * replaces the old list and only shows a toast.
     */
    fun loadSpecList(flag: Int) {


        mCompositeDisposable.add(RequestApi.instance.fetchSpecByUrl(ApiAddress.hotSpecsApp, Consumer {
            if (it.code == 200) {
                specList.clear()
                specList.addAll(it.result!!)

                if (specList.size == 0) { // 服务器返回热搜数据为空
                    AppLogger.showToast("服务器返回首页热搜列表为空")
                }

                if (flag == 1) {
                    mView.onDestroy()
                }
            } else {
                AppLogger.showToast(it.error.toString())
            }
        }, ServerConnectErrorHandler))

    }


    /**
     * Hides the dialog left open by uploadPic and records an analytics event. It then opens the
     * payment screen with the fee and order id, the fixed specId -2 and fromWhere "Crop".
     */
    private fun goPay(fee: Int, orderId: String) {
        mView.hideProgressDialog()
        MobclickAgent.onEvent(mContext, CountClick.UcropPreviewSave.key)


        val intent = Intent(mContext, PaymentActivity::class.java)
        intent.putExtra("specId", -2)
        intent.putExtra("fee", fee)
        intent.putExtra("orderId", orderId)
        intent.putExtra("fromWhere", "Crop")
        mContext.startActivity(intent)

    }


    override fun subscribe() {

    }

    /**
     * Without a network connection the activity finishes instead of opening the gallery.
     */
    override fun boxingPick(activity: Activity) {

        if (!NetworkUtil.isConnected(mContext)) {
            AppLogger.showToast("未检测到网络")
            mContext.finish()
            return
        }

        mView.openGallery()
    }


    /**
     * goCropping must already have stored positive sizes, because createScaledBitmap rejects a
     * zero width or height. The bitmap is stretched to exactly inPutWidth × inPutHeight, and the
     * crop box locked to that ratio keeps the proportions.
     */
    override fun cropped(imageBitmap: Bitmap) {

        ImageUtil.deleteImageFile(mContext, this.croppingFile)
        ImageUtil.deleteImageFile(mContext, this.croppingTempFileName)
        AppLogger.debug("inPutWidth:::::" + this.inPutWidth + "-----inPutHeight::::" + this.inPutHeight)
        val cropped = Bitmap.createScaledBitmap(imageBitmap, this.inPutWidth, this.inPutHeight, true)  // 裁剪照为规格尺寸
        AppLogger.debug("inPutMaxSize:::::" + this.inPutMaxSize + "-----inPutMinSize::::" + this.inPutMinSize)

        // This must run before the next line, because compressImage sets compressQuality as a side
        // effect. The shown bitmap comes from the compressed JPEG.
        this.croppedBitmap = compressImage(cropped, this.inPutMaxSize, this.inPutMinSize)  // 规格文件大小 压缩后产生的bitmap 展示 压缩

        // 设置指定文件大小之后  开始裁剪处理后上传  处理后的截图
        this.croppedFileByte = ImageUtil.bitmapToBytes(cropped, 0, this.compressQuality)
        AppLogger.debug(" cropped:::::croppedBitmap = ：：：" + this.croppedBitmap)
        AppLogger.debug(" cropped:::::croppedFileByte = ：：：" + this.croppedFileByte!!.size / 1024)

        // 裁剪完成 申请key/生成订单/支付
        getUploadAddress()

    }

    /**
     * The bytes must decode as an image. The decoded bitmap is used only for its dimensions and is
     * recycled at once, while the raw bytes are kept for goCropping.
     */
    override fun loadLocalImage(imageByte: ByteArray) {
        mView.hideProgressDialog()

        this.originalFileByte = imageByte

        val photo = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.size)
        this.originalWidth = photo.width
        this.originalHeight = photo.height
        this.originalSize = ImageUtil.byteSize(imageByte) / 2
        photo.recycle()

        mView.showOriginalImage(1, imageByte, this.originalSize, this.originalWidth, this.originalHeight)

    }

    /**
     * Rotates by the given degrees and caps the longer side at 2500 px, keeping the aspect ratio.
     * Example: for 4000×3000, heightScale = 2500·3000/4000 = 1875, so both factors are 0.625 and
     * the longer side becomes 2500.
     */
    override fun dealBitmap(bitmap: Bitmap, rotation: Int) {
        mView.showProgressDialog()
        val matrix = Matrix()
        // rotation is in degrees; 0 leaves the image unrotated.
        if (rotation != 0) {
            matrix.setRotate(rotation.toFloat())
        }
        val width = bitmap.width
        val height = bitmap.height
        // Images within 2500 px on both sides are only rotated, not scaled.
        if (width > 2500 || height > 2500) {
            var widthScale = 2500
            var heightScale = 2500

            if (height > width) {
                widthScale = widthScale * width / height
            } else {
                heightScale = heightScale * height / width
            }

            matrix.postScale(widthScale.toFloat() / width, heightScale.toFloat() / height)
        }

        // If creating or encoding the bitmap throws, only a toast is shown and loadLocalImage is
        // not called.
        try {
            val turnBitmap: Bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

            loadLocalImage(ImageUtil.bitmapToBytes(turnBitmap, 1, 100))

        } catch (e: Exception) {
            AppLogger.showToast("图片出错，请重新选择！")

        }
    }

    /**
     * "Replace" sets the background flag that generateOrders later sends, then downloads imageUrl;
     * any other value, including a missing extra, goes to the gallery.
     */
    override fun getIntentData() {

        this.fromWhere = mContext.intent.getStringExtra("fromWhere")
        this.imageUrl = mContext.intent.getStringExtra("imageUrl")  // 用户换背景

        when (this.fromWhere) {
            "Replace" -> {
                this.isReplaceBackground = true
                replace()
            }
            else -> {
                boxingPick(mContext)
                AppLogger.debug("isReplaceBackground = ：：" + this.isReplaceBackground)
            }
        }
    }

    /**
     * clear disposes pending requests but leaves the container usable for new subscriptions.
     */
    override fun unSubscribe() {
        mCompositeDisposable.clear()
    }

    /**
     * 计算最大公约数
     * */
    private fun gcd(a: Int, b: Int): Int {

        // Euclid's algorithm by remainders: gcd(12, 8) computes 12 % 8 = 4, then 8 % 4 = 0, and
        // returns 4. When b is 0, a is returned unchanged.
        var max = a
        var min = b
        var c: Int

        while (min != 0) {
            c = max
            max = min
            min = c % max
        }
        return max
    }


    // 进行裁剪工作和生成图片 (1.裁剪宽度  2.裁剪高度  3.最小文件大小  4.最大文件大小 （单位 K） )
    override fun goCropping(width: Int, height: Int, minSize: Int, maxSize: Int) {

        // 参数获取
        this.inPutWidth = width
        this.inPutHeight = height
        this.inPutMinSize = minSize
        this.inPutMaxSize = maxSize

        // Writes the loaded bytes to a file for UCrop. The source URI below expects the returned
        // name to lie under AppConfig.specialCertDir.
        this.croppingFile = ImageUtil.saveImageFile(mContext, this.originalFileByte!!) //产生文件名

        val sourceUri = Uri.parse("file://" + AppConfig.specialCertDir + File.separator + this.croppingFile)
        AppLogger.debug("裁剪原图::：：：：：：：：：：：：::" + sourceUri)
        AppLogger.debug("裁剪原图文件大小：" + this.originalFileByte!!.size / 1024)

        // A millisecond timestamp gives each crop output its own file name.
        this.croppingTempFileName = System.currentTimeMillis().toString() + ".jpg"
        val croppedFileUri = Uri.parse("file://" + AppConfig.specialCertDir + File.separator + this.croppingTempFileName)
        val uCrop = UCrop.of(sourceUri, croppedFileUri)

        val uCropOptions = UCrop.Options()
        uCropOptions.setToolbarTitle("裁剪")
        uCropOptions.q(ContextCompat.getColor(mContext, R.color.themeColor)) // 状态栏
        uCropOptions.o(ContextCompat.getColor(mContext, R.color.themeColor)) // 导航栏
        uCropOptions.s(ContextCompat.getColor(mContext, R.color.title_color)) // 选中状态文字
        uCropOptions.b(ContextCompat.getColor(mContext, R.color.widget_color))  // 未选中状态文字
        uCropOptions.a(1, 2, 3) // 可选框
        uCropOptions.c(true) // 放大
        uCropOptions.d(true) // 缩小
        uCropOptions.b(false) // 拖动
        uCropOptions.i(2) // 网格化
        uCropOptions.f(0xffffffff.toInt()) // 虚框
        uCropOptions.g(1) // 阴影
        uCropOptions.h(1)  // 虚线粗细
        uCropOptions.setCompressionFormat(Bitmap.CompressFormat.JPEG) // 存储格式
        uCropOptions.m(this.originalHeight)   // 裁剪面板的高度
        uCropOptions.c(100)  // 压缩质量
        uCropOptions.b(this.originalWidth, this.originalHeight) // 裁剪面板尺寸
        uCropOptions.c(this.inPutMinSize, this.inPutMaxSize) // 输出image 文件大小限制
        uCropOptions.p(R.mipmap.icon_back) // 返回图标
        uCropOptions.a(R.drawable.button_color_theme, R.drawable.button_color_theme) // 底部按键
        uCrop.withOptions(uCropOptions)

        // Locks the crop box to the spec's width:height ratio, e.g. 295 by 413, so the scaling in
        // cropped does not distort the image.
        uCrop.withAspectRatio(width.toFloat(), height.toFloat())

        MobclickAgent.onEvent(mContext, CountClick.UcropPreview.key)

        // UCrop opens its own activity from mContext, and its result returns to that activity, not
        // to this presenter.
        uCrop.start(mContext)  // 进入裁剪软件库
    }

    // 压缩处理 与 显示 打印图片流
    private fun compressImage(image: Bitmap, maxSize: Int, minSize: Int): Bitmap? {
        // Lowers the JPEG quality by one step from 100 until the data is under maxSize KB or the
        // quality reaches 1. The check uses whole KB: with maxSize 40, 40960 bytes keeps looping
        // and 40959 bytes stops. minSize is only logged.
        val baos = ByteArrayOutputStream()
        var options = 100
        // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        image.compress(Bitmap.CompressFormat.JPEG, options, baos)

        AppLogger.debug("minSize ----maxSize :$minSize -----$maxSize")
        while (baos.toByteArray().size / 1024 > maxSize - 1) {  // 循环判断如果压缩后图片是否大于maxSize ,大于继续压缩
            if (options == 1) {
                break
            }

            baos.reset()//重置baos即清空baos

            options--

            image.compress(Bitmap.CompressFormat.JPEG, options, baos)//把压缩后的数据存放到baos中

        }
        this.compressQuality = options  // 记载压缩比

        AppLogger.debug("compressImage---options:$options")
        AppLogger.debug("调整文件大小后 ：： " + baos.toByteArray().size / 1024)


        val isBm = ByteArrayInputStream(baos.toByteArray())//把压缩后的数据baos存放到ByteArrayInputStream中
        // The returned bitmap is decoded from the final JPEG, so it reflects the quality chosen
        // above.
        return BitmapFactory.decodeStream(isBm, null, null)//把ByteArrayInputStream数据生成图片
    }


}
