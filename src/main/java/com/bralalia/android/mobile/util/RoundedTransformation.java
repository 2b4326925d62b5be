package com.bralalia.android.mobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that draws the bitmap as a rounded rectangle inset by margin on every
 * side. The inset area stays transparent.
 */
public class RoundedTransformation implements Transformation {
    private final int radius;
    private final int margin;

    // radius is the corner radius
    // margin is the inset on each side
    public RoundedTransformation(final int radius, final int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap bitmapSrc) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // CLAMP shading maps source pixels to the same coordinates, so the rectangle shows the
        // matching region of the source.
        paint.setShader(new BitmapShader(bitmapSrc, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        final Bitmap target = Bitmap.createBitmap(bitmapSrc.getWidth(), bitmapSrc.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(target);
        canvas.drawRoundRect(new RectF(margin, margin, bitmapSrc.getWidth() - margin, bitmapSrc.getHeight() - margin), radius, radius,
                paint);

        // Picasso expects the source to be recycled when a new bitmap is returned. target is
        // always a new bitmap here.
        if (bitmapSrc != target) {
            bitmapSrc.recycle();
        }

        return target;
    }

    @Override
    public String key() {
        // Radius and margin are part of the key, so each pair has its own cache entry.
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
