/*
 * Builds the note dialogs: a title prompt whose result goes to a TitleListener, and a delete
 * confirmation whose Delete button passes the file to a FileCallback. The listener and callback
 * fields are shared state, replaced by the show methods and read when buttons are clicked, so each
 * dialog answers to whatever was set most recently.
 */
package app.notes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.braromex.voicenotes.free.R;

import java.io.File;

public class TitleDialog {
    public Context context;
    /**
     * Reset to empty each time the prompt opens; Done appends the trimmed input, and the dismiss
     * listener reports whatever it holds.
     */
    public String title;
    public TitleListener listener;
    /**
     * ConfirmClickListener calls it.
     */
    public FileCallback callback;

    public TitleDialog(Context context, TitleListener listener, FileCallback fileCallback) {
        this.context = context;
        this.listener = listener;
        this.callback = fileCallback;
    }

    public void showTitleDialog() {
        // Without the reset, text from an earlier prompt would be prepended to the new entry.
        title = "";
        // Null parent, because the view gets its parent only when the dialog is shown.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.alertdialog_edittext_layout, null);

        AlertDialog.Builder titleBuilder = new AlertDialog.Builder(context);
        EditText titleInput = dialogView.findViewById(R.id.note_title);

        titleBuilder.setTitle(R.string.note_title);
        titleBuilder.setView(dialogView);
        titleBuilder.setNeutralButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // After Done the dismiss listener also fires, so the listener gets both
                // onTitleEntered and onTitleDismissed with the same title; closing without Done
                // reports an empty title to onTitleDismissed only.
                title += titleInput.getText().toString().trim();
                dialogInterface.dismiss();

                listener.onTitleEntered(title);
            }
        });
        titleBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                listener.onTitleDismissed(title);
            }
        });

        AlertDialog dialog = titleBuilder.create();
        // Asks for the keyboard to open together with the dialog; the window exists once create()
        // has run.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * The title dialog again, answered to the given listener; the caller keeps the file and
     * renames it in onTitleDismissed. The text and the file are not shown.
     */
    public void showTitleEditDialog(String text, File file, TitleListener listener) {
        // Replaces the shared listener, so later plain title prompts also report to it.
        this.listener = listener;
        showTitleDialog();
    }

    /**
     * Asks before deleting: Delete hands the file to the callback, Cancel only closes the dialog.
     */
    public void showDeleteFileDialog(File file, FileCallback callback) {
        // Replaces the shared callback; ConfirmClickListener reads it only when Delete is clicked.
        this.callback = callback;
        new AlertDialog.Builder(context)
                .setTitle(R.string.delete_note)
                .setMessage(file.getName())
                .setPositiveButton(R.string.delete, new ConfirmClickListener(this, file))
                .setNegativeButton(R.string.cancel, new DismissClickListener(this))
                .show();
    }

    /**
     * onTitleEntered comes only from Done; onTitleDismissed comes from every close of the prompt.
     */
    public interface TitleListener {
        void onTitleEntered(String title);

        void onTitleDismissed(String title);
    }

    /**
     * Receives the file whose deletion was confirmed.
     */
    public interface FileCallback {
        void onFileSelected(File file);
    }
}
