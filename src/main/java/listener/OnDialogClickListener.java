/*
 * Called with the dialog's callbackfunc and the tapped button's action, after the dialog is
 * dismissed.
 */
package listener;

/**
 * Hears which button of a kr.co.cytavo.hbqr.dialog.QRAlertDialog was tapped.
 */
public interface OnDialogClickListener {
    void onClick(String callbackfunc, String action);
}
