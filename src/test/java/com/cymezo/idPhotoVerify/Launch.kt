/*
 * Runs the app's first two screens under Robolectric and prints them. The launcher intent starts
 * WelcomeActivity, run() lets real time pass so delayed posts fire, and the next activity
 * Robolectric recorded as started is then built and shown. show() lays the window out at 1080 by
 * 1920 and walks the view tree for visible, non-blank texts. Through reflection it also prints the
 * banner entries when the activity has both list fields.
 */
package com.cymezo.idPhotoVerify

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cymezo.idPhotoVerify.api.ApiAddress
import com.cymezo.idPhotoVerify.main.WelcomeActivity
import com.cymezo.stub.api.ApiStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The app's start (README: `mvn -B test -Dtest=Launch`): Robolectric is the host. Starts the API
 * stand-in, points the app at it, launches the launcher activity as the system would, lets the clock
 * run past the splash and prints each screen that is shown with the texts on it.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun start() {
        // This must come first, so that every request the screens make goes to ApiStandIn.
        ApiAddress.base = ApiStandIn.start()
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = Robolectric.buildActivity(WelcomeActivity::class.java, launcher).setup().get()
        show(activity)
        run(2500)
        // If no screen followed, the test ends quietly instead of failing.
        val next: Intent = shadowOf(app).nextStartedActivity ?: return println("No screen followed the splash")
        // The next activity is built from the recorded intent's class name, so whichever screen
        // came next starts with its own extras.
        activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        run(3000)
        show(activity)
    }

    /** Lets real time pass while the main looper runs what is posted to it. */
    private fun run(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        println("== Screen: ${activity.javaClass.simpleName}")
        texts(root).forEach { println("   $it") }
        // the banner shows pictures only: its entries are the home screen's image and jump urls
        val urls = listOf("mImgUrls", "mJumpUrls").mapNotNull { name ->
            activity.javaClass.declaredFields.firstOrNull { it.name == name }?.apply { isAccessible = true }?.get(activity) as List<*>?
        }
        // Each image is paired with the jump url at the same index; a missing url prints as null.
        if (urls.size == 2) urls[0].forEachIndexed { i, img -> println("   banner ${i + 1}: $img -> ${urls[1].getOrNull(i)}") }
    }

    private fun texts(view: View): List<String> = when {
        // Hidden or gone subtrees are skipped entirely, even when they hold text.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
