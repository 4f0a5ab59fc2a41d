/*
 * Puts a ViewPager and a bottom row of dots in a FrameLayout. setPages and setCanLoop both rebuild
 * the adapter and the dots through refresh. The adapter makes a fresh holder per page and maps
 * each pager position to a list index with real. A single internal page-change listener moves the
 * dot and forwards events to added listeners with real indices, while a self-reposting runnable
 * advances the pager as long as playing is true.
 */
package com.cymezo.idPhotoVerify.view.Banner

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cymezo.idPhotoVerify.view.Banner.holder.MZHolderCreator
import com.cymezo.idPhotoVerify.view.Banner.holder.MZViewHolder

/**
 * A ViewPager banner over a list of pages, optionally looping, with a row of indicator dots and
 * auto-play. Page listeners get the index into the list, not the looped pager position.
 */
class MZBannerView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val viewPager = ViewPager(context)
    private val indicator = LinearLayout(context)
    private var pages: List<T> = emptyList()
    /**
     * Must be set before any page is instantiated. setPages sets it together with the pages, and
     * with no pages the adapter's count is 0, so it is never read.
     */
    private var creator: MZHolderCreator<out MZViewHolder<T>>? = null
    private var canLoop = false
    private var playing = false
    private val listeners = ArrayList<ViewPager.OnPageChangeListener>()

    private val autoPlay = object : Runnable {
        override fun run() {
            // pause sets playing to false and removes the callback; this check also stops a run
            // that was already dispatched.
            if (!playing) return
            val count = viewPager.adapter?.count ?: 0
            // Example: 3 looping pages give a count of 600, so position 599 goes to 0. Without
            // looping, position 2 goes to 0.
            if (count > 1) viewPager.currentItem = (viewPager.currentItem + 1) % count
            // Reposts itself, so one start keeps advancing every DELAY ms until pause.
            postDelayed(this, DELAY)
        }
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        indicator.gravity = Gravity.CENTER
        addView(indicator, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = listeners.forEach { it.onPageScrollStateChanged(state) }

            override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) =
                listeners.forEach { it.onPageScrolled(real(position), offset, offsetPixels) }

            override fun onPageSelected(position: Int) {
                showDot(real(position))
                listeners.forEach { it.onPageSelected(real(position)) }
            }
        })
    }

    fun setPages(data: List<T>, holderCreator: MZHolderCreator<out MZViewHolder<T>>) {
        pages = data
        creator = holderCreator
        refresh()
    }

    fun setCanLoop(loop: Boolean) {
        canLoop = loop
        refresh()
    }

    fun setIndicatorVisible(visible: Boolean) {
        indicator.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun addPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        listeners.add(listener)
    }

    fun start() {
        // pause first clears any queued run, so calling start twice does not make the banner
        // advance twice as often.
        pause()
        playing = true
        postDelayed(autoPlay, DELAY)
    }

    fun pause() {
        playing = false
        removeCallbacks(autoPlay)
    }

    /**
     * A single page never loops, so it cannot be swiped past.
     */
    private fun looping() = canLoop && pages.size > 1

    /**
     * Example: with 3 pages, position 301 maps to index 2. An empty list maps every position to 0.
     */
    private fun real(position: Int) = if (pages.isEmpty()) 0 else position % pages.size

    private fun refresh() {
        viewPager.adapter = BannerAdapter()
        // A looping banner starts in the middle, on the first page, so it can be swiped both ways.
        if (looping()) viewPager.setCurrentItem(pages.size * LOOPS / 2, false)
        indicator.removeAllViews()
        // Dots are 8 dp squares, which showDot turns into circles, with half a dot of margin on
        // each side and a full dot above and below.
        val size = (8 * resources.displayMetrics.density).toInt()
        pages.forEach { _ ->
            indicator.addView(View(context), LinearLayout.LayoutParams(size, size).apply { setMargins(size / 2, size, size / 2, size) })
        }
        // refresh replaces the adapter, so afterwards the pager is on the first page and that
        // page's dot is lit.
        showDot(real(viewPager.currentItem))
    }

    private fun showDot(index: Int) {
        for (i in 0 until indicator.childCount) {
            // Builds a new oval drawable for each dot on every call. Only the dot at index is
            // white.
            indicator.getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == index) Color.WHITE else Color.GRAY)
            }
        }
    }

    private inner class BannerAdapter : PagerAdapter() {
        override fun getCount() = if (looping()) pages.size * LOOPS else pages.size

        /**
         * instantiateItem returns the page view itself, so identity is the match.
         */
        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Creates a fresh holder for every instantiated page; views are not recycled.
            val holder = creator!!.createViewHolder()
            val view = holder.createView(container.context)
            holder.onBind(container.context, real(position), pages[real(position)])
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
    }

    private companion object {
        const val DELAY = 3000L
        /**
         * With looping on, the pager has pages.size times LOOPS positions.
         */
        const val LOOPS = 200
    }
}
