/*
 * Replaces ImageView's drawing with its own: onDraw reduces the drawable to a bitmap through
 * getBitmap, wraps it in a clamped BitmapShader whose matrix scales and centres it, and paints one
 * filled circle with that shader. The paint and matrix are reused on every draw, while the shader
 * is rebuilt each time.
 */
package com.prilavio.acr.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image as a circle. The image is scaled to cover the largest circle
 * that fits inside the padding and is centred in it.
 */
public class RoundImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so nothing but the circle is drawn; a missing drawable or a
        // view with no room inside its padding draws nothing.
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        int diameter = Math.min(width, height);
        Bitmap bitmap = getBitmap(drawable, diameter);
        if (bitmap == null) {
            return;
        }
        // Centre-crop the bitmap onto the circle.
        float scale = Math.max((float) diameter / bitmap.getWidth(), (float) diameter / bitmap.getHeight());
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        matrix.setScale(scale, scale);
        // Example: padding 10 on a 120x80 view gives a 100x60 area, diameter 60 and centre (60,
        // 40); a 200x100 bitmap gets scale max(0.3, 0.6) = 0.6, becomes 120x60 and is moved by (0,
        // 10), which covers the circle from x 30 to 90 and y 10 to 70.
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, diameter / 2f, paint);
    }

    /**
     * A bitmap drawable gives its own bitmap; any other drawable is drawn into a new bitmap of its
     * intrinsic size, or of the circle's size when it has none.
     */
    private Bitmap getBitmap(Drawable drawable, int diameter) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : diameter;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : diameter;
        // A ColorDrawable reports -1 for both sizes, so it is drawn into a square bitmap whose
        // side is the diameter.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
