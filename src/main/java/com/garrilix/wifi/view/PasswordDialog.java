package com.garrilix.wifi.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog showing the view handed in: full width in portrait, as wide as its content in landscape.
 */
public class PasswordDialog extends Dialog {

    private final boolean landscape;

    public PasswordDialog(Context context, boolean landscape) {
        super(context);
        this.landscape = landscape;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setContentLayout(View view) {
        setContentView(view);
        getWindow().setLayout(landscape ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setCustomView(View view) {
        setContentLayout(view);
    }
}
