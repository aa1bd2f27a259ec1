/*
 * List item that inflates a name view and a description view, lets callers set their text, and
 * switches both texts between a caller-given color and their own color resources.
 */
package cc.idphoto.ai.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.idphoto.ai.app.R;

import com.telririx.lib.utils.StringUtils;

public class InchItemView extends RelativeLayout {

    public TextView descView;
    public TextView nameView;

    public InchItemView(Context context) {
        // Delegating to the two-argument constructor means the layout is inflated on both
        // construction paths.
        this(context, null);
    }

    public InchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_inch_item, this);
        descView = findViewById(R.id.tv_item_desc);
        nameView = findViewById(R.id.tv_item_name);
    }

    public void setDesc(String decStr) {
        // Empty strings are skipped, so the previous text stays.
        if (descView != null && !StringUtils.isEmpty(decStr)) {
            descView.setText(decStr);
        }
    }

    public void setName(String nameStr) {
        if (nameView != null && !StringUtils.isEmpty(nameStr)) {
            nameView.setText(nameStr);
        }
    }

    /**
     * Gives both texts the same color; applyDefaultColors undoes this by giving each text back its
     * own resource color.
     */
    public void setColor(int color){
        if (descView != null){
            descView.setTextColor(color);
        }
        if (nameView != null){
            nameView.setTextColor(color);
        }
    }

    public void applyDefaultColors(){
        if (descView != null){
            descView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_inch_item_desc));
        }
        if (nameView != null){
            nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_inch_item_text));
        }
    }

}
