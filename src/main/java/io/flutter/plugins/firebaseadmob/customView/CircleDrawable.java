/*
 * Builds one BitmapShader over the bitmap and refits its matrix at each bounds change, so the
 * bitmap covers the bounds, centred. It fills a circle of the shorter side's radius with that
 * shader, then strokes a white ring on top when the border width is positive. Alpha and colour
 * filter go to both paints alike.
 */
package io.flutter.plugins.firebaseadmob.customView;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cropped to a circle (scaled to cover the bounds, centred), ringed by a white border
 * of the given width in pixels.
 */
public class CircleDrawable extends Drawable {
    private final Bitmap bitmap;
    private final float borderWidth;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapShader shader;

    public CircleDrawable(Bitmap bitmap, float borderWidth) {
        this.bitmap = bitmap;
        this.borderWidth = borderWidth;
        // CLAMP repeats edge pixels past the bitmap, but with the covering scale the circle never
        // reaches them.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setShader(shader);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Scale to cover: a 200x100 bitmap in 100x100 bounds gives max(0.5, 1.0) = 1.0. The offset
        // below then centres it at x = (100 - 200) / 2 = -50, so the middle 100 columns show.
        float scale = Math.max(bounds.width() / (float) bitmap.getWidth(),
                bounds.height() / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
                bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Bounds of 100x60 give radius 30, so the circle fits the shorter side.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, bitmapPaint);
        // With radius 50 and width 4, the stroke runs along 48 and covers 46 to 50, over the edge
        // of the bitmap circle.
        if (borderWidth > 0) {
            // The stroke is centred on its path, so the ring sits inside the bounds.
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                    radius - borderWidth / 2f, borderPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // Intrinsic size is the bitmap's pixel size, not the circle's.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        borderPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, as the area outside the circle stays clear.
        return PixelFormat.TRANSLUCENT;
    }
}
