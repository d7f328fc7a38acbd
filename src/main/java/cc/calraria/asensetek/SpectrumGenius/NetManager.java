/*
 * Sends a batch of trials to a PC over a ClientNetStream and reports the result with toasts.
 * sendFile shows a progress dialog and, on a background AsyncTask, runs the private helpers in a
 * fixed order: connect, set the trial count, set the files for each trial, send, receive,
 * disconnect. Every helper acts on mClientStream, which connectServer replaces, so none of them
 * may run before a successful connect. The address and port come from the preferences that
 * PCSettingActivity writes.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public class NetManager {

    private static NetManager mNetManager = null;
    private ClientNetStream mClientStream;
    private final int TIMEOUT = 5000;

    private NetManager() {
    }

    /**
     * Creates the single instance on the first call; later calls return the same object.
     */
    public static NetManager getNetManager() {
       if (mNetManager == null) {
           mNetManager = new NetManager();
       }
        return mNetManager;
    }

    /**
     * Polls every 500 ms until the stream reports connected; ms reaches TIMEOUT after ten polls,
     * so it returns false after about 5 seconds. An unsaved port falls back to 0 here.
     */
    private boolean connectServer() {
        String address = S.pref.getString("PREF_PC_ADDRESS", "");
        int port = S.pref.getInt("PREF_PC_PORT", 0);
        mClientStream = new ClientNetStream(address, port);
        mClientStream.connectServer();

        int ms = 0;
        while (!mClientStream.getIsConnected()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ie) {

            }
            ms += 500;
            if (ms == TIMEOUT) {
                return false;
            }
        }
        return true;
    }

    private void disconnectServer() {
        mClientStream.disconnectServer();
    }

    private void setTrialsCount(int count) {
        mClientStream.setTrialsCount(count);
    }

    /**
     * A missing product image is rebuilt from the trial's image path, if that path is non-empty,
     * as a 300 by 300 aspect-filled product.png under the meta path. The raw data file is always
     * passed; the product image is added only if it exists after that step.
     */
    private boolean setTrialFiles(Context context, Trial trial) {
        boolean bSuccess = true;
        File rawDataFile = trial.getRawDataFile();
        File productFile = trial.getProductImageFile();
        if (!productFile.exists()) {
            if (trial.getImagePath() != null && trial.getImagePath().length() != 0) {
                Bitmap photo = UtilImageProcess.getBitmapAspectFill(context, trial.getImagePath(), 300, 300);
                productFile = UtilImageProcess.getAttachFile(trial.getStorageMetaPath() + "/product.png", photo);
            }
        }
        if (productFile.exists()) {
            mClientStream.setFiles(new File[] {rawDataFile, productFile});
        } else {
            mClientStream.setFiles(new File[] {rawDataFile});
        }
        return bSuccess;
    }

    private boolean sendToPC() {
        return mClientStream.sendToPC();
    }

    private boolean receiveFromPC() {
        return mClientStream.receiveFromPC();
    }

    public void sendFile(final Context context, final List<Trial> trials) {

        // An empty selection is reported at once, before any dialog or connection.
        if (trials.size() == 0) {
            Toast.makeText(context, R.string.error_no_data_selected, Toast.LENGTH_LONG).show();
            return;
        }

        final ProgressDialog hud = ProgressDialog.show(context, null, context.getString(R.string.message_file_transfer));

        (new AsyncTask<Void, Void, Void>() {
            private boolean bConnected = false;
            private boolean bSuccess = false;

            @Override
            protected Void doInBackground(Void... params) {

                bConnected = connectServer();
                if (!bConnected) {
                    return null;
                }

                setTrialsCount(trials.size());

                for (Trial trial : trials) {
                    setTrialFiles(context, trial);
                }
                bSuccess = sendToPC();
                // &= does not short-circuit, so receiveFromPC runs even after a failed send, and
                // bSuccess is true only if both succeed.
                bSuccess &= receiveFromPC();
                disconnectServer();

                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                // Runs on the UI thread after doInBackground: the dialog is dismissed, then a
                // connect failure takes priority over the transfer result.
                hud.dismiss();
                if (!bConnected) {
                    Toast.makeText(context, R.string.error_failed_to_connect_pc, Toast.LENGTH_LONG).show();
                } else {
                    if (bSuccess) {
                        Toast.makeText(context, R.string.message_file_transfer_success, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, R.string.error_failed_to_transfer, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }).execute();
    }

}
