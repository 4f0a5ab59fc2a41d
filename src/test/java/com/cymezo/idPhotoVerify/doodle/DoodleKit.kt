/*
 * Shared helpers for the tests. waitFor advances the main looper's clock in 20 ms steps and sleeps
 * briefly between them, so posted UI work and background network threads both make progress; it
 * fails after 20 seconds. photoKey draws a simple figure with AWT, encodes it as PNG and uploads
 * it to ApiStandIn. The Activity extensions read or tap views by id for assertions.
 */
package com.cymezo.idPhotoVerify.doodle

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.adapter.BackColorAdapterNew
import com.cymezo.stub.api.ApiStandIn
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO

/** Helpers of the doodle and preview tests: a photo on the API stand-in, waiting while the clock runs, views. */
object DoodleKit {
    val app get() = RuntimeEnvironment.getApplication()

    fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!cond()) {
            // check throws IllegalStateException with "timed out", so the test fails instead of
            // hanging.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /** A dark figure on a light wall, stored on the stand-in as an uploaded original: its key. */
    fun photoKey(): String {
        val img = BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply {
            color = Color(235, 235, 235); fillRect(0, 0, 120, 160)
            color = Color(70, 50, 40); fillOval(40, 30, 40, 50); fillRect(25, 80, 70, 80); dispose()
        }
        return ApiStandIn.upload(ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray())
    }

    fun <T : Activity> open(type: Class<T>, extras: Intent.() -> Unit): T =
        Robolectric.buildActivity(type, Intent(app, type).apply(extras)).setup().get()

    /** The activity the screen started, waiting for it. */
    fun started(a: Activity): Intent {
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        // The peek waits without consuming the intent, and nextStartedActivity then takes it, so
        // each started intent is returned once.
        return shadowOf(a).nextStartedActivity
    }

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Returns the drawable's resource id, so tests can compare icons with R.mipmap ids.
     */
    fun Activity.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    /** Taps the colour button at position of a colour list. */
    fun Activity.tapColour(list: Int, position: Int) =
        (findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position) as BackColorAdapterNew.ColorViewHolder)
            .backColorButton!!.performClick()
}
