/*
 * Turns a YUV frame into a JPEG file at the frame's path in the background, reports the result
 * through SaveCallback and asks the media scanner to index the file. doInBackground copies the
 * frame into a 4:2:0-sized buffer and, for I420 data, reorders it into NV21. writeJpeg compresses
 * the NV21 data with YuvImage, decodes that to a Bitmap and compresses the Bitmap to the file. The
 * callback runs on the background thread, since it is called from doInBackground.
 */
package com.garnotix.qq9.model2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.AsyncTask;

import com.garnotix.qq9.bean.FrameData;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.helper.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveYuvImageTask extends AsyncTask<Void, Void, Void> {

    private boolean debug;

    private FrameData frame;

    private SaveCallback callback;

    public interface SaveCallback {
        void onSaveResult(boolean success, String path);
    }

    public SaveYuvImageTask(FrameData frame, SaveCallback callback, boolean debug) {
        this.frame = frame;
        this.callback = callback;
        this.debug = debug;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Logger.info("SaveYuvImageTask", "doInBackground");
        // A missing frame, zero size or null data returns without calling the callback.
        if (frame == null || frame.getWidth() == 0 || frame.getHeight() == 0 || frame.getData() == null)
            return null;
        int _width = frame.getWidth();
        int _height = frame.getHeight();
        if(debug)
            Logger.info("SaveYuvImageTask","_width:" + _width + " _height:" + _height );
        // 4:2:0 layout is 12 bits per pixel. For 640x480 that is 460800 bytes: 307200 for Y and
        // 76800 for each chroma plane. A shorter source leaves the rest of the buffer as zeros.
        byte[] frames = new byte[_width * _height * 3 / 2];
        byte[] src = frame.getData();
        System.arraycopy(src, 0, frames, 0, src.length);
        if (frame.isI420()) {
            byte[] nv21 = new byte[_width * _height * 3 / 2];
            convertI420ToNv21(frames, nv21, _width, _height);
            writeJpeg(nv21, _width, _height);
            if(debug){
                Logger.info("SaveYuvImageTask","I420 -> NV21 ->JPEG");
            }
        } else {
            writeJpeg(frames, _width, _height);
            if(debug){
                Logger.info("SaveYuvImageTask","YV12 ->JPEG");
            }
        }
        return null;
    }

    private void writeJpeg(byte[] yuv, int width, int height) {
        // Null strides mean the rows are tightly packed, with width bytes per Y row.
        YuvImage yuvimage = new YuvImage(yuv, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(yuv.length);
        // If compression fails, the callback is not called at all.
        if (yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, baos)) {
            byte[] rawImage = baos.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);

            File file = new File(frame.getPath());
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Reports failure with a null path when the file cannot be opened.
                callback.onSaveResult(false, null);
                bitmap.recycle();
                return;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            try {
                fos.flush();
                fos.close();
                // Success is reported after the stream is closed and before the scan broadcast is
                // sent.
                callback.onSaveResult(true, frame.getPath());
                String[] pathSplit = frame.getPath().split(File.separator);
                if (pathSplit != null && pathSplit.length > 0) {
                    // Asks the media scanner to index the new file so gallery apps can list it.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                    App.getInstance().sendBroadcast(intent);
                }
            } catch (IOException e) {
                e.printStackTrace();
                callback.onSaveResult(false, null);
            }
            bitmap.recycle();
        }
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * I420 stores the Y plane, then the full U plane, then the V plane; NV21 stores Y followed by
     * interleaved V,U pairs. For 4x2, U is at 8–9 and V at 10–11, and the output gets nv21[8]=V0,
     * [9]=U0, [10]=V1, [11]=U1.
     */
    public static void convertI420ToNv21(byte[] i420, byte[] nv21, int width, int height) {
        int y_size = width * height;
        int u_size = y_size / 4;
        int v_size = y_size / 4;
        int y_pos = 0;
        int u_pos = y_pos + y_size;
        int v_pos = u_pos + u_size;
        // Only input shorter than the Y plane is rejected; the chroma reads assume both chroma
        // planes are present in full.
        if (i420.length < y_size) {
            return;
        }
        System.arraycopy(i420, y_pos, nv21, 0, y_size);
        // NV21 interleaves the chroma planes as V then U
        int k = 0;
        for (int i = 0; i < v_size; i++) {
            nv21[y_size + k * 2] = i420[v_pos + i];
            nv21[y_size + k * 2 + 1] = i420[u_pos + i];
            k++;
        }
    }

}
