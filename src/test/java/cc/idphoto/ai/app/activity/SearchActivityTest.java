/*
 * A Robolectric test of the search screen. It checks that typed keywords are trimmed and sent to
 * the spec list screen, that they are kept as recent searches shown in a list, and that clearing
 * empties both the list and the stored history.
 */
package cc.idphoto.ai.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;

import cc.idphoto.ai.app.R;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Reads the intent the search started, insists it targets the spec list screen, and returns
     * the keyword it carries.
     */
    private static String searched(SearchActivity search) {
        Intent list = shadowOf(search).getNextStartedActivity();
        assertEquals(IdphotoListsActivity.class.getName(), list.getComponent().getClassName());
        return list.getStringExtra("keyWord");
    }

    @Test
    public void searchesAKeywordAndOffersTheRecentOnesUntilCleared() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        EditText edit = search.findViewById(R.id.search_edit);

        search.findViewById(R.id.search_button).performClick();
        // An empty field starts nothing.
        assertNull("nothing typed, nothing searched", shadowOf(search).getNextStartedActivity());

        // Leading and trailing spaces are trimmed, so " 二寸 " is searched and stored as "二寸".
        edit.setText(" 二寸 ");
        search.findViewById(R.id.search_button).performClick();
        assertEquals("二寸", searched(search));
        edit.setText("一寸");
        search.findViewById(R.id.search_button).performClick();
        assertEquals("一寸", searched(search));

        // Pausing and resuming reloads the history from storage. The order of keywords is not
        // fixed, so they are compared as a set.
        controller.pause().resume();
        assertEquals(new HashSet<>(Arrays.asList("一寸", "二寸")), new HashSet<>(search.keyWords));
        assertEquals(2, search.recordList.getAdapter().getCount());
        // The row is found by its index in keyWords, because the list follows that order.
        int second = search.keyWords.indexOf("二寸");
        search.recordList.performItemClick(null, second, second);
        assertEquals("二寸", searched(search));

        // Clear empties the list at once, and the empty keyWords after another pause and resume
        // shows that storage was emptied too.
        search.findViewById(R.id.search_clear_text).performClick();
        assertEquals(0, search.recordList.getAdapter().getCount());
        controller.pause().resume();
        assertEquals(0, search.keyWords.size());
    }
}
