// Stand-in for the uCrop library's entry point (com.yalantis.ucrop.UCrop and its Options), not served by the registry.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle

/** Builds the request for [UCropActivity]; the result comes back to onActivityResult. */
class UCrop private constructor(source: Uri, destination: Uri) {
    private val extras = Bundle().apply {
        putParcelable(EXTRA_INPUT_URI, source)
        putParcelable(EXTRA_OUTPUT_URI, destination)
    }

    fun withAspectRatio(x: Float, y: Float): UCrop = apply {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x)
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y)
    }

    fun withOptions(options: Options): UCrop = apply { extras.putAll(options.bundle) }

    /** Opens the crop screen for result [REQUEST_CROP]. */
    fun start(activity: Activity) {
        activity.startActivityForResult(Intent(activity, UCropActivity::class.java).putExtras(extras), REQUEST_CROP)
    }

    /** Setters keep the obfuscated names the app calls; each comment gives the uCrop name. */
    class Options {
        val bundle = Bundle()

        fun setToolbarTitle(title: String?) = bundle.putString(TITLE, title)
        fun setCompressionFormat(format: Bitmap.CompressFormat) = bundle.putString(FORMAT, format.name)
        /** setStatusBarColor */
        fun q(color: Int) = bundle.putInt(STATUS_COLOR, color)
        /** setToolbarColor */
        fun o(color: Int) = bundle.putInt(TOOLBAR_COLOR, color)
        /** setActiveControlsWidgetColor */
        fun s(color: Int) = bundle.putInt(ACTIVE_COLOR, color)
        /** setToolbarWidgetColor */
        fun b(color: Int) = bundle.putInt(WIDGET_COLOR, color)
        /** setAllowedGestures(scale, rotate, all tabs) */
        fun a(scale: Int, rotate: Int, all: Int) = bundle.putIntArray(GESTURES, intArrayOf(scale, rotate, all))
        /** zoom in allowed */
        fun c(enabled: Boolean) = bundle.putBoolean(ZOOM_IN, enabled)
        /** zoom out allowed */
        fun d(enabled: Boolean) = bundle.putBoolean(ZOOM_OUT, enabled)
        /** drag allowed */
        fun b(enabled: Boolean) = bundle.putBoolean(DRAG, enabled)
        /** setCropGridRowCount / ColumnCount */
        fun i(count: Int) = bundle.putInt(GRID, count)
        /** setCropFrameColor */
        fun f(color: Int) = bundle.putInt(FRAME_COLOR, color)
        /** setCropGridStrokeWidth */
        fun g(width: Int) = bundle.putInt(GRID_WIDTH, width)
        /** setCropFrameStrokeWidth */
        fun h(width: Int) = bundle.putInt(FRAME_WIDTH, width)
        /** setMaxBitmapSize: longest side of the decoded source */
        fun m(size: Int) = bundle.putInt(MAX_BITMAP, size)
        /** setCompressionQuality */
        fun c(quality: Int) = bundle.putInt(QUALITY, quality)
        /** withMaxResultSize */
        fun b(width: Int, height: Int) = bundle.putIntArray(MAX_RESULT, intArrayOf(width, height))
        /** output file size limits in KB (quality is lowered until the file fits the max) */
        fun c(minKb: Int, maxKb: Int) = bundle.putIntArray(FILE_KB, intArrayOf(minKb, maxKb))
        /** setToolbarCancelDrawable */
        fun p(drawable: Int) = bundle.putInt(CANCEL_ICON, drawable)
        /** backgrounds of the bottom buttons (cancel, done) */
        fun a(cancelBg: Int, doneBg: Int) = bundle.putIntArray(BUTTON_BG, intArrayOf(cancelBg, doneBg))
    }

    companion object {
        const val REQUEST_CROP = 69
        const val RESULT_ERROR = 96
        const val EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri"
        const val EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri"
        const val EXTRA_ERROR = "com.yalantis.ucrop.Error"
        const val EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX"
        const val EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY"
        internal const val TITLE = "ucrop.title"
        internal const val FORMAT = "ucrop.format"
        internal const val STATUS_COLOR = "ucrop.statusColor"
        internal const val TOOLBAR_COLOR = "ucrop.toolbarColor"
        internal const val ACTIVE_COLOR = "ucrop.activeColor"
        internal const val WIDGET_COLOR = "ucrop.widgetColor"
        internal const val GESTURES = "ucrop.gestures"
        internal const val ZOOM_IN = "ucrop.zoomIn"
        internal const val ZOOM_OUT = "ucrop.zoomOut"
        internal const val DRAG = "ucrop.drag"
        internal const val GRID = "ucrop.grid"
        internal const val FRAME_COLOR = "ucrop.frameColor"
        internal const val GRID_WIDTH = "ucrop.gridWidth"
        internal const val FRAME_WIDTH = "ucrop.frameWidth"
        internal const val MAX_BITMAP = "ucrop.maxBitmap"
        internal const val QUALITY = "ucrop.quality"
        internal const val MAX_RESULT = "ucrop.maxResult"
        internal const val FILE_KB = "ucrop.fileKb"
        internal const val CANCEL_ICON = "ucrop.cancelIcon"
        internal const val BUTTON_BG = "ucrop.buttonBg"

        fun of(source: Uri, destination: Uri): UCrop = UCrop(source, destination)

        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)

        fun getError(intent: Intent): Throwable? = intent.getSerializableExtra(EXTRA_ERROR) as Throwable?
    }
}
