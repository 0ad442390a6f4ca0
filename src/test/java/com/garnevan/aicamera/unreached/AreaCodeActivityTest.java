/*
 * Robolectric tests that open AreaCodeActivity directly through TestEnv.open and check what it
 * shows and what it returns. One taps a row of the indexed country list, one taps an entry of the
 * common-countries list, and one uses the title's back button. openLaidOut builds each screen, and
 * find walks the view tree to reach the RecyclerView inside the indexed layout.
 */
package com.garnevan.aicamera.unreached;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.AreaCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** AreaCodeActivity started directly lists the countries of phoneareacode.json and returns the tapped one's code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AreaCodeActivityTest {

    @Test
    public void tappingACountryOfTheListReturnsItsCode() throws Exception {
        AreaCodeActivity a = openLaidOut();
        List<String> texts = TestEnv.texts(a.getWindow().getDecorView());
        // Section letters, country names and bare codes all appear in the screen's texts.
        assertTrue(texts.containsAll(java.util.Arrays.asList("A", "Australia", "61", "C", "China", "86")));

        // Only rows the RecyclerView has laid out are searched for the code "86".
        RecyclerView list = find(a.findViewById(R.id.indexableLayout), RecyclerView.class);
        View china = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView code = list.getChildAt(i).findViewById(R.id.tv_code);
            // contentEquals compares with the CharSequence directly; if several rows matched, the
            // last one would win.
            if (code != null && "86".contentEquals(code.getText())) china = list.getChildAt(i);
        }
        china.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        // A row of the main list returns the code without "+" and no countryName extra.
        assertEquals("86", data.getStringExtra("countryCode"));
        assertEquals("中国", data.getStringExtra("countryCodeCN"));
        assertFalse(data.hasExtra("countryName"));
    }

    @Test
    public void theCommonCountriesRowAndBack() throws Exception {
        AreaCodeActivity a = openLaidOut();
        ListView common = a.findViewById(R.id.item_header_city_listview);
        // The common list holds 12 entries; position 3 is Korea, which returns countryName and a
        // code with "+".
        assertEquals(12, common.getAdapter().getCount());
        common.performItemClick(common.getChildAt(3), 3, 3);
        Intent data = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(a.getString(R.string.korea), data.getStringExtra("countryName"));
        assertEquals("+82", data.getStringExtra("countryCode"));
        assertEquals("韩国", data.getStringExtra("countryCodeCN"));

        // A second, fresh screen closed with the title's back button cancels and leaves no result
        // intent.
        AreaCodeActivity b = openLaidOut();
        b.findViewById(R.id.tv_title_left).performClick();
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
        assertNull(shadowOf(b).getResultIntent());
    }

    private static AreaCodeActivity openLaidOut() throws Exception {
        AreaCodeActivity a = TestEnv.open(AreaCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), AreaCodeActivity.class)).get();
        TestEnv.savePng(a, "areacode");
        return a;
    }

    /**
     * Depth-first search that returns v itself if it matches, otherwise the first matching
     * descendant, or null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
