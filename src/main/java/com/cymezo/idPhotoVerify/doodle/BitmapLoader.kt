/*
 * Files go into the app's cache folder under a generated name, which callers keep and pass back to
 * loadBitmap. Strings are decoded with the same Base64 flag that DoodleHelpers uses to encode
 * them.
 */
package com.cymezo.idPhotoVerify.doodle

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.cymezo.idPhotoVerify.IDApplication
import java.io.File

/**
 * Bitmaps kept between steps: as files in the app's cache folder (by file name) or as the
 * Base64 strings DoodleHelpers.bitmapToString writes.
 */
object BitmapLoader {

    private fun file(fileName: String) = File(IDApplication.appContext.get()!!.cacheDir, fileName)

    // The new file's name, or null when it could not be written.
    fun saveBitmap(bitmap: Bitmap): String? = try {
        // The name comes from the current millisecond, so two saves within the same millisecond
        // write the same file.
        val name = "photo_${System.currentTimeMillis()}.jpg"
        // JPEG at quality 100 drops any transparency; use closes the stream even when compress
        // throws.
        file(name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        name
    } catch (e: Exception) {
        null
    }

    fun loadBitmap(fileName: String): Bitmap = BitmapFactory.decodeFile(file(fileName).path)

    fun load(encoded: String): Bitmap? {
        // decodeByteArray returns null for bytes that are not an image.
        val bytes = Base64.decode(encoded, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
