/*
 * Views are built in onCreate, which Dialog runs on first show, so the constructor only stores its
 * arguments. The layout must provide qr_alert_message and qr_alert_buttons.
 */
package kr.co.cytavo.hbqr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import kr.co.cytavo.hbqr.R;
import kr.co.cytavo.hbqr.activity.ButtonAction;

import listener.OnDialogClickListener;

/**
 * The page's alert: its message and one button per ButtonAction, in order. A tap dismisses the
 * dialog and hands callbackfunc and that button's action to the listener.
 */
public class QRAlertDialog extends Dialog {
    private final String message;
    private final String callbackfunc;
    private final List<ButtonAction> buttonActions;
    private final OnDialogClickListener listener;

    public QRAlertDialog(Context context, String message, String callbackfunc,
                         List<ButtonAction> buttonActions, OnDialogClickListener listener) {
        super(context);
        this.message = message;
        this.callbackfunc = callbackfunc;
        this.buttonActions = buttonActions;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qr_alert);
        ((TextView) findViewById(R.id.qr_alert_message)).setText(message);

        LinearLayout buttons = findViewById(R.id.qr_alert_buttons);
        // Buttons appear in list order, and an empty list shows the message with no buttons.
        for (final ButtonAction buttonAction : buttonActions) {
            Button button = new Button(getContext());
            button.setText(buttonAction.getText());
            button.setOnClickListener(v -> {
                // Dismissing first means that whatever the listener does happens with this dialog
                // already gone.
                dismiss();
                // Every button reports the same callbackfunc, so only the action tells the
                // listener which one was tapped.
                listener.onClick(callbackfunc, buttonAction.getAction());
            });
            buttons.addView(button);
        }
    }
}
