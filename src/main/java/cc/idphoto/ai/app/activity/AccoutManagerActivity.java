/*
 * Shows the signed-in user's account details (avatar, nickname and bound mobile number), all read
 * from UserContact.userBean, and opens BindingActivity when the binding panel is tapped. initData
 * fills the avatar and nickname, and onResumeRefresh rewrites the mobile line from the current
 * binding data. While userBean is null none of these views is filled and the panel tap does
 * nothing.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telririx.lib.utils.StringUtils;

import cc.idphoto.ai.app.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.UserContact;

public class AccoutManagerActivity extends IdphotoBaseActivity{
    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_account_manager);
    }

    public TextView tvInfo;
    public ImageView ivHead;
    public TextView tvNickname;
    public TextView tvName;
    public RelativeLayout bindingPanl;
    public TextView tvMobile;
    public TextView tvMobileValue;

    @Override
    public void onResumeRefresh() {
        // Without a user the mobile line keeps its layout text. With a user, a non-empty bound
        // mobile is shown, and otherwise a fixed unbound label.
        if(UserContact.userBean != null){
            if (UserContact.userBean.getUserBinding() != null && !StringUtils.isEmpty(
                    UserContact.userBean.getUserBinding().getMobile())) {
                tvMobileValue.setText(UserContact.userBean.getUserBinding().getMobile());
            }else{
                tvMobileValue.setText("未绑定");
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        tvInfo = findViewById(R.id.tv_info);
        ivHead =  findViewById(R.id.iv_head);
        tvNickname =  findViewById(R.id.tv_nickname);
        tvName =  findViewById(R.id.tv_name);
        bindingPanl =  findViewById(R.id.panl_binding);
        tvMobile =  findViewById(R.id.tv_mobile);
        tvMobileValue =  findViewById(R.id.tv_mobile_value);
    }

    @Override
    public void setViews() {
        setBoldText(tvInfo);
        setBoldText(tvNickname);
        setBoldText(tvMobile);
    }

    @Override
    public void initData() {
        setHeaderTitle(getString(R.string.string_account_manager));
        if(UserContact.userBean != null){
            if (UserContact.userBean.getUserInfo() != null
                    && !StringUtils.isEmpty(UserContact.userBean.getUserInfo().getImgUrl())) {
                // The corner radius is 20 dp converted to pixels for this screen's density. The
                // avatar drawable is shown while the image loads and stays if the load fails.
                RoundedCorners roundedCorners = new RoundedCorners(
                        (int)DisplayUtils.dp2px(AccoutManagerActivity.this, 20));
                new RequestOptions();
                RequestOptions options = RequestOptions
                        .bitmapTransform(roundedCorners)
                        .error(R.drawable.ph_avatar)
                        .placeholder(R.drawable.ph_avatar);
                Glide.with(AccoutManagerActivity.this)
                        .load(UserContact.userBean.getUserInfo().getImgUrl())
                        .apply(options)
                        .into(ivHead);
            }

            // An empty nickname leaves the name view with its layout text.
            if (!StringUtils.isEmpty(UserContact.userBean.getNickname())) {
                tvName.setText(UserContact.userBean.getNickname());
            }

        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.panl_binding) {
            // Without a user there is nothing to bind, so the tap is ignored.
            if(UserContact.userBean == null){
                return;
            }
            intent = new Intent(AccoutManagerActivity.this,BindingActivity.class);
            // This screen always sends skip as false. The mobile extra is added only when a
            // non-empty number is already bound.
            intent.putExtra("skip",false);
            if (UserContact.userBean.getUserBinding() != null && !StringUtils.isEmpty(UserContact.userBean.getUserBinding().getMobile())) {
                intent.putExtra("mobile",UserContact.userBean.getUserBinding().getMobile());
            }
            startIntent(intent);

        }
    }

    @Override
    public void setListeners() {
        // Only the binding panel is given this listener, and onClick checks for its id.
        bindingPanl.setOnClickListener(this);
    }

}
