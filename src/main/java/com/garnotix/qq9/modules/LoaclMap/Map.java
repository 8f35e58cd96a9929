/*
 * Keeps a 2500 × 2500 offscreen bitmap on which decoded map bits and line segments are painted,
 * using map coordinates whose origin is the bitmap centre and whose y axis points up, and shows it
 * with a direction cursor on top. Callers hand over a byte buffer with setMapUpData and then call
 * drawMapData to rasterise it, or call drawSegment and drawPoint directly; resetBitmap wipes
 * everything drawn so far. onDraw copies the bitmap, strokes trackPath, places the cursor at the
 * last RoutePoint, and, when OperateActivity.redraw_flag is 2, applies the shared draw_matrix zoom
 * and pan to OperateActivity.map.
 */
package com.garnotix.qq9.modules.LoaclMap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.model.RoutePoint;
import com.garnotix.qq9.activity.OperateActivity;

import java.util.ArrayList;
import java.util.List;

public class Map extends View {
    /**
     * Converts map units to canvas pixels for drawSegment and the cursor position; lineWidth and
     * cursorSize read it only once, when the class loads, so changing it later moves drawings but
     * does not resize them.
     */
    public static float scale = 0.5f;

    public static int mapWidth = 2500;
    public static int mapHeight = 2500;

    //源点（0，0）坐标， 大小为mapWidth的中心
    public static float originX = mapWidth / 2;
    /**
     * Both origin values come from integer division of the map size, giving pixel 1250; canvas x
     * is originX + x and canvas y is originY - y, so positive map y goes up the screen.
     */
    public static float originY = mapHeight / 2;

    /**
     * With scale 0.5 this is 50 × 0.5 × 36 / 50 = 18 pixels, used as the stroke width of every
     * segment and, through cursorScaleX, as the cursor's drawn width; cursorSize gives the same 18
     * pixels for its height.
     */
    private static float lineWidth = 50 * scale * 36 / 50;
    private static float cursorSize = 50 * scale * 36 / 50;

    /**
     * Initial values only; the constructor replaces both with ratios that shrink the cursor image
     * to lineWidth by cursorSize pixels.
     */
    private static float cursorScaleX = 0.25f;
    private static float cursorScaleY = 0.25f;

    static int strokeWidth = 2;
    static int strokeColor = 0xAAFFFFFF;

    private int pointIndex;

    public android.graphics.Paint overlayPaint = null;    //为叠加图设定的画笔
    public Bitmap mapBitmap = null;
    public Canvas mapCanvas = null;
    public Bitmap cursorBitmap = null;
    private Matrix cursorMatrix = new Matrix();
    public Path trackPath = new Path();
    Paint trackPaint = new Paint();
    /**
     * Default buffer until setMapUpData swaps in the caller's array; drawMapData reads from
     * whichever array is current.
     */
    private byte[] mapData = new byte[450];
    private int mapDataLen = 0;
    private List<RoutePoint> points = new ArrayList<>();
    private Activity activity;

    public Map(Activity activity) {
        super(activity);
        this.activity = activity;

        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(strokeColor);
        trackPaint.setStrokeWidth(2);

        mapBitmap = Bitmap.createBitmap(2500, 2500, Bitmap.Config.ARGB_8888);
        //构建一个画布，宽为：mapBitmap.getWidth(), 高为：mapBitmap.getHeight()
        mapCanvas = new Canvas(mapBitmap);
        //设置画布的初始颜色为透明
        mapCanvas.drawColor(0);

        overlayPaint = new android.graphics.Paint();
        overlayPaint.setColor(Color.RED);
        overlayPaint.setStrokeWidth(6);

        cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_cursor);
        // A 72-pixel-wide cursor image gives 18 / 72 = 0.25, so the cursor is drawn 18 pixels wide
        // whatever the image's real size.
        cursorScaleX = lineWidth / cursorBitmap.getWidth();
        cursorScaleY = cursorSize / cursorBitmap.getHeight();

