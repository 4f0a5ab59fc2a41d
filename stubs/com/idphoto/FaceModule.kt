// Stand-in for the native face-detection module (com.idphoto.FaceModule), a device SDK no registry serves.
package com.idphoto

import android.content.Context
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Works on the B,G,R bytes it is given. The background colour is the median of the top row and
 * the upper side edges; cells (of a grid at most 64 on a side) that differ clearly from it form
 * blobs, and each blob of at least 2% of the picture counts as a face. LQ_GetEnvironment scores
 * the last picture, 0 = best, 100 = worst.
 */
class FaceModule {
    private val handles = HashSet<Long>()
    private var next = 1L
    private var last: Analysis? = null

    private class Analysis(val gw: Int, val gh: Int, val cells: Array<IntArray>, val bg: IntArray, val blobs: List<List<Int>>)

    /** A new handle (never 0). */
    @Synchronized
    fun LQ_Init(context: Context): Long = next++.also { handles.add(it) }

    /** Status of the last init: 0 when a handle is open, -1 otherwise. */
    @Synchronized
    fun LQ_Result(): Int = if (handles.isEmpty()) -1 else 0

    @Synchronized
    fun LQ_Uninit(hd: Long, result: Int) {
        handles.remove(hd)
        last = null
    }

    /** 1 for exactly one face; -1 for none; minus the count for several. */
    @Synchronized
    fun LQ_GetFaceNumber(hd: Long, bgr: ByteArray, width: Int, height: Int, result: Int): Int {
        check(hd in handles) { "face module not initialised" }
        require(width > 0 && height > 0 && bgr.size >= width * height * 3) { "bad image" }
        val a = analyse(bgr, width, height)
        last = a
        return when (a.blobs.size) { 0 -> -1; 1 -> 1; else -> -a.blobs.size }
    }

    /**
     * 7 scores of the last picture: face off centre, face lopsided, face without detail (eyes),
     * shoulders uneven, light too dark/bright, light uneven left/right, clothes like background.
     */
    @Synchronized
    fun LQ_GetEnvironment(hd: Long, result: Int): IntArray {
        check(hd in handles) { "face module not initialised" }
        val a = last ?: return IntArray(7) { 100 }
        val blob = a.blobs.maxByOrNull { it.size } ?: (0 until a.gw * a.gh).toList()
        val luma = { c: Int -> val p = a.cells[c]; (p[0] * 114 + p[1] * 587 + p[2] * 299) / 1000.0 }
        val xs = blob.map { it % a.gw }; val ys = blob.map { it / a.gw }
        val cx = xs.average(); val top = ys.minOrNull()!!; val bottom = ys.maxOrNull()!!
        val half = a.gw / 2.0
        val facial = abs(cx - (a.gw - 1) / 2.0) / half * 100
        val left = xs.count { it < cx }; val right = xs.size - left
        val lopsided = abs(left - right) * 100.0 / xs.size
        val headRows = top + (bottom - top + 1) / 3
        val head = blob.filter { it / a.gw <= headRows }.map(luma)
        val mean = head.average()
        val eyes = 100 - sqrt(head.sumOf { (it - mean) * (it - mean) } / head.size) * 4
        val lowRows = bottom - (bottom - top) / 4
        val low = blob.filter { it / a.gw >= lowRows }.map { it % a.gw }
        val shoulders = if (low.isEmpty()) 0.0 else
            abs(low.count { it < cx } - low.count { it >= cx }) * 100.0 / low.size
        val all = blob.map(luma).average()
        val dark = abs(all - 150) * 100 / 150
        val lHalf = blob.filter { it % a.gw < cx }.map(luma); val rHalf = blob.filter { it % a.gw >= cx }.map(luma)
        val uneven = if (lHalf.isEmpty() || rHalf.isEmpty()) 0.0 else abs(lHalf.average() - rHalf.average()) * 100 / 128
        val clothes = blob.filter { it / a.gw >= lowRows }.map { dist(a.cells[it], a.bg) }.ifEmpty { listOf(0.0) }.average()
        val like = 100 - clothes * 100 / 442
        return doubleArrayOf(facial, lopsided, eyes, shoulders, dark, uneven, like)
            .map { it.toInt().coerceIn(0, 100) }.toIntArray()
    }

    private fun dist(p: IntArray, q: IntArray): Double {
        val d0 = p[0] - q[0]; val d1 = p[1] - q[1]; val d2 = p[2] - q[2]
        return sqrt((d0 * d0 + d1 * d1 + d2 * d2).toDouble())
    }

    private fun analyse(bgr: ByteArray, width: Int, height: Int): Analysis {
        val step = maxOf(1, (maxOf(width, height) + 63) / 64)
        val gw = (width + step - 1) / step; val gh = (height + step - 1) / step
        val cells = Array(gw * gh) { IntArray(4) }
        for (y in 0 until height) for (x in 0 until width) {
            val c = cells[(y / step) * gw + x / step]; val i = (y * width + x) * 3
            for (k in 0..2) c[k] += bgr[i + k].toInt() and 0xFF
            c[3]++
        }
        for (c in cells) for (k in 0..2) c[k] /= c[3]
        val edge = (0 until gw).map { it } + (0 until gh * 2 / 3).flatMap { listOf(it * gw, it * gw + gw - 1) }
        val bg = IntArray(3) { k -> edge.map { cells[it][k] }.sorted()[edge.size / 2] }
        val fg = BooleanArray(gw * gh) { dist(cells[it], bg) > 60 }
        val seen = BooleanArray(gw * gh)
        val blobs = ArrayList<List<Int>>()
        for (s in fg.indices) {
            if (!fg[s] || seen[s]) continue
            val blob = ArrayList<Int>(); val stack = ArrayDeque(listOf(s)); seen[s] = true
            while (stack.isNotEmpty()) {
                val c = stack.removeLast(); blob.add(c)
                val x = c % gw; val y = c / gw
                for ((nx, ny) in listOf(x - 1 to y, x + 1 to y, x to y - 1, x to y + 1)) {
                    val n = ny * gw + nx
                    if (nx in 0 until gw && ny in 0 until gh && fg[n] && !seen[n]) { seen[n] = true; stack.add(n) }
                }
            }
            if (blob.size * 50 >= gw * gh) blobs.add(blob)
        }
        return Analysis(gw, gh, cells, bg, blobs)
    }
}
