/*
 * Checks the text-input dialogs started through Util: what they show, what they return, and how
 * the busy flag and result code change. Each test starts Main, opens a dialog, and answers it
 * through its buttons or by cancelling. It then idles before reading the results Util keeps.
 */
package unbalance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {
    /**
     * Idles so that the dialog started by the last call is showing, then returns the most recent
     * alert dialog.
     */
    private static AlertDialog shown() {
        TestSupport.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test public void typedNameIsReportedAndCancelGivesMinusTwo() {
        TestSupport.startMain();
        // The message, starting text and positive-button label checked below come from the last
        // three arguments.
        Util.startInputName("Name", "Your name?", "Player", "Done");
        assertTrue(Util.isBusyInputText());
        AlertDialog dialog = shown();
        assertEquals("Your name?", shadowOf(dialog).getMessage().toString());
        assertEquals("Done", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        EditText edit = (EditText) shadowOf(dialog).getView();
        assertEquals("Player", edit.getText().toString());
        // A name field does not use the password variation.
        assertEquals(0, edit.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edit.setText("碁打ち");
        // Accepting reports the typed text, including non-ASCII characters, with RESULT_OK and
        // clears the busy flag.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(Util.isBusyInputText());
        assertEquals("碁打ち", Util.getStrInputText());
        assertEquals(CHttpAsyncTask.RESULT_OK, Util.getResCodeInputText());

        Util.startInputName("Name", "Your name?", "Player", "Done");
        // The negative button gives null text and RESULT_CANCEL.
        shown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(Util.isBusyInputText());
        assertNull(Util.getStrInputText());
        assertEquals(CHttpAsyncTask.RESULT_CANCEL, Util.getResCodeInputText());
    }

    @Test public void passwordDialogHidesItsInputAndBackCancels() {
        TestSupport.startMain();
        Util.startInputMatchingPassword("Password", "Enter it", "", "OK");
        AlertDialog dialog = shown();
        EditText edit = (EditText) shadowOf(dialog).getView();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Cancelling, as the back key does, gives the same RESULT_CANCEL as the negative button
        // and clears the busy flag.
        dialog.cancel();
        TestSupport.idle();
        assertEquals(CHttpAsyncTask.RESULT_CANCEL, Util.getResCodeInputText());
        assertFalse(Util.isBusyInputText());
    }
}
