/*
 * Each error message gets a newly built dialog titled with the app name, and the dialog field
 * always holds the latest one.
 */
package base;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.cytavo.hbqr.R;

/**
 * The screens' shared dialog: made by createDialog(), filled by the screen, then shown.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Null until createDialog first runs, so setDialogMessage must not be called before it.
     */
    protected AlertDialog dialog;

    protected void createDialog() {
        dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).create();
    }

    protected void setDialogMessage(String message) {
        dialog.setMessage(message);
    }

    /**
     * Shows the message with a 확인 button that closes the screen.
     */
    protected void showErrorMessage(String message) {
        createDialog();
        setDialogMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "확인", (d, which) -> finish());
        dialog.show();
    }
}
