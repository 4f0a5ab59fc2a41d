/*
 * makeCoverBitmap is the main path: it scales the mask to the crop, turns the mask's red channel
 * into the foreground's alpha, and draws the result over a gradient built from the spec's colours.
 * bitmapToString and stringToBitmap turn finished bitmaps into Base64 text and back.
 */
package com.cymezo.idPhotoVerify.doodle

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.Base64
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecColorBean
import com.cymezo.idPhotoVerify.util.BitmapUtil

/**
 * Bitmap work of the doodle screen: crop to the face box, cut the person out with the mask over
 * a spec background colour, and the string form the rendered photos travel in.
 */
object DoodleHelpers {

    fun bitmapToString(bitmap: Bitmap?): String? {
        if (bitmap == null) return null
        // Base64.DEFAULT inserts line breaks, and BitmapLoader.load decodes with the same flag.
        return Base64.encodeToString(BitmapUtil.toJpegBytes(bitmap), Base64.DEFAULT)
    }

    /**
     * The !! turns text that does not decode to an image into a NullPointerException.
     */
    fun stringToBitmap(encoded: String): Bitmap = BitmapLoader.load(encoded)!!

    // The part of src inside rect, as a width x height bitmap (outside src stays transparent).
    fun cropBitmap(src: Bitmap, width: Int, height: Int, rect: Rect): Bitmap {
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Shifting by the rect's top-left corner puts that corner at (0, 0): with rect.left 100
        // and rect.top 50, source pixel (100, 50) lands at the origin. The rect's right and bottom
        // are not used; the size comes from width and height.
        Canvas(result).drawBitmap(src, -rect.left.toFloat(), -rect.top.toFloat(), null)
        return result
    }

    // Spec colours are RGB ints such as 16777215; this makes them opaque ARGB.
    fun convertColor(rgb: Int): Int = rgb or 0xFF000000.toInt()

    // The spec's background, top to bottom from start_color to enc_color.
    fun makeBackgroundDrawable(color: SpecColorBean): Drawable {
        val start = convertColor(color.start_color ?: 0xFFFFFF)
        // Without enc_color the end equals the start, which gives a flat colour; a missing
        // start_color counts as white.
        val end = convertColor(color.enc_color ?: color.start_color ?: 0xFFFFFF)
        return GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(start, end))
    }

    fun drawableToBitmap(width: Int, height: Int, drawable: Drawable): Bitmap {
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(result))
        return result
    }

    // The foreground where the mask is light (its brightness is the opacity), over the spec
    // background; both bitmaps have the size of the crop.
    fun makeCoverBitmap(fore: Bitmap, mask: Bitmap, color: SpecColorBean): Bitmap {
        val w = fore.width
        val h = fore.height
        // The mask is scaled with filtering when its size differs from the foreground's.
        val scaledMask = if (mask.width == w && mask.height == h) mask else Bitmap.createScaledBitmap(mask, w, h, true)
        val pixels = IntArray(w * h)
        val maskPixels = IntArray(w * h)
        fore.getPixels(pixels, 0, w, 0, 0, w, h)
        scaledMask.getPixels(maskPixels, 0, w, 0, 0, w, h)
        for (i in pixels.indices) {
            // Each pixel keeps the foreground's RGB and takes the mask pixel's red value as alpha.
            // A mask pixel of 0xFF808080 gives alpha 0x80, about half opaque, and black gives 0,
            // fully transparent; the foreground's own alpha is discarded.
            pixels[i] = (pixels[i] and 0x00FFFFFF) or (Color.red(maskPixels[i]) shl 24)
        }
        val cut = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
        val result = drawableToBitmap(w, h, makeBackgroundDrawable(color))
        // Normal alpha blending lets the background colour show wherever the mask was dark.
        Canvas(result).drawBitmap(cut, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
        return result
    }
}
