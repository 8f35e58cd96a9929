/*
 * Keeps a map and a track in step with a host over a byte protocol and draws them onto a map view.
 * onMapPacket and onPathPacket each run a stop-and-wait exchange: every packet is answered with a
 * 6-byte frame built in the shared sendBuffer, and mapRunnable resends the last frame after 2
 * seconds and gives up after three misses. Live track points, rim points and block cells are drawn
 * as they arrive, and the points list holds the track that is saved to and restored from a
 * per-user text file. Each end of a sync sets host sync status 1 and posts MSG_NOTIFY, so the
 * listener's onFinished runs on the handler's thread; restartSync clears all, sets status 0 and
 * sends the sync request after 800 ms.
 */
package com.garnotix.qq9.modules.LoaclMap;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garnotix.qq9.activity.OperateActivity;
import com.garnotix.qq9.api.device.ApiCommand;
import com.garnotix.qq9.model.RoutePoint;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.helper.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图逻辑管理器
 */
public class MapManager {
    /**
     * Log tag for most lines; some map lines log under "map" or "boot" instead.
     */
    private String tag = "MapManager";

    // 轨迹列表
    private List<RoutePoint> points = new ArrayList<>();

    // 是否正在同步地图
    private boolean syncingMap = false;
    // 地图同步失败计数
    private int mapFailCount = 0;
    // 是否正在同步路径
    private boolean syncingPath = false;
    // 路径同步失败计数
    private int pathFailCount = 0;
    // 当前该同步的路径号
    private int currentPathNum = 0;
    // 总共有多少个路径要同步
    private int allPathNum = 0;
    // 路径同步完后的总长度
    private int allPathLen = 0;
    // 当前该同步哪一块地图
    private int mapBlockIndex = 0;
    // 地图块总数
    private int mapAllLen = 0;
    // 地图宽度
    private int mapWidth;
    // 地图高度
    private int mapHeight;
    // 起始X坐标
    private int mapStartX;
    // 起始Y坐标
    private int mapStartY;

    // 最近一次收到的路径数据信息
    private static int pathNum = 0, lastX = 0, lastY = 0, pointCount = 0, blockLen = 0, pathLen = 0;

    /**
     * Track points reach its trackPath as (x * scale + originX, originY - y * scale), so a larger
     * y is drawn higher on screen.
     */
    private Map mapView;// 地图控件对象
    private Context context;
    private Listener listener;// 监听回调
    /**
     * One reply frame shared by both exchanges: byte 0 is 0xA5, byte 1 the packet ID answered
     * (0x21 map, 0x22 path), byte 2 the low byte of the login id, byte 3 the block or path number,
     * byte 4 the code, byte 5 the XOR of bytes 0-4. Example with login id 5, number 1, code 0x01:
     * A5^21=84, ^05=81, ^01=80, ^01=81. mapRunnable resends it unchanged, so it must still hold
     * the last reply when a timeout fires.
     */
    private byte[] sendBuffer = new byte[6];// 临时发送buffer

