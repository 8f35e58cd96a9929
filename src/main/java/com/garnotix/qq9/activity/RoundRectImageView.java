/*
 * Custom ImageView that draws its bitmap with rounded corners. onDraw takes the drawable's bitmap,
 * and roundBitmap builds a rounded copy of it on an offscreen canvas. The copy is then stretched
 * over the whole view. One Paint is shared by both steps, so onDraw resets it after roundBitmap
 * has left an xfermode on it.
 */
package com.garnotix.qq9.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.garnotix.qq9.helper.screen.ScreenAdapter;

public class RoundRectImageView extends ImageView {
    private Paint paint = new Paint();


    public RoundRectImageView(Context context) {
        this(context, null);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Log.i("RoundRectImageView", "RoundRectImageView onDraw");
        Drawable drawable = getDrawable();
        if (null != drawable)
        {
            // The drawable must be a BitmapDrawable; any other drawable type fails this cast.
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();

            // The radius is in bitmap pixels, not view pixels, because rounding happens before
            // scaling to the view; with diagonalScale 0.5 the radius is 180.
            b = roundBitmap(b, (int)(360.0 * ScreenAdapter.diagonalScale));

            Rect rectSrc = new Rect(0, 0, b.getWidth(), b.getHeight());
            Rect rectDest = new Rect(0, 0, getWidth(), getHeight());
            // Clears the SRC_IN mode that roundBitmap set, so this final draw is not masked.
            paint.reset();
            canvas.drawBitmap(b, rectSrc, rectDest, paint);
        }
        else
            super.onDraw(canvas);
    }

    private Bitmap roundBitmap(Bitmap bitmap, int pixels) {

        Bitmap roundCornerImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundCornerImage);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        int color = 0xff424242;
        paint.setColor(color);
        // Only the alpha of this opaque shape matters, because it becomes the mask for the next
        // draw.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        // SRC_IN keeps source pixels only where the rounded rect was drawn, which leaves the
        // corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return roundCornerImage;
    }

}
