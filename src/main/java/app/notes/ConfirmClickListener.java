/*
 * Positive-button handler for the delete dialog: it hands its file to the TitleDialog's current
 * callback, then closes the clicked dialog.
 */
package app.notes;

import android.content.DialogInterface;

import java.io.File;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final TitleDialog dialog;
    public final File file;

    public ConfirmClickListener(TitleDialog dialog, File file) {
        this.dialog = dialog;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // this.dialog is the TitleDialog, read at click time; the bare dialog is the clicked
        // DialogInterface parameter.
        this.dialog.callback.onFileSelected(file);
        dialog.dismiss();
    }
}
