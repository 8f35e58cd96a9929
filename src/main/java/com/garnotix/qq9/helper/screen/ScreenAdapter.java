/*
 * Computes static scale factors once from the display size against a design size, then walks view
 * trees and multiplies their pixel sizes, margins and paddings by the width or height factor and
 * text sizes by the diagonal factor. init must run before adaptView or adaptActivity, or all
 * factors stay 1 and nothing changes. Each call scales the values the view has now, so adapting
 * the same view twice scales it twice.
 */
package com.garnotix.qq9.helper.screen;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales views designed for one screen size (in px) to the real screen
 */
public class ScreenAdapter {

    public static float widthScale = 1;
    public static float heightScale = 1;
    /**
     * Scale of the screen's diagonal against the design's diagonal, used for text and radii.
     */
    public static float diagonalScale = 1;

    /**
     * @param landscape    true when the design size is given for a landscape screen
     * @param designWidth  design width in px
     * @param designHeight design height in px
     */
    public static void init(Context context, boolean landscape, int designWidth, int designHeight) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Short side as width and long side as height, so the result is the same whatever the
        // current orientation.
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        int height = Math.max(metrics.widthPixels, metrics.heightPixels);
        // For a landscape design the long side becomes the width; e.g. a 1080x1920 display against
        // a 1920x1080 landscape design gives 1920/1920 = 1 and 1080/1080 = 1.
        if (landscape) {
            int swap = width;
            width = height;
            height = swap;
        }
        widthScale = (float) width / designWidth;
        heightScale = (float) height / designHeight;
        // Example: a 720x1280 display against a 1080x1920 design gives 1468.6 / 2202.9, about
        // 0.667, equal to both axis scales when the aspect ratios match.
        diagonalScale = (float) (Math.hypot(width, height) / Math.hypot(designWidth, designHeight));
    }

    public static void adaptActivity(Activity activity) {
        // Scales the children of the content frame, not the frame itself, so the window's own
        // layout is untouched.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            adaptView(content.getChildAt(i));
        }
    }

    /**
     * Scales the view and all its children: sizes, margins, paddings and text sizes.
     */
    public static void adaptView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Only positive sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative constants
            // and 0 stays 0, so these pass unchanged.
            if (params.width > 0) {
                params.width = Math.round(params.width * widthScale);
            }
            if (params.height > 0) {
                params.height = Math.round(params.height * heightScale);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins(Math.round(margins.leftMargin * widthScale), Math.round(margins.topMargin * heightScale),
                        Math.round(margins.rightMargin * widthScale), Math.round(margins.bottomMargin * heightScale));
            }
            // Setting the params back makes the view request a layout with the changed values.
            view.setLayoutParams(params);
        }
        view.setPadding(Math.round(view.getPaddingLeft() * widthScale), Math.round(view.getPaddingTop() * heightScale),
                Math.round(view.getPaddingRight() * widthScale), Math.round(view.getPaddingBottom() * heightScale));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // getTextSize gives pixels, so the new size is set in px to avoid a second density
            // conversion; e.g. 30 px at a scale of 0.667 becomes 20 px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * diagonalScale);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                adaptView(group.getChildAt(i));
            }
        }
    }
}
