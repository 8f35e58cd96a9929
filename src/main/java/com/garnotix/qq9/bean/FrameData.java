/*
 * Read-only holder of a YUV frame's width, height, pixel bytes, I420 flag and save path; nothing
 * here sets the fields, so an instance made with new holds zeros, false and nulls.
 */
package com.garnotix.qq9.bean;

/**
 * A YUV video frame and the path its picture is saved to
 */
public class FrameData {
    private int width;
    private int height;
    private byte[] data;
    private boolean i420;
    private String path;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isI420() {
        return i420;
    }

    public String getPath() {
        return path;
    }
}