        // Each new Map puts a fresh identity matrix into the shared static
        // OperateActivity.initial_matrix.
        OperateActivity.initial_matrix = new Matrix();
    }

    public void setMapUpData(byte[] bData) {
        mapData = bData;
    }

    public void setMapblockDataLen(int nLen) {
        mapDataLen = nLen;
    }

    public void resetBitmap() {
        // The old canvas still targets the old bitmap, so a new Canvas is built after recreating
        // it; everything drawn before is lost.
        mapBitmap.recycle();
        mapBitmap = Bitmap.createBitmap(2500, 2500, Bitmap.Config.ARGB_8888);
        mapCanvas = new Canvas(mapBitmap);
        mapCanvas.drawColor(0);
    }

    /**
     * Frees the bitmap's pixel memory and drops the reference; the isRecycled check keeps a second
     * call from recycling twice.
     */
    public void release() {
        if (mapBitmap != null && !mapBitmap.isRecycled()) {
            mapBitmap.recycle();
            mapBitmap = null;
        }
        System.gc();
    }

    public void drawSegment(int x1, int y1, int x2, int y2, float lineWeight, int colorValue) {
        // 线宽固定使用lineWidth，lineWeight参数未被使用
        float lw = lineWidth;

        Paint paint = new Paint();
        paint.setColor(colorValue);
        paint.setStrokeWidth(lw);

        // Each end gets a filled circle of radius cursor width / 2 × cursorScaleY (9 pixels for a
        // square cursor), so joined segments look rounded; with scale 0.5 map point (100, 40)
        // becomes canvas (1300, 1230).
        mapCanvas.drawCircle(x1 * scale + originX, originY - y1 * scale, cursorBitmap.getWidth() / 2 * cursorScaleY, paint);
        mapCanvas.drawLine(x1 * scale + originX, originY - y1 * scale, x2 * scale + originX, originY - y2 * scale, paint);
        mapCanvas.drawCircle(x2 * scale + originX, originY - y2 * scale, cursorBitmap.getWidth() / 2 * cursorScaleY, paint);
    }

    public void drawPoint(float x, float y, int size, int colorValue) {
        Paint paint = new Paint();
        paint.setColor(colorValue);
        paint.setStrokeWidth(size);

        // Unlike drawSegment, x and y are not multiplied by scale, so they are plain pixel offsets
        // from the centre.
        mapCanvas.drawPoint(originX + x, originY - y, paint);
    }

    public int drawMapData(int nStartX, int nStartY, int nBlockX, int nBlockY, int nRowBytes, int nRows, int nTotalSendCount, int nLineWeight, int nColor) {
        int nTrueDate = 0;              //当前字节的某位的是否为1的判断值
        int nMapDateOffset = 0;         //负责遍历地图数据

        Paint paint1 = new Paint();
        paint1.setColor(Color.WHITE);
        paint1.setStrokeWidth(6);

        Paint paint = new Paint();
        paint.setColor(nColor);
        paint.setStrokeWidth(nLineWeight);

        //快速求边框宽和边框高
        int nXNumByteSize = (nStartX - nBlockX) / 8 + nRowBytes;
        // Row count: nStartY 5, nRows 3 and nBlockY 5 give 3 rows, with j going 5, 4, 3.
        int nYNumByteSize = nStartY + nRows - nBlockY;

        int i = nBlockX;
        int j = nBlockY;
        int k = nXNumByteSize;
        int m = nYNumByteSize;

        //遍历每一行
        while (m > 0) {
            //当本行没有遍历完时
            while (k > 0) {
                //遍历本行的各个字节
                for (int l = 0; l < 8; l++) {
                    // Bits are read least significant first, so bit 0 of each byte is the leftmost
                    // cell; masking with 1 after the shift makes the byte's sign extension
                    // harmless.
                    nTrueDate = (mapData[nMapDateOffset] >> l) & 1;
                    //若某一位为1
                    if (nTrueDate == 1)
                        paint.setColor(Color.BLUE);         //设置画笔颜色
                    else
                        paint.setColor(nColor);
                    //注意地图是倒置的
                    int res_x = i * 10;
                    // Cells are 10 pixels apart, independent of scale; cell (3, 2) lands at canvas
                    // (1280, 1230).
                    int res_y = j * 10;
                    mapCanvas.drawPoint(res_x + originX, originY - res_y, paint);
                    i = i + 1;
                }
                //遍历完一个字节，偏移量+1
                nMapDateOffset += 1;
                //若超出上限，结束工作,否则内存越界
                if (nMapDateOffset >= nTotalSendCount)
                    return nMapDateOffset;
                k--;
            }
            //至此表示该行已经遍历完成，扫下一行
            k = nRowBytes;
            //此时是从当前行的某一个字节开始
            i = nStartX;
            // j falls by one per row, so each following row is drawn 10 pixels lower on the
            // canvas.
            j -= 1;
            m--;
        }
        mapCanvas.drawPoint(-128 + originX, originY - 152, paint1);

        // Returns how many bytes were consumed, which is fewer than the full block when
        // nTotalSendCount stopped the walk early.
        return nMapDateOffset;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and always asks for the full 2500 × 2500 size, so the
        // view is larger than its container and is positioned by setX/setY and setScaleX/setScaleY
        // in onDraw.
        setMeasuredDimension(mapWidth, mapHeight);
    }

    public void setPoints(List<RoutePoint> points) {
        // Keeps the caller's list object itself; onDraw reads its last element on every draw.
        this.points = points;
    }

    @Override
    public void onDraw(Canvas canvas) {

        canvas.drawBitmap(mapBitmap, 0, 0, overlayPaint);

        //draw the cursor icon

        pointIndex = points.size() - 1;
        // Puts the cursor at the newest RoutePoint, or at the origin with no rotation when the
        // list is empty.
        if (pointIndex >= 0) {
            RoutePoint point = points.get(pointIndex);

            canvas.drawPath(trackPath, trackPaint);
            cursorMatrix.reset();
            // Order matters: scale first, then rotate about the scaled image's centre by the
            // point's angle, then shift so that centre sits on the point; map point (200, -100)
            // puts the centre at canvas (1350, 1300).
            cursorMatrix.postScale(cursorScaleX, cursorScaleY);
            cursorMatrix.postRotate(point.getAngle(), cursorBitmap.getWidth() / 2 * cursorScaleX, cursorBitmap.getHeight() / 2 * cursorScaleY);
            cursorMatrix.postTranslate(point.getX() * scale + originX - cursorBitmap.getWidth() / 2 * cursorScaleX,
                    originY - point.getY() * scale - cursorBitmap.getHeight() / 2 * cursorScaleY);
            canvas.drawBitmap(cursorBitmap, cursorMatrix, overlayPaint);
        } else {
            canvas.drawPath(trackPath, trackPaint);
            cursorMatrix.reset();
            cursorMatrix.postScale(cursorScaleX, cursorScaleY);
            cursorMatrix.postRotate(0, cursorBitmap.getWidth() / 2 * cursorScaleX, cursorBitmap.getHeight() / 2 * cursorScaleY);
            cursorMatrix.postTranslate(0 + originX - cursorBitmap.getWidth() / 2 * cursorScaleX,
                    originY - 0 - cursorBitmap.getHeight() / 2 * cursorScaleY);
            canvas.drawBitmap(cursorBitmap, cursorMatrix, overlayPaint);
        }



        if (OperateActivity.map != null) {

            if(OperateActivity.redraw_flag == 2) {

                // Cleared first, so each gesture update is applied only once.
                OperateActivity.redraw_flag = 0;

                float v[] = new float[9]; //控制map缩放
                OperateActivity.draw_matrix.getValues(v);
                // If either axis scale leaves the open range 0.25 to 4, the pending draw_matrix is
                // discarded and the last accepted OperateActivity.matrix is used again.
                if (v[Matrix.MSCALE_X] <= 0.25 || v[Matrix.MSCALE_X] >= 4 || v[Matrix.MSCALE_Y] <= 0.25 || v[Matrix.MSCALE_Y] >= 4) {
                    OperateActivity.draw_matrix.set(OperateActivity.matrix);
                    OperateActivity.draw_matrix.getValues(v);
                }
                OperateActivity.map.setScaleX(v[Matrix.MSCALE_X]);
                OperateActivity.map.setScaleY(v[Matrix.MSCALE_Y]);
                // A View scales about its centre by default, so the matrix translation is offset
                // by half the size difference between the map and map_layout.
                OperateActivity.map.setX(v[Matrix.MTRANS_X] - (OperateActivity.map.getWidth() - OperateActivity.map_layout.getWidth()) / 2);
                OperateActivity.map.setY(v[Matrix.MTRANS_Y] - (OperateActivity.map.getHeight() - OperateActivity.map_layout.getHeight()) / 2);

                OperateActivity.map.getLeft();
                // Stores the applied matrix as the fallback for the next out-of-range zoom.
                OperateActivity.matrix.set(OperateActivity.draw_matrix);

            }

        }
    }
}
