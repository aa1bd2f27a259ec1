/*
 * Bottom sheet with two options and a cancel button whose labels depend on fileType. onCreate
 * binds the views, sets the labels and attaches click handling, in that order. setType may run
 * earlier, because refreshTexts skips views that are not bound. Option clicks pass the current
 * fileType to an OpenFileListener and then close the sheet.
 */
package cc.idphoto.ai.app.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.idphoto.ai.app.R;

import com.lxj.xpopup.core.BottomPopupView;

public class OpenFileView extends BottomPopupView implements View.OnClickListener {

    /**
     * For the first option, 1000 gives the take-photo label, 1001 the record-video label and any
     * other value the choose-note label. For the second option, only 1002 shows the choose-locally
     * label; every other value, including the default 1, shows the choose-from-album label.
     */
    public int fileType = 1;
    public Handler handler = new Handler();
    public RelativeLayout firstOption;
    public RelativeLayout secondOption;
    public TextView primaryText;
    public TextView secondaryText;
    public TextView cancelButton;
    public OpenFileListener listener;


    public OpenFileView(@NonNull Context context) {
        super(context);
    }

    public final void bindViews() {
        firstOption = (RelativeLayout) findViewById(R.id.lay_byzj);
        secondOption = (RelativeLayout) findViewById(R.id.lay_byph);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        primaryText = (TextView) findViewById(R.id.tv_title_of);
        secondaryText = (TextView) findViewById(R.id.tv_title_single);

        refreshTexts();

    }

    /**
     * Runs after bindViews, because the three views are used without null checks.
     */
    public final void bindListeners() {
        firstOption.setOnClickListener(this);
        secondOption.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public final void refreshTexts() {
        if (primaryText != null) {
            String text;
            if (fileType == 1000) {
                text = "拍照";
            } else if (fileType == 1001) {
                text = "录像";
            } else {
                text = "选择笔记";
            }
            primaryText.setText(text);
        }
        if (secondaryText != null) {
            String text = fileType == 1002 ? "从本地选择" : "从相册选择";
            secondaryText.setText(text);
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.layout_view_open_file;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        bindViews();
        bindListeners();
    }

    /**
     * Stores the type and relabels at once if the views exist; otherwise onCreate applies it.
     */
    public void setType(int type) {
        this.fileType = type;
        refreshTexts();
    }

    @Override
    public void onClick(View v) {
        // Cancel calls dismiss() even when no listener is set. Option clicks call dismiss() only when a
        // listener exists.
        if (v.getId() == R.id.tv_cancel) {
            dismiss();
        }

        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.lay_byzj) {
            // The type is passed back so the listener can tell which mode the sheet was showing.
            listener.onFirstOption(fileType);
        }else if (v.getId() == R.id.lay_byph) {
            listener.onSecondOption(fileType);
        }
        dismiss();


    }

    public void setOnOPenFileListener(OpenFileListener listener) {
        this.listener = listener;
    }

    public interface OpenFileListener {
        void onFirstOption(int type);
        void onSecondOption(int type);
    }

}
