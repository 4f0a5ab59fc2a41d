/*
 * Adapts Glide to the banner library's ImageLoader, loading any path into the view and showing the
 * errorPath drawable resource when loading fails.
 */
package com.cymezo.idPhotoVerify.main.activity.main

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

class GlideImageLoader(private val errorPath: Int) : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        Glide.with(context).load(path).error(errorPath).into(imageView)
    }
}
