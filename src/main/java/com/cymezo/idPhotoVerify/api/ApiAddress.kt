/*
 * Gives the API base as a volatile property and derives the hot-specs address from it on every
 * read.
 */
package com.cymezo.idPhotoVerify.api

/**
 * Where the app's API lives: the one setting behind both API addresses the code names. The system
 * property idphoto.api.base (read once) replaces the default; tests and the start command point it
 * at the stand-in in stubs/. A test may also set base itself: HttpProvider builds Retrofit for the
 * current base when a service is next taken. The base ends with "/".
 */
object ApiAddress {
    const val PROPERTY = "idphoto.api.base"
    /**
     * The hot-specs getter compares base with this default; any other base gets hot_specs_app
     * appended to it.
     */
    const val DEFAULT = "https://api.service.example/api/V2/"

    /**
     * Volatile, so a base changed by a test on one thread is seen by the thread that next builds a
     * service.
     */
    @Volatile
    var base: String = System.getProperty(PROPERTY) ?: DEFAULT

    /** The hot specs sit on their own host under the same path; any other base serves them too. */
    val hotSpecsApp: String
        get() = if (base == DEFAULT) "https://specs-server.example/api/V2/hot_specs_app" else base + "hot_specs_app"
}
