/*
 * Stateless image helpers. Bytes come in from streams or bitmaps, work files are written to and
 * deleted from AppConfig.specialCertDir by name, contrast builds a new bitmap, and downloads are
 * copied into the shared pictures collection. The name that saveImageFile returns is what
 * deleteImageFile needs later.
 */
package com.cymezo.idPhotoVerify.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.cymezo.idPhotoVerify.config.AppConfig
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Image bytes and files: encoding, contrast, the crop work files in AppConfig.specialCertDir and
 * downloads into the gallery. Callable as ImageUtil.x and ImageUtil.instance.x.
 */
object ImageUtil {
    /**
     * Returns the object itself, so both call styles reach the same singleton.
     */
    val instance: ImageUtil get() = this

    // null when the stream fails.
    fun streamToBytes(stream: InputStream): ByteArray? = try {
        // use closes the stream whether reading succeeds or throws.
        stream.use { it.readBytes() }
    } catch (e: IOException) {
        AppLogger.error("streamToBytes: $e")
        null
    }

    // type 1 gives lossless PNG, any other JPEG at the given quality.
    fun bitmapToBytes(bitmap: Bitmap, type: Int, quality: Int): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        // With PNG the quality argument has no effect. With JPEG it runs from 0 to 100, so
        // bitmapToBytes(b, 2, 90) gives a JPEG at quality 90.
        bitmap.compress(if (type == 1) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, quality, out)
        return out.toByteArray()
    }

    fun byteSize(bytes: ByteArray): Int = bytes.size

    // Writes the bytes as a new file in specialCertDir and returns its name.
    fun saveImageFile(context: Context, bytes: ByteArray): String {
        // The name holds the current time in milliseconds and always ends in _src.jpg, whatever
        // format the bytes are in.
        val name = "${System.currentTimeMillis()}_src.jpg"
        File(AppConfig.specialCertDir, name).writeBytes(bytes)
        return name
    }

    fun deleteImageFile(context: Context, fileName: String) {
        // The Boolean result of delete is not checked, so a missing file passes without notice.
        File(AppConfig.specialCertDir, fileName).delete()
    }

    // contrast 1 leaves the image as it is; above 1 spreads the tones around mid grey.
    fun adjustContrast(bitmap: Bitmap, contrast: Float): Bitmap {
        // Per pixel (not a Canvas colour filter) so that the JVM tests see the same pixels.
        val t = 128f * (1f - contrast)
        val w = bitmap.width
        val px = IntArray(w * bitmap.height)
        bitmap.getPixels(px, 0, w, 0, 0, w, bitmap.height)
        // Example with contrast 1.5: t is -64, so 200 becomes 236, 50 becomes 11 and 128 stays
        // 128. Results are clamped to 0..255.
        fun c(v: Int) = (contrast * (v and 0xFF) + t).toInt().coerceIn(0, 255)
        // Alpha is kept. Red, green and blue are each shifted down, masked to one byte inside c,
        // mapped, and shifted back into place.
        for (i in px.indices) px[i] = (px[i] and 0xFF000000.toInt()) or (c(px[i] shr 16) shl 16) or (c(px[i] shr 8) shl 8) or c(px[i])
        // A new bitmap is returned, and the input bitmap is left as it was.
        return Bitmap.createBitmap(px, w, bitmap.height, Bitmap.Config.ARGB_8888)
    }

    // Saves a download into the pictures folder (MediaStore from Android 10) and returns where.
    fun writeResponseBodyToDisk(body: ResponseBody?, fileName: String, context: Context): String {
        // A null body fails as an IOException, the same type that the copy steps throw.
        if (body == null) throw IOException("empty response")
        if (Build.VERSION.SDK_INT >= 29) {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            // The MIME type is always image/jpeg, whatever fileName ends with.
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: throw IOException("no gallery entry")
            val out = context.contentResolver.openOutputStream(uri) ?: throw IOException("no gallery stream")
            // use closes both streams, the output first. The value returned is the content uri,
            // not a file path.
            body.byteStream().use { input -> out.use { input.copyTo(it) } }
            return uri.toString()
        }
        // Before Android 10 the file is written straight into the public pictures directory, which
        // needs storage write permission on those versions. An existing file with the same name is
        // overwritten.
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        val file = File(dir, fileName)
        body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        // Asks the media scanner to index the new file so the gallery shows it. The scan runs
        // asynchronously and is not waited for.
        MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
        return file.path
    }
}
