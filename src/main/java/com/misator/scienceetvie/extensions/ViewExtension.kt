/*
 * Loads images into ImageViews with Glide and sets HTML-parsed text on a TextView. The load
 * helpers each build one request from a path. Depending on the overload, the request adds an error
 * drawable, disables disk caching or applies a bitmap transformation. Every helper except the
 * simplest attaches a listener that hides an optional progress view once the load ends, whether it
 * succeeds or fails.
 */
package com.misator.scienceetvie.extensions

import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import jp.wasabeef.glide.transformations.BitmapTransformation

/**
 * Plain load with Glide defaults: no error drawable, no listener and no progress handling.
 */
internal fun ImageView.putPictureFromPath(currentPhotoPath: String) {
    Glide.with(context).load(currentPhotoPath).into(this)
}

/**
 * defaultId is a drawable resource shown when loading fails; progressView may be null, in which
 * case the listener changes nothing visible.
 */
internal fun ImageView.putPictureFromPath(currentPhotoPath: String, defaultId: Int, progressView: View?) {
    Glide.with(context)
            .load(currentPhotoPath)
            .apply(RequestOptions.errorOf(defaultId))
            .listener(object: RequestListener<Drawable> {
                // Returning false leaves the failure unhandled here, so Glide still shows the
                // error drawable in the target.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    progressView?.visibility = View.GONE
                    return false
                }

                // Returning false lets Glide set the loaded drawable into this view as usual.
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    progressView?.visibility = View.GONE
                    return false
                }
            })
            .into(this)
}

/**
 * Same as the listener overload above, but DiskCacheStrategy.NONE means nothing is read from or
 * written to Glide's disk cache, so a file replaced at the same path is read again; the memory
 * cache still applies.
 */
internal fun ImageView.putPictureFromPathNoCache(currentPhotoPath: String, defaultId: Int, progressView: View?) {
    Glide.with(context)
            .load(currentPhotoPath)
            .apply(RequestOptions.errorOf(defaultId))
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
            .listener(object: RequestListener<Drawable> {
                // Hides the progress view on failure; the error drawable still shows because false
                // is returned.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    progressView?.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    progressView?.visibility = View.GONE
                    return false
                }
            }).into(this)
}

/**
 * The transformation is applied to the decoded bitmap before display; bitmapTransform replaces
 * Glide's default transformations for this request.
 */
internal fun ImageView.putPictureFromPath(currentPhotoPath: String, defaultId: Int, progressView: View?, transformation: BitmapTransformation) {
    Glide.with(context)
            .load(currentPhotoPath)
            .apply(RequestOptions.errorOf(defaultId))
            .apply(RequestOptions.bitmapTransform(transformation))
            .listener(object: RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    progressView?.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    progressView?.visibility = View.GONE
                    return false
                }
            }).into(this)
}

/**
 * Combines disabled disk caching with the transformation, so the transformed result is never
 * stored on disk either.
 */
internal fun ImageView.putPictureFromPathNoCache(currentPhotoPath: String, defaultId: Int, progressView: View?, transformation: BitmapTransformation) {
    Glide.with(context)
            .load(currentPhotoPath)
            .apply(RequestOptions.errorOf(defaultId))
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
            .apply(RequestOptions.bitmapTransform(transformation))
            .listener(object: RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    progressView?.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    progressView?.visibility = View.GONE
                    return false
                }
            }).into(this)
}

/**
 * Same parsing as String.fromHtmlToText. Legacy mode from API 24 keeps the output of older
 * versions.
 */
internal fun TextView.fromHtml(string: String) {
    this.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(string)
}
