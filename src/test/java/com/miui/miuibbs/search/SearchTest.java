/*
 * Drives search from the main screen. It opens the search screen from the forums page and checks
 * the suggestion texts. It then confirms that an empty query is refused with a toast while the
 * results area stays hidden. Finally it searches for a word and checks that the results hold a
 * matching topic and leave out an unrelated one.
 */
package com.miui.miuibbs.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.R;
import com.miui.miuibbs.search.view.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchShowsHotWordsThenTheTopicsHoldingTheWord() {
        // Started first so that the screens opened below have a server to load from.
        AppHost.startServer();
        // The main screen's right icon on the forums tab opens the search.
        Activity main = AppHost.mainScreen();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        main.findViewById(R.id.image_action_view).performClick();
        // AppHost.next(main) gives the activity that the click on main started, which must be the
        // search screen.
        Activity search = AppHost.next(main);
        assertEquals(SearchActivity.class, search.getClass());
        List<String> texts = AppHost.texts(search);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Popular searches", "camera", "battery", "widget", "Hot topics")));

        // An empty field is refused with a toast and no results are shown.
        search.findViewById(R.id.image_action).performClick();
        // Half a second of settling lets the toast be posted before it is read.
        AppHost.settle(500);
        assertEquals("Search term can't be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.search_result_layout).getVisibility());

        ((EditText) search.findViewById(R.id.edit_text)).setText("widget");
        search.findViewById(R.id.image_action).performClick();
        // Two seconds allow the search to return and the results layout to fill before its texts
        // are read.
        AppHost.settle(2000);
        texts = AppHost.texts(search.findViewById(R.id.search_result_layout));
        assertTrue(texts.toString(), texts.contains("Clock widget stops after restart"));
        // A topic without the word must be absent, so the results are filtered rather than being
        // the whole list.
        assertFalse(texts.toString(), texts.contains("Morning fog over the lake"));
    }
}
