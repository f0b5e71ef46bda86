package com.ld.sport.ui.utils.svg

import android.content.Context
import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.module.GlideModule
import com.caverock.androidsvg.SVG
import java.io.InputStream

/**
 * Lets `Glide.as(PictureDrawable)` load SVG files. Registered through the manifest
 * (meta-data value "GlideModule"), which Glide reads when the app has no AppGlideModule.
 */
@Suppress("DEPRECATION")
class SvgGlideModule : GlideModule {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.register(SVG::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
            .append(InputStream::class.java, SVG::class.java, SvgDecoder())
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Glide's default options are kept; this module only adds the SVG components.
    }
}
