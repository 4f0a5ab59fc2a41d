// Stand-in for the XBanner banner view (com.stx.xhb.androidx.XBanner), not served by the registry.
package com.stx.xhb.androidx

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.stx.xhb.androidx.entity.BaseBannerInfo

/** A ViewPager of pages inflated from one layout, one per data item, with auto play. */
class XBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun interface XBannerAdapter {
        fun loadBanner(banner: XBanner, model: Any?, view: View, position: Int)
    }

    fun interface OnItemClickListener {
        fun onItemClick(banner: XBanner, model: Any?, view: View, position: Int)
    }

    private val pager = ViewPager(context)
    private var layoutId = 0
    private var data: List<Any?> = emptyList()
    private var loader: XBannerAdapter? = null
    private var clickListener: OnItemClickListener? = null
    private var autoPlayTime = 5000L
    private val handler = Handler(Looper.getMainLooper())
    private val next = object : Runnable {
        override fun run() {
            // After the last page this jumps back to the first, scrolling through every page in
            // between, while the library's banner loops on seamlessly to the first page.
            if (data.size > 1) pager.currentItem = (pager.currentItem + 1) % data.size
            handler.postDelayed(this, autoPlayTime)
        }
    }

    init {
        // Only the pager is added here, so no indicator dots are shown, unlike the library's
        // banner, which draws a row of dots for the pages by default.
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = data.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun getItemPosition(obj: Any) = POSITION_NONE
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = LayoutInflater.from(context).inflate(layoutId, container, false)
                val model = data[position]
                loader?.loadBanner(this@XBanner, model, view, position)
                view.setOnClickListener { clickListener?.onItemClick(this@XBanner, model, it, position) }
                container.addView(view)
                return view
            }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
    }

    fun setViewPagerMargin(margin: Int) { pager.pageMargin = margin }

    /** setBannerData(layout, models): one page per model; auto play starts when there are several. */
    fun a(layoutResId: Int, models: List<BaseBannerInfo>) {
        layoutId = layoutResId
        data = ArrayList(models)
        pager.adapter?.notifyDataSetChanged()
        if (data.size > 1) a() else b()
    }

    /** loadImage: the callback that fills each page. */
    fun a(adapter: XBannerAdapter) {
        loader = adapter
        pager.adapter?.notifyDataSetChanged()
    }

    fun setCustomPageTransformer(transformer: ViewPager.PageTransformer?) { pager.setPageTransformer(true, transformer) }

    fun setAutoPalyTime(ms: Int) { autoPlayTime = ms.toLong() }

    fun setOnItemClickListener(listener: OnItemClickListener?) { clickListener = listener }

    /** startAutoPlay */
    fun a() {
        b()
        handler.postDelayed(next, autoPlayTime)
    }

    /** stopAutoPlay */
    fun b() {
        handler.removeCallbacks(next)
    }
}
