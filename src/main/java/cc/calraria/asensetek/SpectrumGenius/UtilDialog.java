/*
 * Builds AlertDialogs whose answer reaches the caller only through CompletionHandler.onComplete.
 * The three input variants differ only in the keyboard InputType they pass to showInputDialog,
 * while showDialogButtonClick offers a single-choice list. In both kinds of dialog, the Cancel
 * button calls dialog.cancel(), which fires the OnCancelListener. Cancel and Back therefore share
 * one path that reports canceled as true, while choosing an item or pressing OK reports false.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/**
 * Small dialogs that report the user's answer through a CompletionHandler once it is given; the
 * show methods return at once.
 */
public class UtilDialog {

    public interface CompletionHandler {
        /**
         * @param text     the text typed (input dialogs) or the index of the item chosen (button
         *                 dialog); never null
         * @param canceled true when the dialog was left by Cancel or Back
         */
        void onComplete(String text, boolean canceled);
    }

    public static void showTextInputDialog(Context context, String title, String initialText, CompletionHandler handler) {
        showInputDialog(context, title, initialText, InputType.TYPE_CLASS_TEXT, handler);
    }

    /**
     * TYPE_CLASS_NUMBER alone gives a keyboard for digits only, with no sign or decimal point. The
     * result still arrives as a string, which may be empty, and the caller must parse it.
     */
    public static void showIntegerInputDialog(Context context, String title, String initialText, CompletionHandler handler) {
        showInputDialog(context, title, initialText, InputType.TYPE_CLASS_NUMBER, handler);
    }

    /**
     * The decimal and signed flags together allow input such as "-3.5".
     */
    public static void showDecimalInputDialog(Context context, String title, String initialText, CompletionHandler handler) {
        showInputDialog(context, title, initialText,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED, handler);
    }

    /**
     * A list of items with the one at checkedIndex marked (-1 marks none). Tapping an item closes
     * the dialog and reports its index as text.
     */
    public static void showDialogButtonClick(Context context, String title, String[] items, int checkedIndex, final CompletionHandler handler) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, checkedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calling dismiss rather than cancel keeps the OnCancelListener from
                        // firing, so the handler is called once; for example, tapping the third
                        // item reports "2" with canceled false.
                        dialog.dismiss();
                        handler.onComplete(String.valueOf(which), false);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calling cancel rather than dismiss routes the Cancel button through the
                        // OnCancelListener below.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A cancel reports "-1", the same text as "no item", together with
                        // canceled true. A caller that parses the text gets -1 in that case.
                        handler.onComplete(String.valueOf(-1), true);
                    }
                })
                .show();
    }

    private static void showInputDialog(Context context, String title, String initialText, int inputType, final CompletionHandler handler) {
        // A new EditText is made on each call. It is final so that the listeners below can read
        // its text when the dialog closes.
        final EditText editText = new EditText(context);
        editText.setInputType(inputType);
        editText.setSingleLine(true);
        editText.setText(initialText);
        // Puts the caret after the initial text, so typing appends to it.
        editText.setSelection(editText.getText().length());

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button closes the dialog without cancelling it, so the
                        // current text, which may be empty, is reported once with canceled false.
                        handler.onComplete(editText.getText().toString(), false);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A cancel still hands over whatever text has been typed so far. Callers
                        // must check the canceled flag instead of relying on the text.
                        handler.onComplete(editText.getText().toString(), true);
                    }
                })
                .show();
    }
}
