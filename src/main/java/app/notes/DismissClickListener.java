/*
 * Negative-button handler that only closes the clicked dialog; it ignores the TitleDialog passed
 * to its constructor.
 */
package app.notes;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener(TitleDialog dialog) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
