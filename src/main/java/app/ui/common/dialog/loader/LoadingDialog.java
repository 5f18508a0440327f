package app.ui.common.dialog.loader;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The progress dialog shown while a request runs. One at a time: a new one replaces the last.
 */
public class LoadingDialog {

    private static AlertDialog dialog;

    public static void show(Context context, boolean cancelable) {
        dismiss();
        dialog = new AlertDialog.Builder(context).setView(new ProgressBar(context)).setCancelable(cancelable).create();
        dialog.show();
    }

    /**
     * Takes the dialog down when one is showing; the screen that showed it may be gone by then.
     */
    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
