/*
 * Shows each of the app's dialogs and its custom toast, and checks texts, visibility and
 * callbacks. show() puts each dialog fragment on a bare FragmentActivity and forces its view into
 * existence so it can be read at once. Listeners append a word to calls, and the final assertions
 * on calls check which callbacks fired and in what order.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.graphics.Color
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.view.CustomToast
import com.cymezo.photograph.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * JUnit builds a new test object for each test, so each test gets its own host activity and an
     * empty calls list.
     */
    private val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val calls = mutableListOf<String>()

    private fun show(d: DialogFragment): View {
        d.show(act.supportFragmentManager, null)
        // Without this the show transaction stays pending, and requireView() would throw.
        act.supportFragmentManager.executePendingTransactions()
        return d.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private val listener = object : CustomDialog.CustomDialogListener {
        override fun cancel() { calls += "cancel" }
        override fun commit() { calls += "commit" }
    }

    @Test
    fun customDialogStatusStyles() {
        // For each status 0 to 3, a fresh dialog records its commit text, its cancel text, whether
        // customer_rl_container is visible, and whether the commit text is white.
        val styles = (0..3).map { status ->
            val v = show(CustomDialog.newInstance("标题", "内容", 0, status))
            val commit = v.findViewById<TextView>(R.id.custom_dialog_commit)
            listOf(commit.text, v.text(R.id.custom_dialog_cancel), v.shown(R.id.customer_rl_container), commit.currentTextColor == Color.WHITE)
                    .joinToString()
        }
        // Status 0 is the plain style, 1 turns the commit text white, 2 relabels commit "我知道了",
        // and 3 relabels both buttons and hides the container.
        assertEquals(listOf("确定, 取消, true, false", "确定, 取消, true, true", "我知道了, 取消, true, true",
                "去拍摄, 换背景, false, true"), styles)
        // The third argument is the cancel button's visibility: 0 in the loop above is
        // View.VISIBLE, and View.GONE here hides it.
        val d = CustomDialog.newInstance("标题", "内容", View.GONE, 1).apply { setClickListener(listener) }
        val v = show(d)
        assertEquals(listOf("标题", "内容"), listOf(v.text(R.id.custom_dialog_tv_tip), v.text(R.id.custom_dialog_message)))
        assertFalse(v.shown(R.id.custom_dialog_cancel))
        // Commit reports to the listener and then dismisses; the pending removal runs before
        // isAdded is checked.
        v.tap(R.id.custom_dialog_commit)
        assertEquals(listOf("commit"), calls)
        act.supportFragmentManager.executePendingTransactions()
        assertFalse(d.isAdded)
    }

    @Test
    fun tipDialogHidesCancelOnceACancelIsRecorded() {
        val tip = TipDialog.newInstance()
        tip.setClickListener(object : TipDialog.CustomDialogListener {
            override fun commit() { calls += "commit" }
            override fun cancel() { calls += "cancel" }
        })
        val v = show(tip)
        assertEquals(true, v.shown(R.id.custom_dialog_cancel))
        v.tap(R.id.custom_dialog_cancel)
        act.supportFragmentManager.executePendingTransactions()
        // A fresh TipDialog hides cancel once an earlier one was cancelled, so the choice outlives
        // the dialog instance.
        assertEquals(false, show(TipDialog.newInstance()).shown(R.id.custom_dialog_cancel))
        assertEquals(listOf("cancel"), calls)
    }

    @Test
    fun launchDialogLinksOpenOneAssetPageEach() {
        val d = LaunchDialog.get()
        d.setOnLaunchDialogListerner(object : LaunchDialog.LaunchDialogListerner {
            override fun goClick() { calls += "agree" }
            override fun cancelClick() { calls += "decline" }
        })
        val v = show(d)
        val content = v.findViewById<TextView>(R.id.tv_content)
        val text = content.text as Spanned
        // Spans are sorted by start position, so pages are checked in reading order. Each click
        // must start exactly one screen, and assets.open throws if the named page is not packaged.
        val pages = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }.map {
            it.onClick(content)
            val url = shadowOf(act).nextStartedActivity.getStringExtra("url")!!
            assertNull(shadowOf(act).nextStartedActivity)
            act.assets.open(url.removePrefix("file:///android_asset/")).close()
            url
        }
        assertEquals(listOf("file:///android_asset/dist_yiguang/index.html", "file:///android_asset/user/index.html"), pages)
        // Pass reports goClick and back reports cancelClick, in that order.
        v.tap(R.id.tv_pass)
        v.tap(R.id.tv_back)
        assertEquals(listOf("agree", "decline"), calls)
    }

    @Test
    fun smallDialogsReportTheirControls() {
        val delete = DeleteTipDialog.newInstance()
        delete.setClickListener(object : DeleteTipDialog.CustomDialogListener {
            override fun cancel() { calls += "cancel" }
            override fun commit() { calls += "delete" }
        })
        // Both buttons are tapped, but the expected calls hold only "delete", from commit.
        show(delete).apply { tap(R.id.custom_dialog_cancel); tap(R.id.custom_dialog_commit) }

        val pay = PayDialog.newInstance()
        pay.setOnPayDialogClickListener(object : PayDialog.OnPayDialogClickListener {
            override fun directToPay() { calls += "pay" }
            override fun takePhotoAgain() { calls += "again" }
        })
        show(pay).apply {
            // The pay detail list shows 8 rows.
            assertEquals(8, findViewById<RecyclerView>(R.id.rv_pay_detail).adapter!!.itemCount)
            tap(R.id.btn_pay_again); tap(R.id.btn_pay_direct)
        }

        val timeout = DownloadTimeOutDialog(act, object : DownloadTimeOutDialog.OnCloseClickListener {
            override fun onClick() { calls += "close" }
        })
        timeout.show()
        // The timeout dialog cannot be cancelled. Its close button and close icon both call the
        // listener, which gives two "close" entries.
        assertFalse(shadowOf(timeout).isCancelable)
        listOf(R.id.dialog_close_button, R.id.close_icon).forEach { timeout.findViewById<View>(it).performClick() }

        ShareDialog(act, object : ShareDialog.OnShareClickListener {
            override fun onClick() { calls += "share" }
        }).apply { show(); findViewById<View>(R.id.dialog_share_btn).performClick() }

        assertEquals(listOf("delete", "again", "pay", "close", "close", "share"), calls)

        // CustomToast lays out its two lines in its own view, which the latest toast exposes.
        CustomToast.makeText(act, "检测失败", "请重新拍照", Toast.LENGTH_SHORT).show()
        val toast = ShadowToast.getLatestToast().view!!
        assertEquals(listOf("检测失败", "请重新拍照"),
                listOf(toast.text(R.id.custom_toast_first_line_tv), toast.text(R.id.custom_toast_second_line_tv)))
    }
}
