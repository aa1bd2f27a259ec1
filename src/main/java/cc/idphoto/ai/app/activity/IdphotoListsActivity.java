/*
 * Shows the saved ID photos from the local database as a list, filtered by an optional keyword
 * passed in the launching intent. loadList queries the database through listDao and fills the
 * shared items list that the adapter displays. When the database holds no photos at all, it shows
 * a loading popup and posts event code 10002 on EventBus. A later event with code 20002 makes
 * refreshHandler show the content, run loadList again and close the popup. Tapping a row opens the
 * details screen, and tapping the search bar opens the search screen.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telririx.lib.utils.StringUtils;

import app.database.Idphoto;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.adapter.IdphotoRecyclerAdapter;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import cc.idphoto.ai.app.view.EmptyView;

import event.EventMessage;

import java.util.ArrayList;
import java.util.List;

import listener.ItemActionListener;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IdphotoListsActivity extends IdphotoBaseActivity implements ItemActionListener {
    public RelativeLayout titleLayout,searchLayout;
    public TextView keyWordView;
    public RecyclerView recyclerView;
    public EmptyView emptyView;
    /**
     * Read from the "keyWord" intent extra; when it is null, loadList passes null as the filter.
     */
    public String keyWord;
    public IdphotoRecyclerAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so loadList changes it in place instead of
     * replacing it.
     */
    public List<Idphoto> items;
    public IdphotoDatabaseManager listDao;
    public LinearLayout contentLayout;

    @Override
    public void initViews() {
        super.initViews();
        titleLayout = findViewById(R.id.title_layout);
        searchLayout = findViewById(R.id.search_layout);
        keyWordView = (TextView) findViewById(R.id.key_word_text);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        recyclerView = (RecyclerView) findViewById(R.id.main_view);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
    }

    @Override
    public void setViews() {
        if (!StringUtils.isEmpty(keyWord)) {
            keyWordView.setText(keyWord);
        }
        loadList();
    }

    /**
     * Needs the views from initViews and the listDao, items and adapter from initData to be set.
     */
    public final void loadList() {
        emptyView.setVisibility(View.GONE);
        // The first query passes a null filter so that an empty database can be told apart from a
        // keyword that matches nothing.
        List<Idphoto> allItems = listDao.queryIdphotos(false,null);
        // The database is empty, so the list is hidden and a reload is requested with code 10002;
        // the answer arrives through onEventBackgroundThread.
        if (allItems == null || allItems.size() == 0) {
            contentLayout.setVisibility(View.GONE);
            showLoading("");
            EventMessage message = new EventMessage();
            message.setCode(10002);
            EventBus.getDefault().post(message);
        } else {
            // A null result is turned into an empty list, so the clear-and-add steps below leave
            // the adapter with zero rows instead of failing.
            List<Idphoto> matchedItems = listDao.queryIdphotos(false,keyWord);
            if (matchedItems == null) {
                matchedItems = new ArrayList<>();
            }
            this.items.clear();
            this.items.addAll(matchedItems);
            adapter.notifyDataSetChanged();
            if (items == null || items.size() == 0) {
                // There are stored photos but none match the keyword, so the empty view is shown.
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initData() {
        keyWord = getIntent().getStringExtra("keyWord");
        setHeaderTitle(getString(R.string.main_idphoto_list_title));
        setHeaderBgVisible(View.GONE);
        adjustHeaderLayout(titleLayout);
        emptyView.setEmptyIcon(R.mipmap.photo_empty);
        emptyView.setEmptyTxt(getString(R.string.main_idphoto_empty_text));
        listDao = IdphotoDatabaseManager.getInstance(IdphotoListsActivity.this);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        items = new ArrayList<>();
        adapter = new IdphotoRecyclerAdapter(items, this, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_idphoto_list);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores a position past the end of items, for example a click that arrives after a
        // reload has shortened the list.
        if (position >= items.size()) {
            return;
        }
        intent = new Intent(this, IdphotoDetailsActivity.class);
        // The details screen receives only the photo's id under the "id" extra.
        intent.putExtra("id", items.get(position).getId());
        startIntent(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.search_layout) {
            openActivity(SearchActivity.class);
        }
    }

    @Override
    public void setListeners() {
        searchLayout.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** 此注解表示在后台线程运行 */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Object obj) {
        if (obj != null && obj instanceof EventMessage) {
            EventMessage message = (EventMessage)obj;
            if (message != null)
            {
                // Only code 20002 is handled; every other EventMessage code is ignored.
                if (20002 == message.getCode()) {
                    // The subscriber runs on a background thread, so view work is handed to
                    // refreshHandler.
                    refreshHandler.sendEmptyMessage(20001);
                }
            }
        }
    }

    /**
     * Built with the looper of the thread that constructs the activity, so handleMessage runs
     * there rather than on the EventBus background thread.
     */
    public Handler refreshHandler = new Handler(Looper.myLooper()) {
        /** 回调方法 */
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 20001:
                    // Shows the list again, which was hidden when the database was found empty.
                    contentLayout.setVisibility(View.VISIBLE);
                    loadList();
                    // Closes the popup that loadList opened before posting the reload request.
                    dismissLoadingPopupIfVisible();
                    break;
            }
        }
    };
}
