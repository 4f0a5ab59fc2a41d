/*
 * Checks the byte helpers of ImageUtil and BitmapUtil on a single-colour 4×3 bitmap: encoding by
 * type, counting and reading bytes, a work file written to and removed from
 * AppConfig.specialCertDir, and RGB extraction at 3 bytes per pixel (4 × 3 × 3 = 36).
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import org.robolectric.RuntimeEnvironment
import com.cymezo.idPhotoVerify.config.AppConfig
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageBytesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(10, 20, 30)) }

    @Test
    fun encodesByTypeAndCountsBytes() {
        // Type 0 gives JPEG, which starts FF D8, and type 1 gives PNG, which starts 0x89 then
        // "PNG". The call works both on ImageUtil and on ImageUtil.instance.
        val jpeg = ImageUtil.bitmapToBytes(bitmap, 0, 90)
        val png = ImageUtil.instance.bitmapToBytes(bitmap, 1, 100)
        assertEquals(listOf(0xFF, 0xD8), jpeg.take(2).map { it.toInt() and 0xFF })
        assertEquals(listOf(0x89, 'P'.code, 'N'.code, 'G'.code), png.take(4).map { it.toInt() and 0xFF })
        assertEquals(jpeg.size, ImageUtil.byteSize(jpeg))
        assertArrayEquals(png, ImageUtil.streamToBytes(ByteArrayInputStream(png)))
    }

    @Test
    fun cropWorkFileIsWrittenAndDeletedInCertDir() {
        val bytes = byteArrayOf(1, 2, 3)
        val name = ImageUtil.saveImageFile(context, bytes)
        // saveImageFile returns only a name; the file lies in AppConfig.specialCertDir, and
        // deleteImageFile with the same name removes it.
        val file = File(AppConfig.specialCertDir, name)
        assertArrayEquals(bytes, file.readBytes())
        ImageUtil.deleteImageFile(context, name)
        assertFalse(file.exists())
    }

    @Test
    fun rgbBytesAreThreePerPixelOnTheJvm() {
        // A direct buffer has no array() on the JVM; the pixels must still come out, 3 bytes each.
        assertEquals(4 * 3 * 3, BitmapUtil.toRgbBytes(bitmap).size)
    }
}
