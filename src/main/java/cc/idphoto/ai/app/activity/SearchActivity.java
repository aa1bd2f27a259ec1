/*
 * Keeps a keyword history in the database and mirrors it into a ListView. onResumeRefresh reloads
 * the history, search saves the keyword and then opens the result list, and clearing deletes the
 * rows before reloading. keyWords is the adapter's backing list, so it is changed in place and
 * followed by notifyDataSetChanged.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telririx.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import app.database.SearchRecord;
import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;

/**
 * Search for specs by keyword: the recent keywords are listed (and can be cleared), and a search
 * opens IdphotoListsActivity with "keyWord".
 */
public class SearchActivity extends IdphotoBaseActivity implements AdapterView.OnItemClickListener {
    /** Search history kind of the spec search. */
    public static final int SEARCH_TYPE = 1;
    public EditText searchEdit;
    public TextView searchButton, clearText;
    public ListView recordList;
    /**
     * The adapter shares this list by reference; reassigning the field would leave the ListView
     * showing the old list.
     */
    public List<String> keyWords = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public IdphotoDatabaseManager searchDao;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_search);
    }

    @Override
    public void initViews() {
        super.initViews();
        searchEdit = findViewById(R.id.search_edit);
        searchButton = findViewById(R.id.search_button);
        clearText = findViewById(R.id.search_clear_text);
        recordList = findViewById(R.id.search_record_list);
    }

    @Override
    public void initData() {
        setHeaderTitle(getString(R.string.search_button));
        searchDao = IdphotoDatabaseManager.getInstance(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, keyWords);
        recordList.setAdapter(adapter);
    }

    @Override
    public void setViews() {
    }

    @Override
    public void setListeners() {
        searchButton.setOnClickListener(this);
        clearText.setOnClickListener(this);
        recordList.setOnItemClickListener(this);
    }

    @Override
    public void onResumeRefresh() {
        // Runs on every resume, so a keyword saved before the results screen opened is listed on
        // return.
        loadRecords();
    }

    public void loadRecords() {
        keyWords.clear();
        // Rows come in the order the database manager returns them, and only their keywords are
        // kept.
        for (SearchRecord record : searchDao.loadSearchRecords(SEARCH_TYPE)) {
            keyWords.add(record.getKeyword());
        }
        adapter.notifyDataSetChanged();
    }

    public void search(String keyWord) {
        // The button path trims the input first, so blank input saves nothing and opens nothing.
        if (StringUtils.isEmpty(keyWord)) {
            return;
        }
        // Saved before navigating, so the next resume lists it.
        searchDao.saveSearchRecord(keyWord, SEARCH_TYPE);
        // intent is inherited from the base activity and is overwritten on every search.
        intent = new Intent(this, IdphotoListsActivity.class);
        intent.putExtra("keyWord", keyWord);
        startIntent(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.search_button) {
            search(searchEdit.getText().toString().trim());
        } else if (id == R.id.search_clear_text) {
            searchDao.deleteSearchRecords(SEARCH_TYPE);
            loadRecords();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a history row repeats the search, so that keyword is saved again too.
        search(keyWords.get(position));
    }
}
