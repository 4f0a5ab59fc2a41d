/*
 * Builds one white ARGB sheet and tiles it with as many copies of the photo as fit in a grid with
 * 30 px gaps.
 */
package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo

/**
 * Lays copies of a photo out on a 6-inch print sheet (1800x1200 px at 300 dpi), each at the
 * spec's pixel size.
 */
object PrintPicMaker {
    private const val SHEET_WIDTH = 1800
    private const val SHEET_HEIGHT = 1200
    private const val GAP = 30

    fun makePrintPic(photo: Bitmap, specInfo: SpecInfo): Bitmap {
        val px = specInfo.photo_params?.px_size
        // px_size entries are strings; a missing or non-numeric entry falls back to the photo's
        // own width or height.
        val w = px?.getOrNull(0)?.toIntOrNull() ?: photo.width
        val h = px?.getOrNull(1)?.toIntOrNull() ?: photo.height
        val sheet = Bitmap.createBitmap(SHEET_WIDTH, SHEET_HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(sheet)
        canvas.drawColor(Color.WHITE)
        // Example for 295x413: columns are 1770/325 = 5, rows are 1170/443 = 2, left is
        // (1800-1475-120)/2 = 102 and top is (1200-826-30)/2 = 172.
        val columns = ((SHEET_WIDTH - GAP) / (w + GAP)).coerceAtLeast(1)
        // At least one row and one column are drawn. A photo larger than the sheet then gets a
        // negative offset and is cut off at the edges.
        val rows = ((SHEET_HEIGHT - GAP) / (h + GAP)).coerceAtLeast(1)
        // The grid is centred on the sheet.
        val left = (SHEET_WIDTH - columns * w - (columns - 1) * GAP) / 2
        val top = (SHEET_HEIGHT - rows * h - (rows - 1) * GAP) / 2
        for (r in 0 until rows) for (c in 0 until columns) {
            val x = left + c * (w + GAP)
            val y = top + r * (h + GAP)
            // A null source rect scales the whole photo into the w by h cell.
            canvas.drawBitmap(photo, null, Rect(x, y, x + w, y + h), null)
        }
        return sheet
    }
}
