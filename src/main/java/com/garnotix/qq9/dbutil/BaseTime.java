/*
 * Draws a vertical wheel picker: a centre item plus two rows above and below, with text size and
 * alpha shrinking with distance from the centre. Dragging changes scrollOffset, and once the
 * offset passes half a row spacing the list itself is rotated by one item, so selectedIndex stays
 * fixed while the content appears to scroll. On release, a Timer task posts to a Handler every 10
 * ms, and each message moves the offset 2 px toward zero until it rests. The listener is then told
 * which item sits in the centre. The list given to setItems is kept by reference and rotated in
 * place.
 */
package com.garnotix.qq9.dbutil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaseTime extends View {

    public interface OnSelectListener {
        void onSelect(String text);
    }

    private OnSelectListener listener;
    /**
     * Index drawn in the centre; dragging rotates the list instead of changing it, so after a drag
     * a different item sits at this index.
     */
    private int selectedIndex = 0;
    private Timer timer;
    private float maxTextSize = 80;
    /**
     * Replaced in onMeasure; rows are spaced 1.5 * itemHeight apart.
     */
    private float itemHeight = 40;//默认行间距
    private float maxAlpha = 255;
    private float minAlpha = 120;

    private List<String> items;
    private Paint paint;
    /**
     * The alpha byte here is zero, but every draw sets alpha explicitly with setAlpha.
     */
    private int textColor = 0x333333;
    /**
     * Pixel shift of the wheel from rest; onTouchMove keeps it within half a row spacing either
     * way.
     */
    private float scrollOffset = 0;
    private float lastTouchY;

    private int measuredHeight;
    private int measuredWidth;
    /**
     * Drawing waits until onMeasure has derived the text sizes from the view height.
     */
    private boolean measured = false;

    String timeType;

    private FlingTask flingTask;


    public BaseTime(Context context) {
        super(context);
        init();
    }


    public BaseTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Reports whatever item the rotations have moved under selectedIndex.
     */
    private void notifySelected() {
        if (listener != null) {
            listener.onSelect(items.get(selectedIndex));
        }
    }

    /**
     * 设置数据
     *
     * @param items 待显示数据
     * @param selected 默认选中的
     */
    public void setItems(List<String> items, int selected) {
        // The caller's list is kept, not copied, so the rotations during dragging change it.
        this.items = items;
        this.selectedIndex = selected;
        invalidate();
    }


    /**
     * No invalidate, so the new centre item appears only on the next redraw.
     */
    public void setSelected(int selected) {
        this.selectedIndex = selected;
    }

    String movedToEnd = null;
    /**
     * Rotating left by one moves the next item under the fixed selectedIndex, which reads as the
     * wheel moving up.
     */
    private void moveFirstToEnd() {

        movedToEnd = items.get(0);
        items.remove(0);
        items.add(movedToEnd);

    }

    String movedToStart = null;
    /**
     * Rotating right by one moves the previous item under selectedIndex, which reads as the wheel
     * moving down.
     */
    private void moveLastToFront() {

        movedToStart = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, movedToStart);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();

        // For a height of 400, maxTextSize is 100 and itemHeight is 50, so rows sit 75 px apart.
        maxTextSize = measuredHeight / 4f;
        //item高度设为maxTextSize的 1/2
        itemHeight = maxTextSize / 2;

        measured = true;
        invalidate();
    }

    private void init() {
        timer = new Timer();
        items = new ArrayList<>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measured) {
            drawItems(canvas);
        }
    }

    //设置时间类型
    public void setTimeType(String timeType){
        this.timeType=timeType;
    }

    private void drawItems(Canvas canvas) {
        //中间数据的位置
        float scale = computeScale(measuredHeight / 2f, scrollOffset);
        // Scale is 1 at rest and falls to 0 when the offset reaches half the height. Size runs
        // from itemHeight up to maxTextSize and only half of it is used, so with 100/50 the
        // resting centre text is 50.
        float size = (maxTextSize - itemHeight) * scale + itemHeight;
        //中间默认以maxTextSize一半显示
        paint.setTextSize(size/2);
        System.out.println(size);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        float x = (float) (measuredWidth / 2.0);
        float y = (float) (measuredHeight / 2.0 + scrollOffset);

        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // Shifting by half of top plus bottom centres the glyphs vertically on y rather than
        // resting them on it.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        if (items != null && items.size() > 0) {
            //中间位置值
            canvas.drawText(items.get(selectedIndex)+timeType, x, baseline, paint);
        }

        //分上下两部分，各画两行
        for (int i = 1; i < 3; i++) {
            //直接绘制上方的两行
            drawItem(canvas, i, -1);
            //直接绘制下方的两行
            drawItem(canvas, i, 1);
        }
    }

    /**
     * @param canvas
     * @param index  上下方的哪一行
     * @param type   上方还是下方
     */
    private void drawItem(Canvas canvas, int index, int type) {
        // Distance of this row from the centre. With itemHeight 50, the upper row 1 (type -1) and
        // an offset of 10, diff = 75 - 10 = 65, so that row moves 10 px closer to the centre.
        float diff = index * 1.5f * itemHeight + type * scrollOffset;
        // The radius is a quarter of the height (equal to maxTextSize). For height 400 and diff
        // 65, scale = 1 - 0.65² ≈ 0.58.
        float scale = computeScale(measuredHeight / 4f, diff);

        float size = (maxTextSize - itemHeight) * scale + itemHeight;
        //中间默认以maxTextSize一半显示
        paint.setTextSize(size/2);

        paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        //所有item 垂直均匀分布
        float y = (float) (measuredHeight / 2.0 + type * diff );

        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));


        // Adding the size before the modulo keeps the index non-negative for rows above. With 5
        // items and selectedIndex 0, the second row up shows item (0 + 5 - 2) % 5 = 3.
        canvas.drawText(items.get((selectedIndex + items.size() + (type * index)) % items.size())+timeType,
                (float) (measuredWidth / 2.0), baseline, paint);

    }


    private float computeScale(float radius, float diff) {
        // Quadratic falloff: 1 at diff 0, reaching 0 at diff equal to radius, then clamped to 0
        // beyond it.
        float scale = (float) (1 - Math.pow(diff / radius, 2));
        return scale < 0 ? 0 : scale;
    }

    /**
     * touch逻辑
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        // Consuming every event keeps the move and up events coming to this view.
        return true;
    }

    /**
     * Runs on the Timer thread, so it only posts a message and the offset is changed on the
     * Handler's thread.
     */
    class FlingTask extends TimerTask {

        Handler handler;

        public FlingTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick moves 2 px toward zero; for example, 7 becomes 5, then 3, then 1, then
            // snaps to 0. Nulling flingTask makes the listener fire once per settle.
            if (Math.abs(scrollOffset) < 2) {
                scrollOffset = 0;
                if (flingTask != null) {
                    flingTask.cancel();
                    flingTask = null;
                    //callback selected item
                    notifySelected();
                }
            } else {
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * 2;
            }
            invalidate();

        }
    };

    private void onTouchDown(MotionEvent event) {
        // A new touch stops any settle in progress so the finger takes over.
        if (flingTask != null) {
            flingTask.cancel();
            flingTask = null;
        }
        lastTouchY = event.getY();
    }

    private void onTouchMove(MotionEvent event) {
        float event_Y = event.getY();
        scrollOffset += event_Y - lastTouchY;

        //向下移动，则将最后一个item移动到第一个
        if (scrollOffset > itemHeight * 1.5f / 2) {
            moveLastToFront();
            scrollOffset -= itemHeight * 1.5f;

            //向上移动，则将第一个item移动到最后
        } else if (scrollOffset < -itemHeight * 1.5f / 2) {

            moveFirstToEnd();
            scrollOffset += itemHeight * 1.5f;
        }
        lastTouchY = event.getY();
        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        // A negligible offset snaps immediately, without the timer, and the listener is told the
        // row it rests on.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            notifySelected();
        } else {
            // Cancels any existing task before scheduling, so only one task ticks at a time,
            // starting immediately and repeating every 10 ms.
            if (flingTask != null) {
                flingTask.cancel();
                flingTask = null;
            }
            flingTask = new FlingTask(handler);
            timer.schedule(flingTask, 0, 10);
        }
    }


}
