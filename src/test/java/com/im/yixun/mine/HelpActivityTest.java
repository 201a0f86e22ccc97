/*
 * Opens the help centre through menu item 13 and checks every listed row in turn. A row's click
 * must start HelpDetailActivity, whose title and details both show that row's label and whose body
 * text is not empty. Its back arrow must finish it.
 */
package com.im.yixun.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.im.yixun.AppTestBase;
import com.im.yixun.R;
import com.im.yixun.main.activity.MainMenu;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The help centre, opened from the main screen's menu: each row opens its own topic. */
public class HelpActivityTest extends AppTestBase {

    @Test
    public void eachRowOpensItsTopic() {
        HelpActivity help = MainMenu.open(13, HelpActivity.class);
        // rows and labels are read pairwise by index, so the two arrays must keep the same length
        // and order; rl11 and tv11 are not in them.
        int[] rows = {R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rl5, R.id.rl6, R.id.rl7, R.id.rl8, R.id.rl9, R.id.rl10, R.id.rl12};
        int[] labels = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9, R.id.tv10, R.id.tv12};
        for (int i = 0; i < rows.length; i++) {
            click(help, rows[i]);
            // getNextStartedActivity consumes the intent, so each pass sees only the start caused
            // by its own click.
            Intent intent = shadowOf(help).getNextStartedActivity();
            assertEquals(HelpDetailActivity.class.getName(), intent.getComponent().getClassName());
            HelpDetailActivity detail = Robolectric.buildActivity(HelpDetailActivity.class, intent).setup().get();
            String label = ((TextView) help.findViewById(labels[i])).getText().toString();
            assertEquals(label, ((TextView) detail.findViewById(R.id.title)).getText().toString());
            assertEquals(label, ((TextView) detail.findViewById(R.id.details)).getText().toString());
            assertFalse(((TextView) detail.findViewById(R.id.tv1)).getText().toString().isEmpty());
            assertTrue(detail.findViewById(R.id.back_arrow).performClick());
            assertTrue(detail.isFinishing());
        }
    }
}
