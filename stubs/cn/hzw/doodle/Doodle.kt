// Stand-in for the Doodle drawing library (cn.hzw.doodle: DoodleView, pens, touch detector), not served by the registry.
package cn.hzw.doodle

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.view.MotionEvent
import android.view.View
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleItem
import cn.hzw.doodle.n.f_2

/** BRUSH paints the back bitmap (or the stroke's colour); ERASER brings back the source bitmap. */
enum class DoodlePen { BRUSH, ERASER }

/**
 * Only hand writing exists here, while the library's DoodleShape also has arrows, lines, circles
 * and rectangles. The shape set on this view never changes how a stroke is drawn.
 */
enum class DoodleShape { HAND_WRITE }

class DoodleColor(val color: Int)

interface IDoodleListener {
    /** The rendered picture; callback is a no-op hook. */
    fun onSaved(doodle: IDoodle?, doodleBitmap: Bitmap?, callback: Runnable?)

    /** First time the view has a size. */
    fun onReady(doodle: IDoodle?)
}

/** A hand-written stroke in bitmap coordinates. */
private class DoodlePath(val pen: DoodlePen, val size: Float, x: Float, y: Float) : IDoodleItem {
    val points = arrayListOf(x, y)
    var color: Int? = null
    var doodle: IDoodle? = null

    override fun setColor(color: DoodleColor) { this.color = color.color }

    override fun a(doodle: IDoodle?) { this.doodle = doodle }

    fun draw(canvas: Canvas, back: Bitmap?, src: Bitmap?) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; strokeWidth = size
            strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND
        }
        val fill = if (pen == DoodlePen.ERASER) src else back.takeIf { color == null }
        if (fill != null) paint.shader = BitmapShader(fill, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        else paint.color = color ?: Color.RED
        if (points.size == 2) {
            paint.style = Paint.Style.FILL
            canvas.drawCircle(points[0], points[1], size / 2, paint)
            return
        }
        val path = Path().apply { moveTo(points[0], points[1]) }
        var i = 2
        while (i < points.size) {
            val px = points[i - 2]; val py = points[i - 1]
            path.quadTo(px, py, (px + points[i]) / 2, (py + points[i + 1]) / 2)
            i += 2
        }
        path.lineTo(points[points.size - 2], points[points.size - 1])
        canvas.drawPath(path, paint)
    }
}

/**
 * Shows cover (the picture being edited) with the strokes on top, fitted and centred; the source
 * bitmap is what the eraser restores, the back bitmap what the brush paints.
 */
