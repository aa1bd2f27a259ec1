/*
 * Bottom popup offering save, share and cancel. onCreate binds the three texts from
 * layout_save_photo to one click handler, which forwards save or share to the listener from
 * setOnSavePhotoListener and then closes the popup.
 */
package cc.idphoto.ai.app.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;

import cc.idphoto.ai.app.R;

public class SavePhotoView extends BottomPopupView implements View.OnClickListener {


    /**
     * These are looked up in onCreate, so they stay null until the popup has been created.
     */
    public TextView titleText,saveText,
            cancelText,shareText;

    public OnSavePhotoListener listener;


    public SavePhotoView(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.layout_save_photo;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        titleText = findViewById(R.id.save_photo_title_text);
        saveText = findViewById(R.id.save_photo_save_text);
        cancelText = findViewById(R.id.save_photo_cancel_text);
        shareText = findViewById(R.id.save_photo_share_text);

        saveText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        shareText.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // With no listener set, every click is dropped and dismiss() is not reached.
        if (listener == null){
            return;
        }

        // Cancel has no listener method, so it only reaches dismiss. Save and share dismiss after
        // their callback returns.
        if (v.getId() == R.id.save_photo_save_text){

            listener.onSave();

        }else if(v.getId() == R.id.save_photo_share_text){

            listener.onShare();
        }

        dismiss();

    }

    public void setOnSavePhotoListener(OnSavePhotoListener listener){
        this.listener = listener;
    }

    public interface OnSavePhotoListener{

        void onSave();

        void onShare();

    }
}
