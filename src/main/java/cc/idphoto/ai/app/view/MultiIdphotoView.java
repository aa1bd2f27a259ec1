/*
 * Centered popup that previews one photo on several background colors, one tile per color in a
 * container. Data can arrive through updateData before or after onCreate. renderColors returns
 * early until the container is bound, and also whenever the path, the file or the color list is
 * missing, which is why onCreate calls it again. Each render clears the container, retitles the
 * popup with the color count and adds the same watermarked bitmap to every tile.
 */
package cc.idphoto.ai.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.idphoto.ai.app.R;

import app.database.Idphoto;
import app.database.IdphotoColor;

import com.telririx.lib.utils.FileUtils;
import com.telririx.lib.utils.StringUtils;

import com.lxj.xpopup.core.CenterPopupView;
import com.telririx.lib.utils.DisplayUtils;

import image.BitmapUtils;

import java.util.List;


public class MultiIdphotoView extends CenterPopupView implements View.OnClickListener {

    public String title;
    public TextView titleView;
    public ImageButton closeButton;
    public LinearLayout container;
    public List<IdphotoColor> colors;
    public String imagePath;
    public Idphoto photoSpec;

    public MultiIdphotoView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        closeButton = (ImageButton) findViewById(R.id.ibtn_close);
        titleView = (TextView) findViewById(R.id.tv_title);
        container = (LinearLayout) findViewById(R.id.lay_multi_photo_container);

        closeButton.setOnClickListener(this);
        // Writes a title set before the views existed into the text view; renderColors may replace
        // it straight after.
        setTitle(this.title);

        renderColors();
    }

    /**
     * Null or empty arguments keep the stored values, so one argument can be updated on its own.
     */
    public void updateData(String imagePath, List<IdphotoColor> colors, Idphoto photoSpec) {
        if (!StringUtils.isEmpty(imagePath)) {
            this.imagePath = imagePath;
        }
        if (colors != null && colors.size() > 0) {
            this.colors = colors;
        }

        if (photoSpec != null){
            this.photoSpec = photoSpec;
        }

        renderColors();
    }

    public final void renderColors() {

        if (container == null){
            return;
        }

        // If any of these checks fails, the existing tiles and title are left untouched.
        if (StringUtils.isEmpty(this.imagePath)) return;
        if (!FileUtils.isFileExist(this.imagePath)) return;
        if (this.colors == null || this.colors.size()<=0) return;

        // The file is decoded at full size, and a decode failure also returns before anything is
        // cleared.
        Bitmap image = BitmapFactory.decodeFile(this.imagePath);
        if (image == null) return;

        container.removeAllViews();

        setTitle("— " + colors.size() + "种底色 —");

        int count = colors.size();
        int height = (int) DisplayUtils.dp2px(getContext(), 140);
        // Tiles are 140 dp tall and follow the image's aspect ratio: at a height of 420, a 600x800
        // image gives a width of 420*600/800 = 315.
        int width = height * image.getWidth() / image.getHeight();
        // the photo spec's proportions take precedence over the image's
        if (photoSpec != null){
            // getPrintType() must be non-zero here, since integer division by zero throws
            // ArithmeticException.
            width = photoSpec.getDpi() * height / photoSpec.getPrintType();
        }
        int padding = (int) DisplayUtils.dp2px(getContext(), 3);

        // This is the photo's height once scaled to the tile width; a 600x800 image in a 315-wide
        // tile gives 420, and the photo is bottom-aligned and centred in its tile.
        int imgHeight = image.getHeight() * width / image.getWidth();
        // One watermark for all tiles; every tile shows the same marked image.
        image = BitmapUtils.addWatermark(image, "保存后无水印");
        for (int i = 0; i < count; i++) {
            RelativeLayout layout = new RelativeLayout(getContext());
            ViewGroup.LayoutParams p = new LinearLayout.LayoutParams(width, height);
            ((LinearLayout.LayoutParams) p).setMargins(padding, 0, padding, 0);
            layout.setLayoutParams(p);
            // The name goes through Color.parseColor, so it must be in a format that method
            // accepts, such as #RRGGBB; an empty name leaves the tile with no background.
            if (!StringUtils.isEmpty(colors.get(i).getName())) {
                layout.setBackgroundColor(Color.parseColor(colors.get(i).getName()));
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, imgHeight);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(image);
            imageView.setLayoutParams(lp);
            layout.addView(imageView);

            container.addView(layout);
        }

    }

    @Override
    public int getImplLayoutId() {
        return R.layout.layout_view_multi_idphoto;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibtn_close) {
            dismiss();
        }
    }

    public void setTitle(String title) {
        if (!StringUtils.isEmpty(title)) {
            this.title = title;
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }
}
