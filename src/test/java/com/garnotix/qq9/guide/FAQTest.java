/*
 * Walks every FAQ question. Each tap must open one dialog holding the question and its answer, a
 * second tap while it shows must not open another, and the dialog's button must close it. It then
 * taps the two images placed right after one question and reads their toasts. Last, it checks that
 * a screen closed with its dialog open still lets a fresh screen open its own.
 */
package com.garnotix.qq9.guide;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.Views;
import com.garnotix.qq9.activity.FAQActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FAQTest {

    /**
     * The cast fails if the id belongs to a view that is not a TextView.
     */
    static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void eachQuestionOpensOneDialogWithItsAnswerAndTheImagesTellTheLights() throws Exception {
        Activity faq = Host.start(FAQActivity.class);
        // Each pair is a question string and its answer string; the question's string id is what
        // Views.click is given.
        int[][] rows = {{R.string.FAQ02, R.string.FAQ02_1}, {R.string.FAQ03, R.string.FAQ03_1}, {R.string.FAQ04, R.string.FAQ04_1},
                {R.string.FAQ05, R.string.FAQ05_1}, {R.string.FAQ06, R.string.FAQ06_1}, {R.string.FAQ07, R.string.FAQ07_1},
                {R.string.FAQ08, R.string.FAQ08_1}, {R.string.FAQ09, R.string.FAQ09_1}, {R.string.FAQ10, R.string.FAQ10_1},
                {R.string.FAQ11, R.string.FAQ11_1}};
        for (int[] row : rows) {
            Views.click(faq, row[0]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(text(row[0]), dialogText(dialog, R.id.FAQ_layout_1_Text1));
            assertEquals(text(row[1]), dialogText(dialog, R.id.FAQ_layout_1_Text2));
            // A second tap while the dialog shows must leave the same dialog as the latest, so
            // only one is open at a time.
            Views.click(faq, R.string.FAQ02);
            assertSame(dialog, ShadowDialog.getLatestDialog());
            dialog.findViewById(R.id.FAQ_layout_1_button1).performClick();
            assertFalse(dialog.isShowing());
        }

        // The image group is found as the sibling right after the FAQ10 question in the same
        // parent; moving it in the layout breaks this lookup.
        View question = Views.withText(faq.getWindow().getDecorView(), text(R.string.FAQ10));
        ViewGroup list = (ViewGroup) question.getParent();
        ViewGroup images = (ViewGroup) list.getChildAt(list.indexOfChild(question) + 1);
        images.getChildAt(0).performClick();
        assertEquals(text(R.string.FAQAA), Host.toast());
        images.getChildAt(1).performClick();
        assertEquals(text(R.string.FAQBB), Host.toast());

        // a screen closed with its dialog open does not block the next screen's dialogs
        Views.click(faq, R.string.FAQ02);
        // The screen closes with the FAQ02 dialog still open, and the new screen's FAQ03 tap must
        // still produce its own dialog with the right question.
        Host.close(faq);
        faq = Host.start(FAQActivity.class);
        Views.click(faq, R.string.FAQ03);
        assertEquals(text(R.string.FAQ03), dialogText(ShadowDialog.getLatestDialog(), R.id.FAQ_layout_1_Text1));
    }
}
