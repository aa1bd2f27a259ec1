/*
 * Profile tab that shows the user's avatar, nickname and bound phone, and routes taps to the
 * account, login, order, service, feedback and settings screens. The user counts as logged in when
 * UserContact.userBean is non-null and SharedUtils.getUserInfoQuit returns false. That same test
 * drives onPageResume and the account and feedback taps. initData must run before onPageResume,
 * because the avatar corner radius is computed there.
 */
package cc.idphoto.ai.app.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telririx.lib.utils.StringUtils;

import popup.listener.ConfirmCallback;
import popup.listener.OnCancelListener;

import dialog.ConfirmDialog;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.activity.AccoutManagerActivity;
import cc.idphoto.ai.app.activity.CustomerActivity;
import cc.idphoto.ai.app.activity.FeedbackActivity;
import cc.idphoto.ai.app.activity.MyOrderActivity;
import cc.idphoto.ai.app.activity.QuickLoginActivity;
import cc.idphoto.ai.app.activity.SettingActivity;
import cc.idphoto.ai.app.view.TopHeaderView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.telririx.lib.fragment.BaseFragment;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;

public class MyFragment extends BaseFragment {

    public TopHeaderView topHeader;
    public ImageView avatarImage;
    public TextView accountText, phoneText, nicknameText, orderText, serviceText, feedbackText, settingText;
    public RelativeLayout accountLayout;

    @Override
    public void initLayout() {
        layoutResId = R.layout.fragment_my;
    }

    @Override
    public void initView() {
        topHeader = rootView.findViewById(R.id.topHeader);
        accountLayout = rootView.findViewById(R.id.accountLayout);
        avatarImage = rootView.findViewById(R.id.avatarImage);
        nicknameText = rootView.findViewById(R.id.nicknameText);
        phoneText = rootView.findViewById(R.id.phoneText);
        accountText = rootView.findViewById(R.id.accountText);
        orderText = rootView.findViewById(R.id.orderText);
        serviceText = rootView.findViewById(R.id.serviceText);
        feedbackText = rootView.findViewById(R.id.feedbackText);
        settingText = rootView.findViewById(R.id.settingText);
    }

    @Override
    public void initData() {
        // The back button is hidden because this screen is a top-level tab.
        topHeader.setBack(View.GONE);
        topHeader.setTitle(getString(R.string.text_my_photo));
        setBoldText(nicknameText);
        setBoldText(accountText);
        setBoldText(orderText);
        setBoldText(serviceText);
        setBoldText(feedbackText);
        setBoldText(settingText);

        // The phone line stays hidden until onPageResume finds a logged-in user.
        phoneText.setVisibility(View.GONE);
        // onPageResume reads this radius for the avatar corners, so initData must run before it.
        avatarRadius = (int) DisplayUtils.dp2px(getActivity(), 30);
    }

    public void showLoginDialog() {
        // Confirming opens the quick-login screen; cancelling only closes the dialog.
        new ConfirmDialog.DialogBuilder(getActivity())
                .asConfirm("\u767b\u5f55\u63d0\u9192", "\u60a8\u672a\u767b\u5f55\uff0c\u8bf7\u5148\u8fdb\u884c\u767b\u5f55", "\u53d6\u6d88", "\u53bb\u767b\u5f55", new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        openActivity(QuickLoginActivity.class);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, false)
                .show();
    }

    /**
     * Corner radius in pixels. For example, 30dp on a 3x screen gives 90px rounded corners.
     */
    public int avatarRadius;

    @Override
    public void onPageResume() {
        // Re-run on each resume, so the screen reflects login or logout done on other screens.
        if (UserContact.userBean != null && !SharedUtils.getUserInfoQuit(getActivity())) {
            // getUserInfo() must be non-null here, because it is dereferenced without a check.
            // With no image URL, the avatar keeps whatever it showed before.
            if (UserContact.userBean.getUserInfo().getImgUrl() != null && !StringUtils.isEmpty(UserContact.userBean.getUserInfo().getImgUrl())) {
                RoundedCorners roundedCorners = new RoundedCorners(avatarRadius);
                RequestOptions options = new RequestOptions();
                // The default avatar serves as both placeholder and error image, so a failed load
                // never leaves the view blank.
                options = RequestOptions.bitmapTransform(roundedCorners).error(R.mipmap.ic_avatar_default).placeholder(R.mipmap.ic_avatar_default);
                Glide.with(getActivity()).load(UserContact.userBean.getUserInfo().getImgUrl()).apply(options).into(avatarImage);
            }
            // An empty nickname leaves the previous text in place.
            if (!StringUtils.isEmpty(UserContact.userBean.getNickname())) {
                nicknameText.setText(UserContact.userBean.getNickname());
            }
            phoneText.setVisibility(View.VISIBLE);
            // With no binding or an empty mobile number, a fixed fallback text is shown instead of
            // hiding the line.
            if (UserContact.userBean.getUserBinding() != null && !StringUtils.isEmpty(UserContact.userBean.getUserBinding().getMobile())) {
                phoneText.setText(UserContact.userBean.getUserBinding().getMobile());
            } else {
                phoneText.setText("\u672a\u7ed1\u5b9a\u624b\u673a");
            }
        } else {
            // The logged-out state resets all three views, so a previous user's data is not left
            // on screen.
            avatarImage.setImageResource(R.mipmap.ic_avatar_default);
            nicknameText.setText("\u70b9\u51fb\u767b\u5f55");
            phoneText.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterInit() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // When logged out, tapping the account row goes straight to login, while tapping the
            // account text first shows the login dialog.
            case R.id.accountLayout:
                if (UserContact.userBean != null && !SharedUtils.getUserInfoQuit(getActivity())) {
                    openActivity(AccoutManagerActivity.class);
                } else {
                    openActivity(QuickLoginActivity.class);
                }
                break;
            case R.id.accountText:
                if (UserContact.userBean != null && !SharedUtils.getUserInfoQuit(getActivity())) {
                    openActivity(AccoutManagerActivity.class);
                } else {
                    showLoginDialog();
                }
                break;
            // Orders, service and settings open without a login check.
            case R.id.orderText:
                openActivity(MyOrderActivity.class);
                break;
            case R.id.serviceText:
                openActivity(CustomerActivity.class);
                break;
            case R.id.feedbackText:
                // Feedback requires login and otherwise shows the login dialog.
                if (UserContact.userBean != null && !SharedUtils.getUserInfoQuit(getActivity())) {
                    openActivity(FeedbackActivity.class);
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.settingText:
                openActivity(SettingActivity.class);
                break;
        }
    }

    @Override
    public void initListener() {
        accountLayout.setOnClickListener(this);
        accountText.setOnClickListener(this);
        orderText.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
        settingText.setOnClickListener(this);
    }
}
