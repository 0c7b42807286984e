/*
 * Builds an AlertDialog around one EditText and reports through the callback with CHttpAsyncTask's
 * result codes. Every way out of the dialog reaches finish, and its flag keeps only the first
 * report.
 */
package unbalance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/**
 * A dialog with one text field. OK reports (text, RESULT_OK); cancel, Back or dismissing reports
 * (null, RESULT_CANCEL). The callback fires once.
 */
class CInputAlertDialog {
    interface Callback {
        void onFinished(String text, int res);
    }

    /**
     * Masks the typed text.
     */
    static final int MODE_PASSWORD = 3;	// other modes (0) take plain text

    private final Context m_context;
    private final Callback m_cb;
    /**
     * Never reset, so an instance reports once; a second start on it shows a dialog whose result
     * is dropped.
     */
    private boolean m_isFinished;

    CInputAlertDialog(Context context, Callback cb) {
        m_context = context;
        m_cb = cb;
    }

    void start(String title, String msg, String defaultText, String buttonName, int mode) {
        final EditText edit = new EditText(m_context);
        edit.setText(defaultText);
        edit.setInputType(mode == MODE_PASSWORD
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
        new AlertDialog.Builder(m_context)
                .setTitle(title)
                .setMessage(msg)
                .setView(edit)
                .setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // The positive button also dismisses the dialog, so onDismiss follows; the
                        // finished flag makes that later cancel report a no-op.
                        finish(edit.getText().toString(), CHttpAsyncTask.RESULT_OK);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(DialogInterface dialog) {
                        finish(null, CHttpAsyncTask.RESULT_CANCEL);
                    }
                })
                .show();
    }

    private void finish(String text, int res) {
        if (m_isFinished) return;
        m_isFinished = true;
        m_cb.onFinished(text, res);
    }
}