    private final int MSG_NOTIFY = 100;
    private final int MSG_REDRAW_POINTS = 101;
    private final int MSG_REDRAW = 102;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * MapManager must be created on a looper thread; listener calls, view redraws and the delayed
     * sends all run there.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted at every end of a map or path sync, whether it finished or gave up.
                case MSG_NOTIFY:
                    if (listener != null)
                        listener.onFinished();
                    break;
                // Hands the current list to the view before invalidating, so a list swapped in by
                // drawPoints reaches the view here.
                case MSG_REDRAW_POINTS:
                    if (mapView != null) {
                        mapView.setPoints(points);
                        mapView.invalidate();
                    }
                    break;
                case MSG_REDRAW:
                    if (mapView != null) {
                        mapView.invalidate();
                    }
                    break;
            }
        }

        ;
    };
    // 超时重发用
    private Handler timeoutHandler = new Handler();

    /**
     * Only stores references; nothing is sent until a packet handler or restartSync runs.
     */
    public MapManager(Context context, Map mapView, Listener listener) {
        this.context = context;
        this.mapView = mapView;
        this.listener = listener;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Methods here that use mapView without a null check must not run after this, so pending
        // retries and sends are dropped too.
        listener = null;
        mapView = null;
        // mapRunnable is the only thing ever posted to timeoutHandler, so this leaves it empty.
        timeoutHandler.removeCallbacks(mapRunnable);
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 获得当前轨迹点数量
     */
    public int getPointCount() {
        return points.size();
    }

    /**
     * 把轨迹点集合转换成字符串，格式为：x,y,z(只包含轨迹点)
     */
    public String pointsToString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < points.size(); i++) {
            RoutePoint point = points.get(i);
            // One line per point as "x,y,angle", e.g. (12, -3, 90) gives "12,-3,90"; loadPoints
            // reads this format back.
            builder.append(String.format("%d,%d,%d", point.getX(), point.getY(), point.getAngle()) + "\n");
        }
        return builder.toString();
    }

    public String getCacheDir() {
        // The root path is joined with no separator, so "MapCache" lands inside the root only if
        // that path ends with one.
        return App.getInstance().getStorageRootPath() + "MapCache";
    }

    public String getCacheFileName() {
        // One cache file per user id; ".txt" is added by saveToFile and loadPoints.
        return App.getUserInfo().getUid() + "_CACHE";
    }

    /**
     * 当前轨迹保存到缓存目录中
     */
    public int saveCurrentPoints() {
        // Returns 1 on success and -1 on any write error.
        return saveToFile(pointsToString(), getCacheFileName());
    }

    /**
     * 把轨迹保存到指定文件
     */
    public int saveToFile(String points, String fileName) {
        // 轨迹点文件名
        String filePointsName = getCacheDir() + File.separator + fileName + ".txt";
        // 1 检查当前目录
        File file = new File(getCacheDir());
        // mkdir makes only the last directory level and its result is not checked; a missing
        // directory shows up as an exception below, giving -1.
        if (!file.exists()) {
            file.mkdir();
        }
        OutputStreamWriter osw = null;
        int mark = 0;
        // 2 保存轨迹点集合
        try {
            // FileOutputStream replaces any existing file of that name; text goes out in the
            // platform default charset.
            osw = new OutputStreamWriter(new FileOutputStream(filePointsName));
            osw.write(points);
            osw.close();
            // Set only after close returns, so a failed flush on close still yields -1.
            mark = 1;
        } catch (Exception e) {
            e.printStackTrace();
            mark = -1;
        }
        return mark;
    }

    /**
     * 回调接口
     */
    public interface Listener {
        void onFinished();
    }

    /**
     * 读取轨迹
     */
    public List<RoutePoint> loadPoints(String fileName) {
        // Result is null when the directory or file is missing or on any read or number error, and
        // an empty list when the file has no usable lines.
        List<RoutePoint> points = null;
        // 轨迹移动文件名
        String filePointsName = getCacheDir() + File.separator + fileName + ".txt";
        File file;
        // 1 检查当前目录
        file = new File(getCacheDir());
        if (!file.exists()) {
            return points;
        }
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            // 2 轨迹点
            points = new ArrayList<RoutePoint>();
            file = new File(filePointsName);
            if (file.isFile() && file.exists()) {
                isr = new InputStreamReader(new FileInputStream(file));
                br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null) {
                    // Blank lines and lines without exactly three comma fields are skipped; a
                    // field that is not an integer throws NumberFormatException, which aborts the
                    // whole load with null.
                    if (!"".equals(line)) {
                        String[] pos = line.split(",");
                        if (pos.length == 3)
                            points.add(new RoutePoint(Integer.parseInt(pos[0]), Integer.parseInt(pos[1]),
                                    Integer.parseInt(pos[2])));
                    }
                }
                isr.close();
                br.close();
                return points;
            } else {
                // A directory or missing entry at that path also yields null.
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            if (isr != null) {
                try {
                    isr.close();
                    br.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * 把指定轨迹加载到地图上，并作为当前轨迹
     */
    public void drawPoints(List<RoutePoint> points) {
        // An empty list is ignored and the current track kept. Otherwise the old list is emptied
        // and the caller's list itself becomes the track; the first point is drawn as a one-point
        // segment and starts trackPath, and each later one is joined to its predecessor.
        if (points.size() > 0) {
            this.points.clear();
            this.points = points;
            for (int i = 0; i < this.points.size(); i++) {
                RoutePoint point = this.points.get(i);
                int x = point.getX();
                int y = point.getY();
                if (i == 0) {
                    OperateActivity.map.drawSegment(x, y, x, y, 6, 0xff3399ff);
                    mapView.trackPath.moveTo(x * Map.scale + Map.originX, Map.originY - y * Map.scale);
                } else {
                    RoutePoint previous = this.points.get(i - 1);
                    mapView.trackPath.lineTo(x * Map.scale + Map.originX, Map.originY - y * Map.scale);
                    OperateActivity.map.drawSegment(previous.getX(), previous.getY(), x, y, 6, 0xff3399ff);
                }
            }
            // The view only picks up the new list when this message is handled.
            uiHandler.sendEmptyMessage(MSG_REDRAW_POINTS);
        }
    }

    /**
     * 从缓存中恢复
     */
    public void restoreFromCache() {
        long startTime = System.currentTimeMillis();
        List<RoutePoint> list = loadPoints(getCacheFileName());
        long loadedTime = System.currentTimeMillis();
        // A null or empty result draws nothing and leaves the current track in place.
        if (list != null && list.size() > 0) {
            Logger.info(tag, "读取到了" + list.size() + "个点" + "耗时:" + (loadedTime - startTime) + "ms");
            drawPoints(list);
            long drawnTime = System.currentTimeMillis();
            Logger.info(tag, "绘制结束" + " 耗时:" + (drawnTime - loadedTime) + "ms");
        } else {
            Logger.info(tag, "读取失败");
        }
    }

    /**
     * 清除地图和轨迹
     */
    public void reset() {
        // The track restarts with one point at the origin and trackPath starts there, so the first
        // point added later is joined to (0,0); points.size() becomes 1, which the size checks in
        // onPathPacket and onPathData compare against.
        if (mapView != null) {
            mapView.resetBitmap();
            mapView.trackPath.reset();
            // 重置轨迹
            points.clear();
            points.add(new RoutePoint(0, 0, 0));
            mapView.trackPath.moveTo(Map.originX, Map.originY);
        }
        // Posted even when the view is gone; the handler skips drawing then.
        uiHandler.sendEmptyMessage(MSG_REDRAW_POINTS);
    }

    /**
     * 处理地图块数据包
     */
    public void onMapPacket(byte[] data, int length) {
        // A map packet needs at least 12 bytes and a length that fits the array.
        if (!hasBytes(data, length, 12)) {
            return;
        }
        // Any map packet cancels the pending retry; the branches that still wait for a block post
        // it again.
        timeoutHandler.removeCallbacks(mapRunnable);
        Logger.info("boot", "收到地图块包 ID=" + data[2]);
        // A 12-byte packet with block count 0 and number 0 means the host has no map, which ends
        // map sync at once.
        if (length == 12 && (data[3] & 0xFF) == 0 && (data[4] & 0xFF) == 0) {
            Logger.info("map", "无块地图数据");
            syncingMap = false;
            App.getUserInfo().setHostSyncStatus(1);
            Logger.info("map", "HostSyncStatus 4");
            uiHandler.sendEmptyMessage(MSG_NOTIFY);
        } else if (length == 12 && (data[4] & 0xFF) == 0) {
            // Header packet: data[3] is the block count, data[5..8] the start x and y as
            // big-endian 16-bit two's complement, data[9] and data[10] width and height. Example:
            // bytes FF F6 give 65526, and 65526 - 65536 = -10.
            int x = (data[5] & 0xFF) * 256 + (data[6] & 0xFF);// 16进制补码
            int y = (data[7] & 0xFF) * 256 + (data[8] & 0xFF);// 16进制补码
            y = y >= 32768 ? (y - 65536) : y;
            mapStartX = x >= 32768 ? (x - 65536) : x;
            mapStartY = y;
            mapWidth = data[9] & 0xFF;
            mapHeight = data[10] & 0xFF;
            mapAllLen = data[3] & 0xFF;
            // Asks for block 1; blocks are numbered from 1.
            mapBlockIndex = 1;
            sendBuffer[0] = (byte) 0xA5;
            sendBuffer[1] = 0x21;//根据接收的包ID回复
            sendBuffer[2] = (byte) (App.getUserInfo().getLoginId() & 0xFF);
            sendBuffer[3] = (byte) (mapBlockIndex & 0xFF);
            sendBuffer[4] = (byte) 0x01;
            sendBuffer[5] = (byte) ((sendBuffer[0] ^ sendBuffer[1] ^ sendBuffer[2] ^ sendBuffer[3] ^ sendBuffer[4]) & 0xFF);
            sendPacket(sendBuffer, 6);
            mapFailCount = 0;
            syncingMap = true;
            // Clearing syncingPath keeps the path half of mapRunnable idle during map sync.
            syncingPath = false;
            timeoutHandler.postDelayed(mapRunnable, 2000);
            Logger.info("map", "allnum=" + mapAllLen + "X轴长度=" + mapWidth + "Y轴长度=" + mapHeight);
            Logger.info("map", "起始x坐标=" + mapStartX + "起始y坐标=" + mapStartY);
        } else {
            Logger.info("map", "allnum=" + (data[3] & 0xFF) + "thisnum=" + (data[4] & 0xFF));
            // Block packet: data[4] is the block number, data[5] a value passed to drawMapData as
            // is, and the payload runs from data[11] for length-12 bytes, so the final byte is
            // left out.
            int num = data[4] & 0xFF;
            int res = data[5] & 0xFF;
            syncingMap = true;
            sendBuffer[0] = (byte) 0xA5;
            sendBuffer[1] = 0x21;//根据接收的包ID回复
            sendBuffer[2] = (byte) (App.getUserInfo().getLoginId() & 0xFF);
            // mapWidth > 0 means a header was seen, which also keeps the divisions below off zero.
            // This branch takes the expected block when it is the last one.
            if (mapWidth > 0 && mapBlockIndex == mapAllLen && mapBlockIndex == num) {
                // 最后一块地图
                mapView.setMapblockDataLen(length - 12);
                byte[] mapData = new byte[length - 12];
                System.arraycopy(data, 11, mapData, 0, mapData.length);
                mapView.setMapUpData(mapData);
                // Blocks are 400 bytes of rows mapWidth bytes wide, each byte spanning 8 x units.
                // Example: mapWidth 150, num 2 gives offset 400, row 400/150 = 2 and remainder
                // 100, so y = startY - 2 and x = startX + 800.
                int y = mapStartY - ((num - 1) * 400) / mapWidth;
                int x = ((num - 1) * 400) % mapWidth * 8 + mapStartX;
                Logger.info("map", "num=" + num + "len" + (length - 12) + "X坐标=" + x + "Y坐标=" + y);
                // The last block passes its real payload length, while earlier blocks pass a fixed
                // 400.
                OperateActivity.map.drawMapData(mapStartX, mapStartY, x, y, mapWidth, mapHeight, length - 12, res, 0);
                mapFailCount = 0;
                sendBuffer[3] = (byte) (mapBlockIndex & 0xFF);
                sendBuffer[4] = (byte) 0x02;
                sendBuffer[5] = (byte) ((sendBuffer[0] ^ sendBuffer[1] ^ sendBuffer[2] ^ sendBuffer[3] ^ sendBuffer[4]) & 0xFF);
                // No retry is posted after this reply, so mapRunnable does not run again for this
                // exchange.
                sendPacket(sendBuffer, 6);
                uiHandler.sendEmptyMessage(MSG_REDRAW_POINTS);
            } else if (mapWidth > 0 && mapBlockIndex == num && mapBlockIndex < mapAllLen) {
                //  地图块总数大于1
                mapView.setMapblockDataLen(length - 12);
                byte[] mapData = new byte[length - 12];
                System.arraycopy(data, 11, mapData, 0, mapData.length);
                mapView.setMapUpData(mapData);
                int y = mapStartY - ((num - 1) * 400) / mapWidth;
                int x = ((num - 1) * 400) % mapWidth * 8 + mapStartX;
                Logger.info("map", "num=" + num + "len" + (length - 12) + "X坐标=" + x + "Y坐标=" + y);
                OperateActivity.map.drawMapData(mapStartX, mapStartY, x, y, mapWidth, mapHeight, 400, res, 0);
                mapFailCount = 0;
                // The index moves on before the reply, so the reply asks for the next block.
                mapBlockIndex++;
                sendBuffer[3] = (byte) (mapBlockIndex & 0xFF);
                sendBuffer[4] = (byte) 0x01;
                sendBuffer[5] = (byte) ((sendBuffer[0] ^ sendBuffer[1] ^ sendBuffer[2] ^ sendBuffer[3] ^ sendBuffer[4]) & 0xFF);
                sendPacket(sendBuffer, 6);
                timeoutHandler.postDelayed(mapRunnable, 2000);
                uiHandler.sendEmptyMessage(MSG_REDRAW_POINTS);
            } else {
                // Wrong block number, or a block before any header. mapFailCount is also raised by
                // timeouts, so three misses of either kind end the sync; below three the same
                // index is asked for again with code 0x10.
                mapFailCount++;
                if (mapFailCount >= 3) {
                    mapFailCount = 0;
                    sendBuffer[3] = (byte) (mapBlockIndex & 0xFF);
                    sendBuffer[4] = 0x20;
                    sendBuffer[5] = (byte) ((sendBuffer[0] ^ sendBuffer[1] ^ sendBuffer[2] ^ sendBuffer[3] ^ sendBuffer[4]) & 0xFF);
                    sendPacket(sendBuffer, 6);
                    syncingMap = false;
                    App.getUserInfo().setHostSyncStatus(1);
                    Logger.info("map", "HostSyncStatus 3");
                    uiHandler.sendEmptyMessage(MSG_NOTIFY);
                } else {
                    sendBuffer[3] = (byte) (mapBlockIndex & 0xFF);
                    sendBuffer[4] = (byte) 0x10;
                    sendBuffer[5] = (byte) ((sendBuffer[0] ^ sendBuffer[1] ^ sendBuffer[2] ^ sendBuffer[3] ^ sendBuffer[4]) & 0xFF);
                    sendPacket(sendBuffer, 6);
                    timeoutHandler.postDelayed(mapRunnable, 2000);
                }
            }
        }
    }

    /**
     * One retry task serves both exchanges. Each miss raises the fail count, the first two resend
     * sendBuffer as it stands and wait 2 s more, and the third sends code 0x20 and ends the sync,
     * so with no answer a sync gives up about 6 s after the last reply.
     */
    private Runnable mapRunnable = new Runnable() {
        public void run() {
            if (syncingMap) {
                mapFailCount++;
                if (mapFailCount >= 3) {
                    Logger.info(tag, "地图超时接收失败");
                    mapFailCount = 0;
                    // Bytes 0-2 are written again before the final frame is built from them.
                    sendBuffer[0] = (byte) 0xA5;
                    sendBuffer[1] = 0x21;//根据接收的包ID回复
                    sendBuffer[2] = (byte) (App.getUserInfo().getLoginId() & 0xFF);
                    sendBuffer[3] = (byte) (mapBlockIndex & 0xFF);
                    sendBuffer[4] = 0x20;
                    sendBuffer[5] = (byte) ((sendBuffer[0] ^ sendBuffer[1] ^ sendBuffer[2] ^ sendBuffer[3] ^ sendBuffer[4]) & 0xFF);
                    sendPacket(sendBuffer, 6);
                    syncingMap = false;
                    App.getUserInfo().setHostSyncStatus(1);
                    Logger.info(tag, "HostSyncStatus 5");
                    uiHandler.sendEmptyMessage(MSG_NOTIFY);
                } else {
                    sendPacket(sendBuffer, 6);
                    timeoutHandler.postDelayed(mapRunnable, 2000);
                }
            }

            // Starting one exchange clears the other's flag in the packet handlers, so in those
            // flows only one of these two blocks acts.
            if (syncingPath) {
                pathFailCount++;
                if (pathFailCount >= 3) {
                    Logger.info(tag, "路径超时接收失败");
                    pathFailCount = 0;
                    sendBuffer[0] = (byte) 0xA5;
                    sendBuffer[1] = 0x21;
                    sendBuffer[2] = (byte) (App.getUserInfo().getLoginId() & 0xFF);
                    sendBuffer[3] = (byte) (currentPathNum & 0xFF);
                    sendBuffer[4] = 0x20;
                    sendBuffer[5] = (byte) ((sendBuffer[0] ^ sendBuffer[1] ^ sendBuffer[2] ^ sendBuffer[3] ^ sendBuffer[4]) & 0xFF);
                    sendPacket(sendBuffer, 6);
                    syncingPath = false;
                    App.getUserInfo().setHostSyncStatus(1);
                    uiHandler.sendEmptyMessage(MSG_NOTIFY);
                } else {
                    Logger.info(tag, "地图路径2秒超时重新请求");
                    sendPacket(sendBuffer, 6);
                    timeoutHandler.postDelayed(mapRunnable, 2000);
                }
            }
        }
    };

    /**
     * 主机路径处理
     */
    public void onPathPacket(byte[] arr, int length) {
        // A path packet needs at least 9 bytes and a length that fits the array.
        if (!hasBytes(arr, length, 9)) {
            return;
        }
        // Outside a running path sync only a 10-byte header (number 0) is handled; any other path
        // packet is dropped with no reply.
        if (syncingPath || (length == 10 && (arr[4] & 0xFF) == 0)) {
            // 收到回复，取消超时重发
            timeoutHandler.removeCallbacks(mapRunnable);
            // A header with packet count 0 means the host has no path.
            if (length == 10 && (arr[3] & 0xFF) == 0 && (arr[4] & 0xFF) == 0) {
                Logger.info(tag, "无路径数据");
                syncingPath = false;
                App.getUserInfo().setHostSyncStatus(1);
                Logger.info(tag, "HostSyncStatus 2");
                uiHandler.sendEmptyMessage(MSG_NOTIFY);
            } else if (length == 10 && (arr[4] & 0xFF) == 0) {
                Logger.info(tag, "Start Pathallnum =" + (arr[3] & 0xFF));
                // arr[3] is the number of path packets and arr[7..8] the total point count,
                // big-endian; 0 leaves the total unknown, which the last-packet check treats
                // differently.
                allPathNum = arr[3] & 0xFF;
                int totalLen = (arr[7] & 0xFF) * 256 + (arr[8] & 0xFF);
                if (totalLen > 0) {
                    allPathLen = totalLen;
                    Logger.info(tag, "HostPathAllLen =" + allPathLen);
                } else {
                    allPathLen = 0;
                }
                // Asks for path packet 1 and makes this the only running exchange.
                currentPathNum = 1;
                sendBuffer[0] = (byte) 0xA5;
                sendBuffer[1] = 0x22;//根据接收的包ID回复
                sendBuffer[2] = (byte) (App.getUserInfo().getLoginId() & 0xFF);
                sendBuffer[3] = (byte) (currentPathNum & 0xFF);
                sendBuffer[4] = (byte) 0x01;
                sendBuffer[5] = (byte) ((sendBuffer[0] ^ sendBuffer[1] ^ sendBuffer[2] ^ sendBuffer[3] ^ sendBuffer[4]) & 0xFF);
                sendPacket(sendBuffer, 6);
                pathFailCount = 0;
                syncingPath = true;
                syncingMap = false;
                timeoutHandler.postDelayed(mapRunnable, 2000);
            } else {
                // 1 检测包号是否全
                Logger.info(tag, "pathallnum=" + (arr[3] & 0xFF));
                Logger.info(tag, "thisnum=" + (arr[4] & 0xFF));
                // Data packet: arr[4] is its number, arr[5..6] the index of its first point,
                // arr[7..8] the index of its last, and points follow from arr[9], four bytes each.
                // Example: sta 40, end 59 gives 20 points needing 9 + 80 = 89 bytes.
                int num = arr[4] & 0xFF;
                int sta = (arr[5] & 0xFF) * 256 + (arr[6] & 0xFF);
                int end = (arr[7] & 0xFF) * 256 + (arr[8] & 0xFF);

                syncingPath = true;
                sendBuffer[0] = (byte) 0xA5;
                sendBuffer[1] = 0x22;//根据接收的包ID回复
                sendBuffer[2] = (byte) (App.getUserInfo().getLoginId() & 0xFF);

                int len = end - sta + 1;
                // Last packet, when it is also the one asked for.
                if (currentPathNum == allPathNum && currentPathNum == num) {
                    int allLen = 0;
                    // With a known total it must equal end + 1 (total 60, end 59 passes; end 49
                    // leaves allLen 0 and fails below); with no total the packet's end is taken as
                    // the total.
                    if (allPathLen > 0) {
                        if (allPathLen == end + 1) {
                            allLen = allPathLen;
                        }
                    } else {
                        allLen = end + 1;
                    }
                    Logger.info(tag, "sta=" + sta + "end=" + end);
                    Logger.info(tag, "points.size=" + (points.size() - 1));
                    // points.size() == sta keeps the track contiguous: with 40 points held, the
                    // packet must start at index 40, so a repeated or skipped packet fails.
                    if (points.size() == sta && allLen == end + 1 && 9 + len * 4 <= length) {
                        for (int i = 0; i < len; i++) {
                            int x = (arr[i * 4 + 9] & 0xFF) * 256 + (arr[i * 4 + 10] & 0xFF);
                            int y = (arr[i * 4 + 11] & 0xFF) * 256 + (arr[i * 4 + 12] & 0xFF);
                            //x,y为16进制补码
                            x = x >= 32768 ? (x - 65536) : x;
                            y = y >= 32768 ? (y - 65536) : y;
                            // The very first point of an empty track is drawn as a dot and starts
                            // trackPath; each later one is joined to the previous point.
                            int last = points.size() - 1;
                            if (last < 0) {
                                // 画线
                                OperateActivity.map.drawSegment(x, y, x, y, 6, 0xff3399ff);
                                mapView.trackPath.moveTo(x * Map.scale + Map.originX, Map.originY - y * Map.scale);
                            } else {
                                RoutePoint previous = this.points.get(last);
                                mapView.trackPath.lineTo(x * Map.scale + Map.originX, Map.originY - y * Map.scale);
                                OperateActivity.map.drawSegment(previous.getX(), previous.getY(), x, y, 6, 0xff3399ff);
                            }
                            points.add(new RoutePoint(x, y, 0));
                        }
                        uiHandler.sendEmptyMessage(MSG_REDRAW_POINTS);
                        mapFailCount = 0;
                        sendBuffer[3] = (byte) (currentPathNum & 0xFF);
                        sendBuffer[4] = (byte) 0x02;
                        sendBuffer[5] = (byte) ((sendBuffer[0] ^ sendBuffer[1] ^ sendBuffer[2] ^ sendBuffer[3] ^ sendBuffer[4]) & 0xFF);
                        sendPacket(sendBuffer, 6);
                        // Status 1 lets onPathData start appending live points.
                        App.getUserInfo().setHostSyncStatus(1);
                        Logger.info(tag, "HostSyncStatus 1");
                        uiHandler.sendEmptyMessage(MSG_NOTIFY);
                    } else {
                        // Bad data in the last packet counts toward the same three-miss limit as
                        // timeouts; below it the same number is asked for again.
                        pathFailCount++;
                        if (pathFailCount >= 3) {
                            pathFailCount = 0;
                            sendBuffer[3] = (byte) (currentPathNum & 0xFF);
                            sendBuffer[4] = 0x20;
                            sendBuffer[5] = (byte) ((sendBuffer[0] ^ sendBuffer[1] ^ sendBuffer[2] ^ sendBuffer[3] ^ sendBuffer[4]) & 0xFF);
                            sendPacket(sendBuffer, 6);
                            syncingPath = false;
                            App.getUserInfo().setHostSyncStatus(1);
                            Logger.info(tag, "HostSyncStatus 0");
                            uiHandler.sendEmptyMessage(MSG_NOTIFY);
                        } else {
                            sendBuffer[3] = (byte) (currentPathNum & 0xFF);
                            sendBuffer[4] = (byte) 0x10;
                            sendBuffer[5] = (byte) ((sendBuffer[0] ^ sendBuffer[1] ^ sendBuffer[2] ^ sendBuffer[3] ^ sendBuffer[4]) & 0xFF);
                            sendPacket(sendBuffer, 6);
                            timeoutHandler.postDelayed(mapRunnable, 2000);
                        }
                    }
                } else if (currentPathNum == num && currentPathNum < allPathNum) {
                    // The number moves on before the points are drawn so the reply asks for the
                    // next packet.
                    if (points.size() == sta && 9 + len * 4 <= length) {
                        pathFailCount = 0;
                        currentPathNum++;
                        Logger.info(tag, "开始绘制");
                        Logger.info(tag, "sta=" + sta + "end=" + end);
                        Logger.info(tag, "points.size=" + (points.size() - 1));
                        for (int i = 0; i < len; i++) {
                            int x = (arr[i * 4 + 9] & 0xFF) * 256 + (arr[i * 4 + 10] & 0xFF);
                            int y = (arr[i * 4 + 11] & 0xFF) * 256 + (arr[i * 4 + 12] & 0xFF);
                            //x,y为16进制补码
                            x = x >= 32768 ? (x - 65536) : x;
                            y = y >= 32768 ? (y - 65536) : y;
                            int last = points.size() - 1;
                            if (last < 0) {
                                // 画线
                                OperateActivity.map.drawSegment(x, y, x, y, 6, 0xff3399ff);
                                mapView.trackPath.moveTo(x * Map.scale + Map.originX, Map.originY - y * Map.scale);
                            } else {
                                RoutePoint previous = this.points.get(last);
                                mapView.trackPath.lineTo(x * Map.scale + Map.originX, Map.originY - y * Map.scale);
                                OperateActivity.map.drawSegment(previous.getX(), previous.getY(), x, y, 6, 0xff3399ff);
                            }
                            points.add(new RoutePoint(x, y, 0));
                        }
                        uiHandler.sendEmptyMessage(MSG_REDRAW_POINTS);
                        Logger.info(tag, "绘制完毕");
                        sendBuffer[3] = (byte) (currentPathNum & 0xFF);
                        sendBuffer[4] = (byte) 0x01;
                        sendBuffer[5] = (byte) ((sendBuffer[0] ^ sendBuffer[1] ^ sendBuffer[2] ^ sendBuffer[3] ^ sendBuffer[4]) & 0xFF);
                        sendPacket(sendBuffer, 6);
                        timeoutHandler.postDelayed(mapRunnable, 2000);
                    } else {
                        pathFailCount++;
                        if (pathFailCount >= 3) {
                            pathFailCount = 0;
                            sendBuffer[3] = (byte) (currentPathNum & 0xFF);
                            sendBuffer[4] = 0x20;
                            sendBuffer[5] = (byte) ((sendBuffer[0] ^ sendBuffer[1] ^ sendBuffer[2] ^ sendBuffer[3] ^ sendBuffer[4]) & 0xFF);
                            sendPacket(sendBuffer, 6);
                            syncingPath = false;
                            App.getUserInfo().setHostSyncStatus(1);
                            Logger.info(tag, "HostSyncStatus 0");
                            uiHandler.sendEmptyMessage(MSG_NOTIFY);
                        } else {
                            sendBuffer[3] = (byte) (currentPathNum & 0xFF);
                            sendBuffer[4] = (byte) 0x10;
                            sendBuffer[5] = (byte) ((sendBuffer[0] ^ sendBuffer[1] ^ sendBuffer[2] ^ sendBuffer[3] ^ sendBuffer[4]) & 0xFF);
                            sendPacket(sendBuffer, 6);
                            timeoutHandler.postDelayed(mapRunnable, 2000);
                        }
                    }
                } else {
                    // A packet number other than the one asked for counts as a miss.
                    pathFailCount++;
                    if (pathFailCount >= 3) {
                        pathFailCount = 0;
                        sendBuffer[3] = (byte) (currentPathNum & 0xFF);
                        sendBuffer[4] = 0x20;
                        sendBuffer[5] = (byte) ((sendBuffer[0] ^ sendBuffer[1] ^ sendBuffer[2] ^ sendBuffer[3] ^ sendBuffer[4]) & 0xFF);
                        sendPacket(sendBuffer, 6);
                        syncingPath = false;
                        App.getUserInfo().setHostSyncStatus(1);
                        Logger.info(tag, "HostSyncStatus 0");
                        uiHandler.sendEmptyMessage(MSG_NOTIFY);
                    } else {
                        sendBuffer[3] = (byte) (currentPathNum & 0xFF);
                        sendBuffer[4] = (byte) 0x10;
                        sendBuffer[5] = (byte) ((sendBuffer[0] ^ sendBuffer[1] ^ sendBuffer[2] ^ sendBuffer[3] ^ sendBuffer[4]) & 0xFF);
                        sendPacket(sendBuffer, 6);
                        timeoutHandler.postDelayed(mapRunnable, 2000);
                    }
                }
            }
        }
    }

    /**
     * Live track points: arr[3] is the count, arr[4..5] the index of the first point, arr[6] a
     * signed heading byte, and points follow from arr[7], four bytes each.
     */
    public void onPathData(byte[] arr, int length) {
        if (!hasBytes(arr, length, 7)) {
            return;
        }
        int len = (arr[3] & 0xFF);
        int num = (arr[4] & 0xFF) * 256 + (arr[5] & 0xFF);
        // Maps the heading byte into degrees minus 90, e.g. arr[6] = 60 gives 60 * 360 / 240 - 90
        // = 0, and -60 gives -180; the point stores its negation.
        int theta = arr[6] * 360 / 240 - 90;
        // Static fields, shared by every instance, record the last packet seen.
        pathNum = num;
        pathLen = len;
        pointCount = points.size();
        Logger.info(tag, "pathlen=" + len + "  pathnum=" + num);
        // Index 0 while points are held means the host started over; restartSync sets status 0, so
        // this packet's own points are then not appended.
        if (num == 0 && points.size() != 0) {// 主机路径号归零，重新同步
            restartSync();
        }
        // Points are appended only after a sync ended, only when the index equals the count held
        // (no gap or repeat) and the packet is long enough; a repeated packet is ignored because
        // the size has already moved past its index.
        if (App.getUserInfo().getHostSyncStatus() == 1 && points.size() == num && 7 + len * 4 <= length) {
            for (int i = 0; i < len; i++) {
                int x = (arr[i * 4 + 7] & 0xFF) * 256 + (arr[i * 4 + 8] & 0xFF);
                int y = (arr[i * 4 + 9] & 0xFF) * 256 + (arr[i * 4 + 10] & 0xFF);
                //x,y为16进制补码
                x = x >= 32768 ? (x - 65536) : x;
                y = y >= 32768 ? (y - 65536) : y;
                lastX = x;
                lastY = y;
                int last = points.size() - 1;
                if (last < 0) {
                    // 画线
                    mapView.drawSegment(x, y, x, y, 6, 0xff3399ff);
                    mapView.trackPath.moveTo(x * Map.scale + Map.originX, Map.originY - y * Map.scale);
                } else {
                    RoutePoint previous = this.points.get(last);
                    mapView.trackPath.lineTo(x * Map.scale + Map.originX, Map.originY - y * Map.scale);
                    mapView.drawSegment(previous.getX(), previous.getY(), x, y, 6, 0xff3399ff);
                }
                points.add(new RoutePoint(x, y, 0 - theta));
            }
            uiHandler.sendEmptyMessage(MSG_REDRAW_POINTS);
        }
    }

    /**
     * Rim packet: arr[3] is the dot size and arr[4] the count, with points from arr[5], four bytes
     * each; they are drawn in red and never added to the track.
     */
    public void onRimPoints(byte[] arr, int length) {
        if (!hasBytes(arr, length, 5)) {
            return;
        }
        int len = (arr[4] & 0xff);
        int size = (arr[3] & 0xff);
        // Checked before the loop so every index read stays within length.
        if (5 + len * 4 > length) {
            return;
        }
        Logger.info(tag, "RimPointlen=" + len + "  RimPointsize=" + size);
        for (int i = 0; i < len; i++) {
            int tx = (arr[i * 4 + 5] & 0xFF) * 256 + (arr[i * 4 + 6] & 0xFF);
            int ty = (arr[i * 4 + 7] & 0xFF) * 256 + (arr[i * 4 + 8] & 0xFF);
            //x,y为16进制补码
            tx = tx >= 32768 ? (tx - 65536) : tx;
            ty = ty >= 32768 ? (ty - 65536) : ty;
            // 画点
            OperateActivity.map.drawPoint(tx, ty, size, 0xffff0000);
        }
        uiHandler.sendEmptyMessage(MSG_REDRAW_POINTS);
    }

    /**
     * Block packet: arr[3] is the dot size and arr[4] the count, with 3-byte little-endian cells
     * from arr[5].
     */
    public void onBlockData(byte[] arr, int length) {
        if (!hasBytes(arr, length, 5)) {
            return;
        }
        int len = (arr[4] & 0xff);
        int size = (arr[3] & 0xff);
        if (5 + len * 3 > length) {
            return;
        }
        blockLen = len;
        for (int i = 0; i < len; i++) {
            // Bits 0-9 are x, 10-19 y and 20-23 a state. Example: bytes 05 0C 30 give m =
            // 0x300C05, so x = 5, y = 3, z = 3, drawn at (50, 30); x and y of 512 or more are
            // negative 10-bit values.
            int m = (arr[i * 3 + 5] & 0xFF) + (arr[i * 3 + 6] & 0xFF) * 256 + (arr[i * 3 + 7] & 0xFF) * 65536 & 0x00FFFFFF;
            int x = (m) & 0x3FF;//0到1024x轴坐标
            int y = ((m) >> 10) & 0x3FF;//0到1024y轴坐标
            int z = ((m) >> 20) & 0x0F;//0到15状态
            x = x >= 512 ? (x - 1024) : x;
            y = y >= 512 ? (y - 1024) : y;
            // 扩大10倍
            x = x * 10;
            y = y * 10;
            // States 0 to 5 each pick a translucent colour; states 6 to 15 draw nothing.
            if (z == 0) {
                OperateActivity.map.drawPoint(x, y, size, 0x4dff0000);
            }
            if (z == 1) {
                OperateActivity.map.drawPoint(x, y, size, 0x4dffcc00);
            }
            if (z == 2) {
                OperateActivity.map.drawPoint(x, y, size, 0x4dffffff);
            }
            if (z == 3) {
                OperateActivity.map.drawPoint(x, y, size, 0x4d33ff00);
            }
            if (z == 4) {
                OperateActivity.map.drawPoint(x, y, size, 0x4d363636);
            }
            if (z == 5) {
                OperateActivity.map.drawPoint(x, y, size, 0x4d9932cc);
            }
        }
        uiHandler.sendEmptyMessage(MSG_REDRAW_POINTS);
    }

    /**
     * Clears the view and track, then sets status 0 so onPathData appends nothing until a path
     * sync ends.
     */
    public void restartSync() {
        if (mapView != null) {
            //清除以前地图
            mapView.resetBitmap();
            mapView.trackPath.reset();
        }
        // 清除轨迹
        points.clear();
        // 主机开始同步路径
        App.getUserInfo().setHostSyncStatus(0);
        syncingMap = false;
        syncingPath = true;
        mapFailCount = 0;
        ApiCommand.SYNC_REQUEST[2] = (byte) (App.getUserInfo().getLoginId() & 0xFF);
        // Byte 5 is zeroed first so the XOR over bytes 0-4 starts clean.
        ApiCommand.SYNC_REQUEST[5] = 0;
        for (int i = 0; i < 5; i++) {
            ApiCommand.SYNC_REQUEST[5] = (byte) ((ApiCommand.SYNC_REQUEST[5] ^ ApiCommand.SYNC_REQUEST[i]) & 0xFF);// 异或校验
        }
        // Sent 800 ms later without a copy, so any change to SYNC_REQUEST before then also goes
        // out.
        sendPacketDelayed(ApiCommand.SYNC_REQUEST, 6, 800);
        Logger.info(tag, "0.8秒后开始同步主机路径");
    }

    /**
     * Empties the track and releases the view but keeps the reference, so later calls still reach
     * it.
     */
    public void clear() {
        // 清除轨迹
        points.clear();
        if (mapView != null) {
            //清除以前地图
            mapView.trackPath.reset();
            mapView.release();
        }
    }

    /**
     * 定位到最后一个点
     */
    public void moveToLastPoint() {
        // Expects a non-empty track: with no points, get(-1) throws IndexOutOfBoundsException.
        if (mapView != null) {
            mapView.resetBitmap();
            mapView.trackPath.reset();
            int last = points.size() - 1;
            RoutePoint point = points.get(last);
            mapView.trackPath.moveTo(point.getX() * Map.scale + Map.originX, Map.originY - point.getY() * Map.scale);
            uiHandler.sendEmptyMessage(MSG_REDRAW);
        }
    }

    /**
     * A new list is swapped in, so a list passed in earlier through drawPoints is not emptied;
     * MSG_REDRAW does not hand this list to the view.
     */
    public void clearAll() {
        if (mapView != null) {
            points = new ArrayList<RoutePoint>();
            mapView.resetBitmap();
            mapView.trackPath.reset();
            // 清除轨迹
            points.clear();
            mapView.resetBitmap();
            uiHandler.sendEmptyMessage(MSG_REDRAW);
        }
    }

    /**
     * Sends a copy taken now, 50 ms after this call, so a later reply built in the shared
     * sendBuffer that every caller in this class passes does not change what goes out.
     */
    private void sendPacket(byte[] data, final int length) {
        // Copied here, at call time, before the delay.
        final byte[] frame = data.clone();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                App.sendDataIfLoggedIn(frame, length);
            }
        }, 50);
    }

    private static boolean hasBytes(byte[] data, int length, int needed) {
        // Capping length at the array size keeps every read below length inside the array.
        return data != null && length >= needed && length <= data.length;
    }

    /**
     * Sends the array as it is when the delay ends, not as it was when queued.
     */
    private void sendPacketDelayed(final byte[] data, final int length, final int delay) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                App.sendDataIfLoggedIn(data, length);
            }
        }, delay);
    }
}
