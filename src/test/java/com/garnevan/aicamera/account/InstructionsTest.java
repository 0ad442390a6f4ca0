/*
 * Drives InstructionsActivity under Robolectric the way the app launches it. openGuide puts the
 * FLAG value in a Bundle, lets JumpActivityManager start the guide, then takes the recorded Intent
 * from the application shadow and opens it through TestEnv. The tests check that the pager and the
 * dot row have the same size and that the selected dot follows the page. They also check that the
 * tv_text button opens MainActivity with FLAG 1 and only finishes with FLAG 0.
 */
package com.garnevan.aicamera.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.InstructionsActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.utils.JumpActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The first-use guide, opened after the first login (FLAG=1) or from the usage menu (FLAG=0). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstructionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private InstructionsActivity openGuide(int flag) {
        Bundle bundle = new Bundle();
        bundle.putInt("FLAG", flag);
        JumpActivityManager.getInstance().jumInstructionsActivity(app, bundle);
        // getNextStartedActivity takes the guide's own Intent off the queue. A later call in a
        // test therefore sees only what the guide itself starts.
        return TestEnv.open(InstructionsActivity.class, shadowOf(app).getNextStartedActivity()).get();
    }

    @Test
    public void lastPageClosesTheGuideAndOpensTheMainScreen() throws Exception {
        InstructionsActivity guide = openGuide(1);
        ViewPager pager = guide.findViewById(R.id.vp_instruction);
        LinearLayout dots = guide.findViewById(R.id.ll_instruction_dot);
        // There are sixteen pages with one indicator dot each, and index 15 below is the last of
        // them.
        assertEquals(16, pager.getAdapter().getCount());
        assertEquals(16, dots.getChildCount());
        TestEnv.savePng(guide, "guide");

        // Passing false jumps to the page without scrolling. The settle gives the page-change
        // listener time to move the selected dot.
        pager.setCurrentItem(15, false);
        TestEnv.settle(100);
        assertTrue(dots.getChildAt(15).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        TestEnv.savePng(guide, "guide_last");
        guide.findViewById(R.id.tv_text).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guideFromTheMenuJustCloses() {
        InstructionsActivity guide = openGuide(0);
        guide.findViewById(R.id.tv_text).performClick();
        // Null means the guide started nothing, because openGuide already consumed the Intent that
        // opened it.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(guide.isFinishing());
    }
}
