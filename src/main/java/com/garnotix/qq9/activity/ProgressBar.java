/*
 * Custom view that draws a horizontal pill-shaped bar. It paints a rounded background over the
 * full view, then a progress-coloured one from the left edge to a stored pixel width. Colours and
 * the wrap_content size come from the self_pro attributes. setProgress turns a percentage into
 * that width and asks for a redraw. The width lives in the static field progress, so every
 * instance shares it, and each constructor resets it to 0.
 */
package com.garnotix.qq9.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garnotix.GarnoTixQQ9.R;

public class ProgressBar extends View {
    private Paint paint = null;

    private int progressColor;
    private int backgroundColor;
    private int barHeight;
    private int barWidth;
    /**
     * Fill width in pixels, not percent, shared by all instances.
     */
    public static int progress;

    public ProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBar(Context context) {
        this(context,null);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.self_pro, defStyleAttr, 0);
        // The loop visits only attributes that are actually set. An unset one leaves its field at
        // 0, for example a transparent colour or a zero wrap_content size.
        int n = a.getIndexCount();
        try {
            for (int i = 0; i < n; i++) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case R.styleable.self_pro_progress_color:
                        progressColor = a.getColor(attr, Color.RED);
                        break;
                    case R.styleable.self_pro_bar_height:
                        barHeight = a.getDimensionPixelSize(attr, 10);
                        break;
                    case R.styleable.self_pro_bar_width:
                        barWidth = a.getDimensionPixelSize(attr, 260);
                        break;
                    case R.styleable.self_pro_background_color:
                        backgroundColor = a.getColor(attr,Color.GREEN);
                        break;
                }
            }
        }finally {
            // recycle in finally releases the TypedArray even if reading throws.
            a.recycle();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        progress = 0;
    }

    /**
     * 设置进度
     */
    public void setProgress(float pro) {
        int width = getMeasuredWidth();
        // pro is a percentage: a 200-pixel bar at 45 gives 90 pixels. Before the view is measured
        // the width is 0, so the fill is 0.
        float progress = width * (pro/100);
        // A value wider than the view, that is above 100, is ignored and the previous fill stays.
        if(progress <= width){
            this.progress = (int)progress;
        }
        // postInvalidate lets this be called from a background thread.
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int setwidth = widthSize;
        int setheight = heightSize;
        // 在wrap_content的情况下指定宽高
        if (widthMode != MeasureSpec.EXACTLY) {
            setwidth = barWidth;
            if (widthMode == MeasureSpec.AT_MOST) {
                setwidth = Math.min(setwidth, widthSize);
            }
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            setheight = barHeight;
            if (heightMode == MeasureSpec.AT_MOST) {
                setheight = Math.min(setheight, heightSize);
            }
        }
        setMeasuredDimension(setwidth, setheight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //背景
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        // A corner radius of half the height gives round ends; the integer division drops the odd
        // pixel.
        canvas.drawRoundRect(new RectF(0, 0, width, height), height / 2, height / 2, paint);

        //前景进度条
        paint.setColor(progressColor);
        // Drawn second so it covers the left part of the background up to the fill width.
        canvas.drawRoundRect(new RectF(0, 0, progress, height), height / 2, height / 2, paint);
    }
}
