/*
 * Test helpers that find views by id or by text, as a user would, and read the intents an activity
 * has started. chosen and started both take the next intent off Robolectric's queue of started
 * activities, so each started intent can be read only once.
 */
package com.garnotix.qq9;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reads views, finds those that the layouts give no id by their text, as a user does, and tells
 * what an activity started.
 */
public final class Views {

    /**
     * @return the text of the view with that id
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view in the activity whose text is the string with that id.
     */
    public static void click(Activity activity, int stringId) {
        // The text comes from resources, so the match follows the current locale; with no view
        // showing that text, withText returns null and the click throws.
        withText(activity.getWindow().getDecorView(), Host.text(stringId)).performClick();
    }

    /**
     * Depth first, children in index order; the first TextView, buttons included, whose text
     * matches exactly is returned.
     */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * @return the intent in the chooser that the activity started last, or null when it started
     * no chooser
     */
    public static Intent chosen(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A started intent that is not a chooser is taken off the queue too and gives null, the
        // same as no start at all.
        return intent != null && Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : null;
    }

    /**
     * @return the simple name of the activity that the activity asked for last
     */
    public static String started(Activity activity) {
        // Removes everything up to the last dot, so .activity.MainActivity becomes MainActivity;
        // it throws when nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
    }
}
