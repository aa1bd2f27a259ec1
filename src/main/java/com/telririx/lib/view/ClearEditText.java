/*
 * Listens to its own focus and text changes to put a clear icon into the right compound drawable
 * slot or take it out. That slot is the only state: onTouchEvent checks it to decide whether a tap
 * clears the text. Either showing condition alone is not enough, since the icon needs both focus
 * and at least one character. Clearing the text fires onTextChanged, which hides the icon again.
 */
package com.telririx.lib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import cc.idphoto.ai.app.R;

/**
 * A text field with a clear button at its right end. The button shows while the field has focus
 * and text; a tap on it empties the field.
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    public Drawable clearIcon;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        clearIcon = ContextCompat.getDrawable(context, R.drawable.clear_edit_text_icon);
        // Bounds are set once here because setCompoundDrawables, unlike its WithIntrinsicBounds
        // form, draws at whatever bounds the drawable already has. Zero bounds would draw nothing.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        showClearIcon(false);
    }

    public void showClearIcon(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right slot. The left, top and bottom drawables are passed back unchanged
        // so they survive.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release past the width minus the total right padding lands on the icon and its
        // padding. Returning true consumes the event, so the cursor does not move.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        showClearIcon(hasFocus && length() > 0);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // hasFocus() is checked because a setText from code fires this callback even while the
        // field is unfocused.
        showClearIcon(hasFocus() && text.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
