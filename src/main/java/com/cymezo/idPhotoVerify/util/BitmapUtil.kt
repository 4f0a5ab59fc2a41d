/*
 * Scales, decodes and serializes bitmaps. limitSize caps the longer side at 500 px, and drawBorder
 * builds on it. decodeSampledBitmap reads the image bounds first, lets calculateSampleSize pick a
 * divisor, then decodes. resizeBitmap routes a bitmap through PNG bytes into that decoder. No
 * state is kept, so the calls need no particular order.
 */
package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

object BitmapUtil {
    /**
     * Returns the object itself, for callers that expect an instance accessor.
     */
    val instance: BitmapUtil get() = this

    /**
     * 获取 byteArray，再转化为一个新的 bitmap
     */
    fun resizeBitmap(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap? {
        // PNG is lossless and ignores the quality value, so the re-decoded pixels match the source
        // before sampling.
        val byteOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteOutputStream)
        val bytes = byteOutputStream.toByteArray()
        return decodeSampledBitmap(bytes, maxWidth, maxHeight)
    }


    fun toRgbBytes(image: Bitmap): ByteArray {
        val imageBuffer = ByteBuffer.allocate(image.byteCount)
        image.copyPixelsToBuffer(imageBuffer)
        val imageData = imageBuffer.array()

        // Assumes four bytes per pixel; a pixel stored as [a, b, c, d] comes out as [c, b, a].
        val rgbBytes = ByteArray(imageData.size / 4 * 3)

        for (i in 0 until imageData.size / 4) {
            rgbBytes[i * 3] = imageData[i * 4 + 2]
            rgbBytes[i * 3 + 1] = imageData[i * 4 + 1]
            rgbBytes[i * 3 + 2] = imageData[i * 4]
        }

        return rgbBytes
    }


    fun limitSize(bitmap: Bitmap): Bitmap {
        // The matrix stays identity when neither side exceeds 500, so createBitmap then applies no
        // scaling.
        val matrix = Matrix()
        val maxPixels = 500 // 设置最大像素为 500
        val width = bitmap.width
        val height = bitmap.height

        // 判断是否需要调整大小
        if (width > maxPixels || height > maxPixels) {
            // 计算新的宽度和高度，保持纵横比
            val newWidth: Int
            val newHeight: Int

            if (height > width) { // 处理竖图
                newWidth = width * maxPixels / height
                newHeight = maxPixels
            } else { // 处理横图或正方形图
                // Example: a 1000x800 bitmap lands here, giving height 800*500/1000 = 400 and
                // width 500, so both scale factors are 0.5.
                newHeight = height * maxPixels / width
                newWidth = maxPixels
            }

            val scaleWidth = newWidth.toFloat() / width
            val scaleHeight = newHeight.toFloat() / height

            // 设置缩放矩阵
            matrix.postScale(scaleWidth, scaleHeight)
        }

        // 创建新的bitmap
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun decodeSampledBitmap(
        data: ByteArray,
        reqWidth: Int,
        reqHeight: Int
    ): Bitmap? {
        // Raw height and width of image
        val options = BitmapFactory.Options()
        // This pass only fills outWidth and outHeight without allocating pixels; the second pass
        // decodes with the chosen sample size and returns null for undecodable data.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(data, 0, data.size, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeByteArray(data, 0, data.size, options)
    }

    private fun calculateSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        val width = options.outWidth
        val height = options.outHeight
        var inSampleSize = 1
        if (width > reqWidth || height > reqHeight) {
            // The divisor grows by one, not by powers of two: 1000x800 with a 300x300 limit gives
            // 1000/3 = 333 > 300 at a divisor of 3, so the result is 4.
            while (width / inSampleSize > reqWidth || height / inSampleSize > reqHeight) {
                inSampleSize++
            }
        }
        AppLogger.debug("DecodeSampleBitmap--sampleSize: $inSampleSize")
        return inSampleSize
    }
    fun toJpegBytes(bm: Bitmap): ByteArray {
        val byteOutputStream = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 100, byteOutputStream)
        return byteOutputStream.toByteArray()
    }

    /**
     * 绘制边框
     */
    fun drawBorder(bitmap: Bitmap, color: Int, strokeWidth: Float): Bitmap {
        val resBitmap = limitSize(bitmap)
        // 创建一个新的bitmap
        val copyBitmap = Bitmap.createBitmap(resBitmap.width, resBitmap.height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(copyBitmap)
        val paint = Paint()
        val rect = Rect(0, 0, resBitmap.width, resBitmap.height)

        paint.color = color
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        canvas.drawBitmap(resBitmap, rect, rect, paint)
        // The stroke is centred on the bitmap's edges, so only half its width is visible.
        canvas.drawRect(rect, paint)
        return copyBitmap
    }
}
