/*
 * Opens ExtractPicActivity for one paid order made on ApiStandIn and waits until its single photo
 * is listed. Each bottom action opens a popup window, which is read back as Robolectric's latest
 * popup. The tests copy the extraction code, re-take, go back, save to the gallery and send mail.
 * They check toasts, the clipboard, started activities and the mails the server records.
 */
package com.cymezo.idPhotoVerify.main

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.main.CameraKit.toast
import com.cymezo.idPhotoVerify.main.CameraKit.waitFor
import com.cymezo.photograph.R
import com.cymezo.stub.api.ApiStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExtractPicActivityTest {

    private lateinit var a: ExtractPicActivity

    @Before
    fun setUp() {
        CameraKit.server()
        ApiStandIn.reset()
        // The server is reset before the order is made, so the list must hold exactly one item.
        val id = OrdersKit.order(paid = true)
        a = Robolectric.buildActivity(ExtractPicActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            ExtractPicActivity::class.java).putExtra("order_id", id).putExtra("spec_id", 1).putExtra("page", "Local")).setup().get()
        waitFor { a.findViewById<RecyclerView>(R.id.rv_extract).adapter?.itemCount == 1 }
    }

    /** The pop-up last opened by a click on one of the bottom actions. */
    private fun pop(action: Int): View {
        a.findViewById<View>(action).performClick()
        // Only the latest popup is tracked, so pop must be called right before the view it returns
        // is used.
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    }

    @Test
    fun paidOrderShowsPhotosCopiesCodeAndLeavesToOrderList() {
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_re_take).visibility)
        val p = pop(R.id.extract_download)
        val code = p.findViewById<TextView>(R.id.tv_extract_code).text.toString()
        // A six-character code; the copied text must end with it after the fixed label.
        assertEquals(6, code.length)
        p.findViewById<View>(R.id.btn_copy_code).performClick()
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertTrue(clip.endsWith("提取码: $code"))
        assertEquals("复制成功", toast())

        a.findViewById<View>(R.id.tv_re_take).performClick()
        // The re-take start arrives later, so it is polled for. The back key then starts
        // LocalPicActivity at once.
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(NewCameraActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(LocalPicActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun savesToGalleryAndMailsOnlyValidAddresses() {
        pop(R.id.extract_gallery).findViewById<View>(R.id.btn_save_gallery).performClick()
        // The save_tip fragment is added later, so it is polled for before being checked as a
        // dialog.
        waitFor { a.supportFragmentManager.findFragmentByTag("save_tip") != null }
        assertTrue((a.supportFragmentManager.findFragmentByTag("save_tip") as DialogFragment).showsDialog)

        val mail = pop(R.id.extract_email)
        // An address without a dot in its domain is refused locally with a toast. Only the full
        // address reaches the server, which records exactly one mail.
        mail.findViewById<EditText>(R.id.et_email_address).setText("someone@example")
        mail.findViewById<View>(R.id.send_email_button).performClick()
        assertEquals("请输入合法的邮箱号", toast())
        mail.findViewById<EditText>(R.id.et_email_address).setText("someone@example.com")
        mail.findViewById<View>(R.id.send_email_button).performClick()
        waitFor { toast() == "发送成功~请到邮箱查看~~" }
        assertEquals("someone@example.com", ApiStandIn.mails.single()["to"])
    }
}
