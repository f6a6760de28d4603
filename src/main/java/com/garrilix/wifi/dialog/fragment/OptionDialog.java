package com.garrilix.wifi.dialog.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilix.wifi.R;
import com.garrilix.wifi.listener.DialogClickListener;
import com.garrilix.wifi.listener.OptionListener;

/**
 * The list screens' dialogs: a title, a message and a row of option buttons. A click closes the
 * dialog and then hands the option's number to the listener. The subclasses fill the texts in their
 * showDialog; an instance may be shown again after it was dismissed.
 */
public class OptionDialog extends DialogFragment {

    private OptionListener listener;
    private String title;
    private CharSequence message;
    /** Button labels indexed by option number; a null label is not offered. */
    private String[] options;
    private TextView messageView;

    /**
     * Shows the dialog on fm and runs the transaction at once, so isShowing is true on return. An
     * earlier dismiss's removal is run first, so that the add makes a new dialog.
     */
    void showOptions(FragmentManager fm, String tag, String title, CharSequence message, String... options) {
        this.title = title;
        this.message = message;
        this.options = options;
        fm.executePendingTransactions();
        show(fm, tag);
        fm.executePendingTransactions();
    }

    /** Replaces the message, on screen too while the dialog is up. */
    void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    /**
     * Ignores the late dismiss notice of a dialog already dismissed by dismissDialog, which would
     * otherwise close the dialog of a show that followed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == getDialog()) {
            super.onDismiss(dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_option, container, false);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        messageView = view.findViewById(R.id.dialog_message);
        messageView.setText(message);
        LinearLayout buttons = view.findViewById(R.id.dialog_buttons);
        for (int i = 0; i < options.length; i++) {
            if (options[i] == null) {
                continue;
            }
            final int option = i;
            Button button = new Button(getActivity());
            button.setText(options[i]);
            button.setOnClickListener(v -> {
                dismissDialog();
                if (listener != null) {
                    listener.onOption(option);
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return view;
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    public boolean isDialogShowing() {
        return isShowing();
    }

    public void setOptionListener(OptionListener listener) {
        this.listener = listener;
    }

    public void setListener(DialogClickListener listener) {
        setOptionListener(listener::onClick);
    }

    public void dismissDialog() {
        dismissAllowingStateLoss();
    }
}
