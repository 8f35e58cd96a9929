/*
 * Callback for ObservableScrollView that receives the source view along with its new and previous
 * scroll positions.
 */
package com.garnotix.qq9.dbutil;

public interface ScrollViewListener {
    public void onScrollChanged(ObservableScrollView scrollView, int x,
                                int y, int oldx, int oldy);
}