@SuppressLint("ViewConstructor")
class DoodleView(
    context: Context, cover: Bitmap?, private val src: Bitmap?, private val listener: IDoodleListener?
) : View(context), IDoodle {
    private val cover: Bitmap = cover ?: src ?: throw IllegalArgumentException("no bitmap")
    private val items = ArrayList<IDoodleItem>()
    private var back: Bitmap? = null
    private var itemAddListener: OnItemAddListener? = null
    private var detector: k? = null
    private var size = 6f
    private var pen = DoodlePen.BRUSH
    private var shape = DoodleShape.HAND_WRITE
    private var current: DoodlePath? = null
    private var ready = false
    private val fit = Matrix()
    private var zoomer = false
    private var zoomerScale = 1f
    private var overview = true

    interface OnItemAddListener {
        /** A stroke was drawn by touch. */
        fun onItemAdd()

        /** A stroke was taken away (undo). */
        fun onItemClear()
    }

    /** Copy of the items, oldest first. */
    val allItem: List<IDoodleItem> get() = ArrayList(items)

    fun setBackBitmap(bitmap: Bitmap?) { back = bitmap; invalidate() }
    fun setOnItemAddListener(l: OnItemAddListener?) { itemAddListener = l }
    fun setDefaultTouchDetector(detector: k?) { this.detector = detector }
    fun setSize(size: Float) { this.size = size }
    /**
     * The library's DoodlePen also has text, bitmap, copy and mosaic pens, but only BRUSH and
     * ERASER exist here.
     */
    fun setPen(pen: DoodlePen) { this.pen = pen }
    fun setShape(shape: DoodleShape) { this.shape = shape }

    /** Zoomer (magnifier) settings: kept, the stand-in shows no magnifier. */
    fun b(enable: Boolean) { zoomer = enable }
    fun setZoomerScale(scale: Float) { zoomerScale = scale }
    fun a(enableOverview: Boolean) { overview = enableOverview }

    /** undo: removes the last item. */
    fun d() {
        if (items.isEmpty()) return
        items.removeAt(items.size - 1)
        invalidate()
        itemAddListener?.onItemClear()
    }

    /** addItem */
    fun d(item: IDoodleItem) {
        item.a(this)
        items.add(item)
        invalidate()
    }

    /** save: renders cover plus strokes at the bitmap's size and hands it to onSaved. */
    fun b() {
        val out = Bitmap.createBitmap(cover.width, cover.height, Bitmap.Config.ARGB_8888)
        render(Canvas(out))
        listener?.onSaved(this, out, Runnable { })
    }

    private fun render(canvas: Canvas) {
        canvas.drawBitmap(cover, 0f, 0f, null)
        for (item in items) (item as? DoodlePath)?.draw(canvas, back, src)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val s = minOf(w.toFloat() / cover.width, h.toFloat() / cover.height)
        fit.setScale(s, s)
        fit.postTranslate((w - cover.width * s) / 2, (h - cover.height * s) / 2)
        if (!ready && w > 0 && h > 0) { ready = true; listener?.onReady(this) }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.concat(fit)
        render(canvas)
        canvas.restore()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = detector?.onTouchEvent(event) ?: super.onTouchEvent(event)

    private fun toBitmap(x: Float, y: Float): FloatArray {
        val inv = Matrix(); fit.invert(inv)
        return floatArrayOf(x, y).also { inv.mapPoints(it) }
    }

    internal fun strokeBegin(x: Float, y: Float) {
        val p = toBitmap(x, y)
        current = DoodlePath(pen, size, p[0], p[1]).also { d(it) }
        itemAddListener?.onItemAdd()
    }

    internal fun strokeTo(x: Float, y: Float) {
        val c = current ?: return
        val p = toBitmap(x, y)
        c.points.add(p[0]); c.points.add(p[1])
        invalidate()
    }

    internal fun strokeEnd() { current = null }
}

/** DoodleOnTouchGestureListener: turns one-finger gestures into strokes on the view. */
class e_2(private val doodle: DoodleView?, private val selectionListener: c_2?) {
    /** ISelectionListener: only pens that create selectable items (none here) call it. */
    interface c_2 {
        fun a(doodle: IDoodle, x: Float, y: Float)
        fun a(doodle: IDoodle, selectableItem: f_2, selected: Boolean)
    }

    fun onScrollBegin(x: Float, y: Float) { doodle?.strokeBegin(x, y) }
    fun onScroll(x: Float, y: Float) { doodle?.strokeTo(x, y) }
    fun onScrollEnd() { doodle?.strokeEnd() }
}

/** DoodleTouchDetector: feeds the gesture listener from the view's touch events. */
class k(context: Context, private val listener: e_2) {
    private var active = false

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { active = true; listener.onScrollBegin(event.x, event.y) }
            // Moves made with more than one finger are dropped, whereas the library's detector
            // uses two fingers to pinch-zoom and pan the picture, which this stub never does.
            MotionEvent.ACTION_MOVE -> if (active && event.pointerCount == 1) {
                for (h in 0 until event.historySize) listener.onScroll(event.getHistoricalX(h), event.getHistoricalY(h))
                listener.onScroll(event.x, event.y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (active) { active = false; listener.onScrollEnd() }
        }
        return true
    }
}
