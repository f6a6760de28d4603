package com.garrilix.wifi.view;

import android.content.Context;

/**
 * The market screen's guide dialogs: the same dialog as {@link PasswordDialog}.
 */
public class GuideDialog extends PasswordDialog {

    public GuideDialog(Context context, boolean landscape) {
        super(context, landscape);
    }
}
