/*
 * Stacks a spinner and a retry text in the centre of a FrameLayout and shows one of them at a
 * time. The host registers one of its callbacks as the retry target, and a later setRetryListener
 * call replaces the earlier one. Making the view visible always resets it to the spinner, so
 * showError must be called after setVisibility(VISIBLE), or the error is hidden again.
 */
package com.telririx.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import callback.ActivityCallback;
import cc.idphoto.ai.app.R;
import network.ActionCallback;

/**
 * The in-layout loading state of a screen (callback type 2): a spinner while a call runs, and
 * after a failure a line to tap, which shows the spinner again and asks the screen to retry.
 */
public class LoadingView extends FrameLayout {
    private final ProgressBar progressBar;
    private final TextView errorText;
    private Runnable retry;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        errorText = new TextView(context);
        errorText.setText(R.string.loading_retry);
        errorText.setVisibility(GONE);
        errorText.setOnClickListener(v -> {
            showLoading();
            // With no listener registered, the tap only brings the spinner back.
            if (retry != null) retry.run();
        });
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(errorText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setRetryListener(ActivityCallback screen) {
        // The method reference holds on to the given screen for as long as this view keeps it.
        retry = screen::onEmptyCallback;
    }

    public void setRetryListener(ActionCallback screen) {
        retry = screen::onRetry;
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) showLoading();
        super.setVisibility(visibility);
    }

    public void showError() {
        progressBar.setVisibility(GONE);
        errorText.setVisibility(VISIBLE);
    }

    private void showLoading() {
        progressBar.setVisibility(VISIBLE);
        errorText.setVisibility(GONE);
    }
}
