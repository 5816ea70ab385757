/*
 * Builds an AlertDialog on the given activity, with the text as its message and one OK button.
 */
package ffz.it.airquality;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Popup con un testo e il tasto OK che lo chiude (MainActivity.ApriPopUp).
 */
public class MyDialog {

    public void showDialog(Activity activity, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(text)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // No reference is kept, so each call opens a separate dialog; call it on the main thread.
        builder.create().show();
    }
}
