/*
 * Checks the launch path and the home screen: the splash screen's timed hand-off to MainActivity,
 * the top banner, the hot spec list, the entry buttons, the optional notice and the double back
 * press. Data comes from the server that CameraKit.server() points to, and some tests first read
 * the same endpoint with Gson to know what should appear. Loading is asynchronous, so tests poll
 * with waitFor before asserting. reset() undoes Rx scheduling and ApiStandIn changes after each
 * test.
 */
package com.cymezo.idPhotoVerify.main.activity.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cymezo.idPhotoVerify.api.ApiAddress
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.main.CameraKit.server
import com.cymezo.idPhotoVerify.main.CameraKit.toast
import com.cymezo.idPhotoVerify.main.CameraKit.waitFor
import com.cymezo.idPhotoVerify.main.CroppingPreviewActivity
import com.cymezo.idPhotoVerify.main.CustomerServiceCenterActivity
import com.cymezo.idPhotoVerify.main.IDPhotoSelectActivity
import com.cymezo.idPhotoVerify.main.ReplacementBackgroundActivity
import com.cymezo.idPhotoVerify.main.SearchActivity
import com.cymezo.idPhotoVerify.main.SpecInfoActivity
import com.cymezo.idPhotoVerify.main.WebPageActivity
import com.cymezo.idPhotoVerify.main.WelcomeActivity
import com.cymezo.idPhotoVerify.model.bean.apiV2.AdverBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SearchSpecKeyBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo
import com.cymezo.idPhotoVerify.view.dialog.CustomDialog
import com.cymezo.photograph.R
import com.cymezo.stub.api.ApiStandIn
import com.google.gson.Gson
import com.stx.xhb.androidx.XBanner
import com.sun.net.httpserver.HttpServer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        // Removes the computation-scheduler override that the splash tests install.
        RxJavaPlugins.reset()
        // Runs after every test because homeNoticeShowsOnlyWhenHomePopIsOn changes
        // ApiStandIn.settings.
        ApiStandIn.reset()
    }

    private fun home(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Returns the intent the tap started and takes it off Robolectric's queue; returns null when
     * the tap started nothing.
     */
    private fun MainActivity.tap(id: Int): Intent? {
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Pending transactions run first, because a dialog shown by a commit cannot be found by its
     * "show_window" tag until they do. Returns null when no such dialog is showing.
     */
    private fun MainActivity.notice() = supportFragmentManager.also { it.executePendingTransactions() }
            .findFragmentByTag("show_window") as CustomDialog?

    private fun MainActivity.pager() = findViewById<XBanner>(R.id.bn_top).getChildAt(0) as ViewPager

    @Test
    fun launcherOpensTheHomeScreenExactlyOnce() {
        // Rx timers default to the computation scheduler. Sending it to the main thread puts any
        // Rx delay on Robolectric's paused looper, which moves only as idleMainLooper advances the
        // clock.
        RxJavaPlugins.setComputationSchedulerHandler { AndroidSchedulers.mainThread() }
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(WelcomeActivity::class.java.name, launch.component!!.className)
        val w = Robolectric.buildActivity(WelcomeActivity::class.java, launch).setup().get()
        assertEquals("V1.0.2", w.findViewById<TextView>(R.id.txt_version).text.toString())
        assertNotEquals(0, w.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        // At 1.9 s of looper time nothing has started; after 10 s more MainActivity has, so the
        // splash delay lies between the two.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(w).nextStartedActivity)
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(w).nextStartedActivity.component!!.className)
        Thread.sleep(2100) // a java.util.Timer start would run on real time
        ShadowLooper.idleMainLooper()
        // After real time passes and the looper is drained again, nothing new has started: home
        // opens once only, and the splash is finishing.
        assertNull(shadowOf(w).nextStartedActivity)
        assertTrue(w.isFinishing)
    }

    @Test
    fun backOnTheSplashLeavesWithoutOpeningHome() {
        RxJavaPlugins.setComputationSchedulerHandler { AndroidSchedulers.mainThread() }
        // Back on the splash finishes it. Once it is destroyed, 10 s of looper time still start
        // nothing, so the pending hand-off must not fire.
        val c = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        c.get().onBackPressed()
        assertTrue(c.get().isFinishing)
        c.pause().stop().destroy()
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertNull(shadowOf(c.get()).nextStartedActivity)
    }

    @Test
    fun bannerShowsTopAdsPlaysAndOpensTheirPages() {
        // The same top ads the screen will request, read straight from the server so the
        // assertions need no fixed data.
        val ads = Gson().fromJson(URL(server() + "adver?type=top").readText(), AdverBean::class.java).result!!
        val a = home()
        val pager = a.pager()
        // Waiting for both the full count and a child view makes sure the pages exist before the
        // looper is advanced.
        waitFor { pager.adapter!!.count == ads.size && pager.childCount > 0 }
        // After 6 s of looper time, autoplay has moved the banner from page 0 to page 1.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        waitFor { pager.getChildAt(0) != null }
        // A tap on the first page opens WebPageActivity with that ad's jump_url as the "url"
        // extra.
        pager.getChildAt(0).performClick()
        val page = shadowOf(a).nextStartedActivity
        assertEquals(listOf(WebPageActivity::class.java.name, ads[0].jump_url), listOf(page.component!!.className, page.getStringExtra("url")))
    }

    @Test
    fun failedBannerLoadShowsAPlaceholderThatReloads() {
        val down = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path answers HTTP 200 with a JSON code of 500, so the failure lies in the body,
        // not the transport. Port 0 lets the system choose a free port.
        down.createContext("/") { ex ->
            val body = """{"code":500,"error":"down"}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        down.start()
        // Pointing the API base here makes the banner request fail when home() loads.
        ApiAddress.base = "http://127.0.0.1:${down.address.port}/api/V2/"
        val a = home()
        val pager = a.pager()
        waitFor { pager.adapter!!.count == 1 && pager.childCount > 0 }
        // server() runs before the tap. The waitFor below expects the reload started by the tap to
        // bring back more than one page.
        server()
        pager.getChildAt(0).performClick()
        // A tap on the single placeholder page shows "重新加载..." and opens nothing.
        assertEquals("重新加载...", toast())
        assertNull(shadowOf(a).nextStartedActivity)
        waitFor { pager.adapter!!.count > 1 }
        down.stop(0)
    }

    @Test
    fun homeListShowsHotSpecsAndOpensTheirDetail() {
        val specs = Gson().fromJson(URL(server() + "hot_specs_app").readText(), SearchSpecKeyBean::class.java).result!!
        val logged = ArrayList<String>()
        // OkHttp 3 logs through java.util.logging under the OkHttpClient class name, so this
        // handler sees whatever the HTTP client logs that way while the list loads.
        val httpLog = Logger.getLogger(OkHttpClient::class.java.name)
        val handler = object : Handler() {
            // Records arrive on OkHttp's threads, which is why the shared list is locked.
            override fun publish(r: LogRecord) = synchronized(logged) { logged += r.message; Unit }
            override fun flush() {}
            override fun close() {}
        }
        httpLog.addHandler(handler)
        val a = home()
        val list = a.findViewById<RecyclerView>(R.id.rv_home)
        waitFor { list.adapter!!.itemCount > 0 && list.childCount > 0 }
        httpLog.removeHandler(handler)
        // No logged line may contain User-Key or spec_name. On failure, the first 30 characters of
        // each offending line are shown.
        assertEquals(listOf<String>(), synchronized(logged) { logged.filter { "User-Key" in it || "spec_name" in it }.map { it.take(30) } })
        // The adapter keeps one position beyond the specs, a blank trailing row.
        assertEquals(specs.size + 1, list.adapter!!.itemCount)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(specs[0].photo_params!!.spec_name, first.findViewById<TextView>(R.id.item_search_spec_name).text.toString())
        first.performClick()
        val detail = shadowOf(a).nextStartedActivity
        assertEquals(SpecInfoActivity::class.java.name, detail.component!!.className)
        assertEquals(specs[0].photo_params!!.spec_id, (detail.getSerializableExtra("spec") as SpecInfo).photo_params!!.spec_id)
        val adapter = list.adapter as SpecsRecyclerProAdapter
        // Binding position specs.size into a fresh holder shows that trailing row: an empty name,
        // and a tap that starts nothing.
        val blank = adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, specs.size) }.itemView
        assertEquals("", blank.findViewById<TextView>(R.id.item_search_spec_name).text.toString())
        blank.performClick()
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun homeEntriesOpenTheirScreens() {
        server()
        val a = home()
        // Assumes the tap starts a screen and returns that screen's class name.
        fun screen(id: Int) = a.tap(id)!!.component!!.className
        // Both the search icon and the search bar open SearchActivity in mode 0.
        listOf(R.id.search_icon, R.id.ll_home).forEach {
            val search = a.tap(it)!!
            assertEquals(SearchActivity::class.java.name to 0, search.component!!.className to search.getIntExtra("activity_switch", -1))
        }
        // Each icon and its text label lead to the same screen.
        assertEquals(listOf(IDPhotoSelectActivity::class.java, IDPhotoSelectActivity::class.java, CustomerServiceCenterActivity::class.java,
                CustomerServiceCenterActivity::class.java, CroppingPreviewActivity::class.java).map { it.name },
                listOf(R.id.iv_order, R.id.tv_order, R.id.iv_service, R.id.tv_service, R.id.v_crop).map { screen(it) })

        // The change-background entry starts nothing directly; it first shows the "show_window"
        // CustomDialog.
        assertNull(a.tap(R.id.v_changBg))
        val ask = a.notice()!!.requireView()
        assertEquals(app.getString(R.string.Change_background_popup), ask.findViewById<TextView>(R.id.custom_dialog_message).text.toString())
        // Commit leads to SearchActivity in mode 1, and cancel (tested next) leads to
        // ReplacementBackgroundActivity.
        ask.findViewById<View>(R.id.custom_dialog_commit).performClick()
        val take = shadowOf(a).nextStartedActivity
        assertEquals(SearchActivity::class.java.name to 1, take.component!!.className to take.getIntExtra("activity_switch", -1))
        a.tap(R.id.v_changBg)
        a.notice()!!.requireView().findViewById<View>(R.id.custom_dialog_cancel).performClick()
        assertEquals(ReplacementBackgroundActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        // The tutorial entry gets its listener only once tutorialUrl has loaded, so the test waits
        // for both.
        waitFor { a.findViewById<View>(R.id.v_tutorial).hasOnClickListeners() && AppConfig.tutorialUrl.isNotEmpty() }
        assertEquals(AppConfig.tutorialUrl, a.tap(R.id.v_tutorial)!!.getStringExtra("url"))
    }

    @Test
    fun homeNoticeShowsOnlyWhenHomePopIsOn() {
        server()
        ApiStandIn.settings.homePop = true
        val on = home()
        // With homePop on, the notice shows the title and message from ApiStandIn.settings.
        waitFor { on.notice() != null }
        val v = on.notice()!!.requireView()
        assertEquals(listOf(ApiStandIn.settings.homeTitle, ApiStandIn.settings.homeMessage),
                listOf(R.id.custom_dialog_tv_tip, R.id.custom_dialog_message).map { v.findViewById<TextView>(it).text.toString() })

        ApiStandIn.settings.homePop = false
        val off = home()
        // Waiting for the tutorial listener gives the settings load time to finish before the
        // notice is checked as absent.
        waitFor { off.findViewById<View>(R.id.v_tutorial).hasOnClickListeners() }
        assertNull(off.notice())
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        server()
        val a = home()
        // The first back press only warns with "再按一次退出". The second comes with no clock advance,
        // so it falls inside the two-second window and finishes the screen.
        a.onBackPressed()
        assertEquals("再按一次退出", toast())
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
