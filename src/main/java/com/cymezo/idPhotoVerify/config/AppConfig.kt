/*
 * A single mutable object of plain vars with no locking. Screens read the defaults below until
 * server values are written in. specialCertDir builds its folder path through IDApplication's
 * context on every read.
 */
package com.cymezo.idPhotoVerify.config

import com.cymezo.idPhotoVerify.IDApplication
import java.io.File

/**
 * App-wide settings. Prices and popups come from the server's app_switch (BeautyActivity); the
 * price names are kept as the screens use them (photoWidth holds ele_price and so on, in cents).
 */
object AppConfig {
    // Sent as the User-Key header.
    var userKey = ""

    // Token parts of the print and order web pages: print_platform_id and the page secret.
    var printPlatformId = ""
    var printPlatformSecret = ""

    // One flag: true takes the mask-cut and doodle path, false the direct beauty preview.
    var autoSave = true
    /**
     * A getter that reads autoSave on each call, so it reflects the latest assignment.
     */
    val isAutoSave get() = autoSave

    // When false the preview offers only the single-background photo.
    var showAd = true

    // True sends the doodled photo to the paid preview rather than straight to an order.
    var beautyEnabled = true
    fun isBeautyEnabled() = beautyEnabled

    // True once the prices were fetched.
    var pricesLoaded = false

    /**
     * These stay at zero until something assigns them.
     */
    var photoWidth = 0
    var photoHeight = 0
    var thumbWidth = 0
    var thumbHeight = 0
    var previewWidth = 0
    var maxUploadSize = 0
    var maxImageSize = 0
    var minImageSize = 0

    // Home popup (home_pop, title, message).
    var showHomePopup = false
    var homePopupTitle = ""
    var homePopupMessage = ""

    // Print popup (print_pop, title, message).
    var showPrintPopup = false
    var printPopupTitle = ""
    var printPopupMessage = ""

    var notificationsEnabled = false

    var tutorialUrl = ""

    // Where cropped and saved certificate photos are written.
    val specialCertDir: String
        get() {
            // Needs IDApplication.onCreate to have set the context; before that, get() is null and
            // !! throws a NullPointerException.
            val context = IDApplication.appContext.get()!!
            // getExternalFilesDir returns null when external storage is not available, and the
            // folder then goes under the internal files directory.
            val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "cert")
            // mkdirs returns false when the folder already exists; the result is not checked and
            // the path is returned either way.
            dir.mkdirs()
            return dir.path
        }
}
