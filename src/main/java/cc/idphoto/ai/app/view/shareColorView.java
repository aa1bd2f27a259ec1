/*
 * Bottom popup that lists color names and reports the chosen row index to a listener. setDatas
 * wraps each string in a ColorItem, and onCreate builds the ListView adapter from that list. A row
 * tap or a tap on the confirm text calls the listener and then closes the popup.
 */
package cc.idphoto.ai.app.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;

import ApiService.ColorItem;
import ApiService.ColorListAdapter;

import cc.idphoto.ai.app.R;

import java.util.ArrayList;
import java.util.List;

public class shareColorView extends BottomPopupView implements View.OnClickListener {


    public OnShareColorListener listener;

    public ListView listView;
    public TextView confirmText;


    public String[] colors;

    /**
     * Starts empty, so a popup created before setDatas shows no rows.
     */
    public List<ColorItem> items = new ArrayList<>();

    public shareColorView(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.layout_share_color;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initListView();
        initClickListener();
    }

    public final void initListView() {

        listView = findViewById(R.id.share_color_list_view);
        confirmText = findViewById(R.id.save_photo_share_text);
        ColorListAdapter adapter = new ColorListAdapter(getContext(),R.layout.color_list_item,items);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ColorItem colorItem = items.get(position);
                Log.e("onItemClick: ",String.valueOf(id));
                Log.e( "onItemClick: ",String.valueOf(position));
                // Passes the row position, not the ColorItem. The listener must already be set,
                // since it is called without a null check.
                listener.onColorSelected(position);
                dismiss();
            }
        });

    }

    public final void initClickListener(){
        confirmText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Any click dismisses the popup, but only the confirm text also calls onConfirm.
        if (v.getId() == R.id.save_photo_share_text){
            listener.onConfirm();
        }
        dismiss();

    }

    /**
     * Must run before the popup is created, because it replaces items with a new list while the
     * adapter keeps the list it was built with in initListView.
     */
    public void setDatas(String[] colors){
        this.colors = colors;

        this.items = new ArrayList<>();
        for (int i = 0;i < colors.length;i++){
            ColorItem item = new ColorItem(colors[i]);
            items.add(item);
        }
    }

    public void setOnShareColorListener(OnShareColorListener listener){
        this.listener = listener;
    }

    public interface OnShareColorListener{

        void onColorSelected(int position);

        void onConfirm();

    }
}
