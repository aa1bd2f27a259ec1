/*
 * Robolectric tests of the spec list screen: keyword filtering over the specs stored in the
 * database, the row text, tapping a row or the search bar, the empty view, and reloading an empty
 * catalogue from the network. setUp takes the database singleton that the screens share;
 * storeSpecs seeds three specs so results do not depend on a network sync. row lays the
 * RecyclerView out before asking for a row, because without a layout no view holders exist.
 */
package cc.idphoto.ai.app.activity;

import static cc.idphoto.ai.app.Screens.open;
import static cc.idphoto.ai.app.Screens.text;
import static cc.idphoto.ai.app.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telririx.lib.bean.IdphotoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.database.Idphoto;
import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class IdphotoListsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IdphotoDatabaseManager db;

    @Before
    public void setUp() {
        db = IdphotoDatabaseManager.getInstance(app);
    }

    /** The catalogue as Home stores it after a sync. */
    static void storeSpecs(IdphotoDatabaseManager db) {
        // '一寸' appears in both the first and third names, so that keyword matches two specs, while
        // a null keyword keeps all three.
        db.syncIdphotos(new Gson().fromJson("[{id:1,name:'一寸',mw:25,mh:35,pw:295,ph:413,dpi:300,price:2.88,bgcolor:'1,2',recTime:3,updateTime:'2024-01-01 00:00:00'},"
                + "{id:2,name:'二寸',mw:35,mh:49,pw:413,ph:579,recTime:2,updateTime:'2024-01-01 00:00:00'},"
                + "{id:3,name:'小一寸',mw:22,mh:32,pw:260,ph:378,recTime:1,updateTime:'2024-01-01 00:00:00'}]",
                new TypeToken<List<IdphotoBean>>() {}.getType()));
    }

    private IdphotoListsActivity list(String keyWord) {
        // A null keyword is passed as a missing extra.
        return open(IdphotoListsActivity.class, new Intent(app, IdphotoListsActivity.class).putExtra("keyWord", keyWord));
    }

    private static View row(RecyclerView view, int position) {
        // Without this measure and layout the RecyclerView binds no holders,
        // findViewHolderForAdapterPosition returns null and itemView throws.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheSpecsMatchingTheKeywordAndOpensOne() {
        storeSpecs(db);
        IdphotoListsActivity list = list("一寸");

        assertEquals("一寸", text(list, R.id.key_word_text));
        assertEquals(2, list.adapter.getItemCount());
        View first = row(list.recyclerView, 0);
        assertEquals("一寸", ((TextView) first.findViewById(R.id.item_idphoto_name)).getText().toString());
        // The size line shows the millimetre size first, then the pixel size.
        assertEquals("25×35mm  295×413px", ((TextView) first.findViewById(R.id.item_idphoto_size)).getText().toString());
        assertEquals(View.GONE, list.emptyView.getVisibility());

        // Row 1 must be '小一寸', so the test depends on the list placing '一寸' first.
        row(list.recyclerView, 1).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(IdphotoDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the local id, which is looked up again to check it is the tapped
        // spec.
        Idphoto spec = db.getIdphotoById(details.getLongExtra("id", 0));
        assertEquals("小一寸", spec.getName());

        list.findViewById(R.id.search_layout).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAKeywordAllSpecsShowAndWithoutAMatchTheEmptyView() {
        storeSpecs(db);
        assertEquals(3, list(null).adapter.getItemCount());

        IdphotoListsActivity none = list("护照");
        assertEquals(0, none.adapter.getItemCount());
        assertEquals(View.VISIBLE, none.emptyView.getVisibility());
        // The empty view shows the app's empty-catalogue string.
        assertEquals(app.getString(R.string.main_idphoto_empty_text), none.emptyView.textView.getText().toString());
    }

    @Test
    public void anEmptyCatalogueIsReloadedByHomeAndThenListed() throws Exception {
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
        // Home's own start: specs and print templates fetched and stored
        waitFor(() -> !home.loading && home.idphotoPrintLists != null && db.queryIdphotos(false, null).size() > 0);
        // Lets the main-thread work from Home's start finish before the rows are deleted, so it
        // cannot refill the table afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Long> ids = new ArrayList<>();
        for (Idphoto spec : db.queryIdphotos(false, null)) ids.add(spec.getId());
        // Deleting every row leaves the list screen to open on an empty catalogue.
        db.deleteIdphotos(ids);

        IdphotoListsActivity list = list("一寸");
        // With nothing stored, the content stays hidden and the loading popup shows while the
        // catalogue is fetched.
        assertEquals(View.GONE, list.contentLayout.getVisibility());
        assertTrue(list.loadingPopup.isShow());

        waitFor(() -> list.contentLayout.getVisibility() == View.VISIBLE);
        assertEquals(2, list.adapter.getItemCount());
        assertTrue(list.loadingPopup.isDismiss());
    }
}
