/*
 * Works by polling: a start method marks it busy and opens the picker, the activity must forward
 * its onActivityResult here, and the caller waits for isBusy to turn false before reading
 * getResult and getDataText. One request is expected at a time, since starting again resets the
 * previous result.
 */
package unbalance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens and saves SGF files through the system's document picker (Storage Access Framework).
 * Results use CHttpAsyncTask's codes: RESULT_OK, RESULT_ERROR (refused or unreadable file),
 * RESULT_CANCEL.
 */
class CStorageAccessFramework {
    static final int REQUEST_OPEN = 1000;
    static final int REQUEST_SAVE = 1001;

    private final Activity m_activity;
    private String m_dataText;
    private String m_saveText;
    /**
     * Cancel until a result arrives.
     */
    private int m_result = CHttpAsyncTask.RESULT_CANCEL;
    private boolean m_isBusy;

    CStorageAccessFramework(Activity activity) { m_activity = activity; }

    void startOpen() {
        begin();
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        m_activity.startActivityForResult(intent, REQUEST_OPEN);
    }

    void startSave(String fileName, String text) {
        begin();
        m_saveText = text;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/x-go-sgf");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        m_activity.startActivityForResult(intent, REQUEST_SAVE);
    }

    /**
     * Clears the previous text and result, so a new request never shows the last one's data.
     */
    private void begin() {
        m_isBusy = true;
        m_dataText = null;
        m_result = CHttpAsyncTask.RESULT_CANCEL;
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refused picker or a result with no URI counts as cancel.
        Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
        if (uri == null) {
            m_result = CHttpAsyncTask.RESULT_CANCEL;
        } else if (requestCode == REQUEST_OPEN) {
            m_dataText = Util.getFileTextFromUri(m_activity, uri);
            // A file that Util cannot read gives null text and RESULT_ERROR.
            m_result = (m_dataText != null) ? CHttpAsyncTask.RESULT_OK : CHttpAsyncTask.RESULT_ERROR;
        } else {
            Util.saveFileTextFromUri(m_activity, uri, m_saveText);
            m_result = CHttpAsyncTask.RESULT_OK;
        }
        // The save text is dropped on every result, whichever branch ran.
        m_saveText = null;
        m_isBusy = false;
    }

    // The path for Android versions without the picker: busy with a failure, then not busy.
    void startErrorAndroidVer() {
        begin();
        m_result = CHttpAsyncTask.RESULT_ERROR;
    }

    /**
     * Leaves the RESULT_ERROR from startErrorAndroidVer for getResult.
     */
    void stopErrorAndroidVer() { m_isBusy = false; }

    String getDataText() { return m_dataText; }
    int getResult() { return m_result; }
    boolean isBusy() { return m_isBusy; }
}
