package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilDialogTest {
    private Activity mActivity;
    private String mText;
    private Boolean mCanceled;
    private final UtilDialog.CompletionHandler mHandler = new UtilDialog.CompletionHandler() {
        @Override
        public void onComplete(String text, boolean canceled) {
            mText = text;
            mCanceled = canceled;
        }
    };

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void inputDialogGivesTheTypedTextOnOkAndCanceledOnCancel() {
        UtilDialog.showIntegerInputDialog(mActivity, "Port", "5050", mHandler);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("6000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6000", mText);
        assertEquals(false, mCanceled);

        UtilDialog.showTextInputDialog(mActivity, "Name", "", mHandler);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, mCanceled);
    }

    @Test
    public void choiceDialogGivesTheIndexOfTheItemTapped() {
        UtilDialog.showDialogButtonClick(mActivity, "Image size", new String[]{"Large", "Medium", "Small"}, 2, mHandler);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", mText);
        assertEquals(false, mCanceled);
    }
}
