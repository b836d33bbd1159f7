/*
 * Picasso transformation that crops a bitmap to its centred square, then paints that square
 * through a shader as an anti-aliased circle on a new bitmap. Both intermediate bitmaps are
 * recycled.
 */
package ru.lanlatix.diary.support

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

import com.squareup.picasso.Transformation

class CircleTransform : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val size = Math.min(source.width, source.height)

        // The offsets centre the crop; a 200x100 source gives size 100, x 50, y 0.
        val x = (source.width - size) / 2
        val y = (source.height - size) / 2

        val squaredBitmap = Bitmap.createBitmap(source, x, y, size, size)
        // The crop can be the source itself when it is already square; recycling it then would
        // destroy the pixels still needed.
        if (squaredBitmap != source) {
            source.recycle()
        }

        val bitmap = Bitmap.createBitmap(size, size, source.config)

        val canvas = Canvas(bitmap)
        val paint = Paint()
        val shader = BitmapShader(squaredBitmap, Shader.TileMode.CLAMP,
            Shader.TileMode.CLAMP)
        paint.shader = shader
        paint.isAntiAlias = true

        val r = size / 2f
        canvas.drawCircle(r, r, r, paint)

        squaredBitmap.recycle()
        return bitmap
    }

    /**
     * This string identifies the transformation within Picasso's cache keys.
     */
    override fun key(): String {
        return "circle"
    }
}
