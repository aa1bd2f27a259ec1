/*
 * Stand-in for the XPopup library's centred popup (not served): its content sits in the middle.
 */
package com.lxj.xpopup.core;

import android.content.Context;

public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }
}
