// Stand-in for the image loader base class of com.youth.banner 1.4 (com.youth.banner.loader.ImageLoader), not served by the registry.
package com.youth.banner.loader

import android.content.Context
import android.widget.ImageView

/** Puts the image named by path (url, resource id...) into imageView. */
abstract class ImageLoader {
    abstract fun displayImage(context: Context, path: Any, imageView: ImageView)
}
