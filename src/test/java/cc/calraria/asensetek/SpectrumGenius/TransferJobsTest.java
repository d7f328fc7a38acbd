/*
 * Runs the records screen's transfers end to end under Robolectric. Sends go over TCP on loopback
 * to PcReceiver, which serves on its own thread and writes into a temporary folder. Exports go to
 * an SGMMigration folder under Documents and then start the companion app. Imports open a built
 * .ast through a VIEW intent that the package manager resolves. Every test starts from the three
 * trials that samples() returns. The helper steps at the end fill in PC Setting, wait for dialogs,
 * read them and dismiss them. An AppRun is opened per test and closed after it.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cc.calraria.asensetek.SpectrumGenius.host.PcReceiver;

import static cc.calraria.asensetek.SpectrumGenius.AppRun.answer;
import static cc.calraria.asensetek.SpectrumGenius.AppRun.samples;
import static cc.calraria.asensetek.SpectrumGenius.AppRun.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 send records to a PC, J13 export for the companion app, J15 import an .ast file, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {
    private final AppRun run = new AppRun();

    /**
     * Receives the PC's copies in the send test and holds the photo in the export test; JUnit
     * deletes it after each test.
     */
    @Rule
    public TemporaryFolder pcDisk = new TemporaryFolder();

    @After
    public void close() throws Exception {
        run.close();
    }

    @Test
    public void sendTickedTrialsOfEveryTypeToThePc() throws Exception {
        List<Trial> samples = samples();
        // Index 2 is the trial switched to type 1; with index 0 these are the only two trials the
        // test expects on the PC.
        Trial multiple = samples.get(2); // made a multiple-measurement trial, its file written as saving does
        multiple.setType(1);
        S.daoSession.getTrialDao().update(multiple);
        multiple.writeToFile(RuntimeEnvironment.getApplication(), null, "", "", "4.0.5", Build.VERSION.RELEASE, true);
        // Port 0 lets the system pick a free port on loopback, with a backlog of one; that port is
        // what pcSetting enters.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final File pc = pcDisk.getRoot();
        // The receiver runs on its own thread so this thread stays free to drive the activity and
        // the main looper while the send runs.
        new Thread(() -> PcReceiver.serve(server, pc)).start();
        try {
            MainActivity main = run.main();
            pcSetting(server.getLocalPort());
            RecordsActivity records = run.records(main);
            View send = records.findViewById(R.id.send_textview);
            View export = records.findViewById(R.id.txt_export_ast);
            records.exportFileToSGMPlus(export); // ticks every trial, then the user cancels
            records.toggleEditMode(records.findViewById(R.id.edit_textview));

            // The first press enters send mode; each tap below ticks row 0 of the list shown,
            // first in the default segment and then in the centre one.
            records.sendFileToPC(send);
            tapRow(records, R.id.menu_listview, 0);
            records.segmentClicked(records.findViewById(R.id.center_segment));
            tapRow(records, R.id.menu_listview, 0);
            records.sendFileToPC(send);
            AppRun.await(() -> records.getString(R.string.message_file_transfer_success).equals(ShadowToast.getTextOfLatestToast()));

            // Exactly two folders arrive, so the trials ticked by the cancelled export were not
            // sent as well.
            assertEquals(2, pc.list().length);
            for (Trial trial : new Trial[]{samples.get(0), multiple}) {
                // Each trial arrives in a folder named by its unique file name, with its raw data
                // file copied byte for byte.
                File got = new File(pc, trial.getUniqueFileName() + "/" + trial.getRawDataFile().getName());
                assertArrayEquals(Files.readAllBytes(trial.getRawDataFile().toPath()), Files.readAllBytes(got.toPath()));
            }
            // After the send, both the send and export buttons are shown again.
            assertEquals(View.VISIBLE, send.getVisibility());
            assertEquals(View.VISIBLE, export.getVisibility());
        } finally {
            // Closed in finally so the port is released even when an assertion fails.
            server.close();
        }
    }

    @Test
    public void sendWithNothingTickedOrNoPcListening() throws Exception {
        samples();
        // The socket is bound and closed at once, so its port is free and nothing listens there
        // when the app connects.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        MainActivity main = run.main();
        pcSetting(closed.getLocalPort());
        RecordsActivity records = run.records(main);
        View send = records.findViewById(R.id.send_textview);
        // The first press enters send mode; the second, with no row ticked, only shows the no-data
        // toast.
        records.sendFileToPC(send);
        records.sendFileToPC(send);
        assertEquals(records.getString(R.string.error_no_data_selected), ShadowToast.getTextOfLatestToast());

        tapRow(records, R.id.menu_listview, 0); // still in send mode
        records.sendFileToPC(send);
        // The connect is refused, and the failure toast appears once the send has run.
        AppRun.await(() -> records.getString(R.string.error_failed_to_connect_pc).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void exportEveryTrialForTheCompanionApp() throws Exception {
        List<Trial> samples = samples();
        Trial withPhoto = samples.get(1);
        // Only this trial gets a 40×30 image, so exactly one exported folder should carry
        // product.png.
        File photo = UtilImageProcess.getAttachFile(pcDisk.newFile("photo.png").getPath(), Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        withPhoto.setImagePath(photo.getPath());
        S.daoSession.getTrialDao().update(withPhoto);
        MainActivity main = run.main();
        RecordsActivity records = run.records(main);
        View export = records.findViewById(R.id.txt_export_ast);
        File migration = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "SGMMigration");

        records.exportFileToSGMPlus(export);
        records.exportFileToSGMPlus(export);
        // With no companion package installed, the second press asks the user to install it. The
        // negative button leaves before anything is written, so no migration folder exists.
        assertEquals(records.getString(R.string.please_install_and_login), dialogText());
        button(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(migration.exists());

        PackageInfo companion = new PackageInfo();
        companion.packageName = records.getString(R.string.sgm_plus_package);
        shadowOf(records.getPackageManager()).installPackage(companion);
        records.exportFileToSGMPlus(export);
        records.exportFileToSGMPlus(export);
        // The neutral button's label carries the count of ticked trials, 3 here, because every
        // trial was ticked.
        assertEquals(records.getString(R.string.start_migration) + " (3)", button(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        button(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppRun.await(() -> records.getString(R.string.open_confirm).equals(dialogText()));

        List<String> exported = new ArrayList<String>();
        for (File folder : migration.listFiles()) {
            exported.add(new String(Files.readAllBytes(new File(folder, "json.txt").toPath()), "UTF-8"));
            File product = new File(folder, "product.png");
            // product.png exists exactly when the folder's JSON names the photo trial's product.
            assertEquals(exported.get(exported.size() - 1).contains(withPhoto.getProduct().getName()), product.exists());
            assertTrue(!product.exists() || BitmapFactory.decodeFile(product.getPath()).getWidth() > 0);
        }
        assertEquals(3, exported.size());
        for (Trial trial : samples) {
            // Each folder's json.txt is byte-equal to one trial's raw data file, and all three
            // trials appear.
            assertTrue(exported.contains(new String(Files.readAllBytes(trial.getRawDataFile().toPath()), "UTF-8")));
        }

        button(DialogInterface.BUTTON_POSITIVE).performClick(); // open the companion app now
        AppRun.idle();
        Intent open = shadowOf(records).getNextStartedActivity();
        // The positive button starts the companion app with this action and names this package as
        // the migration source.
        assertEquals("com.asensetek.android.startMigration", open.getAction());
        assertEquals(records.getPackageName(), open.getStringExtra("extra_migration_app_source"));
    }

    @Test
    public void importAnAstFileOpenedFromAnotherApp() throws Exception {
        Trial sent = samples().get(0);
        Measurement measured = sent.getMeasurementList().get(0);
        File ast = ast(sent);

        // The trial is still stored, so the import is refused and the trial count stays 3.
        ImportDataActivity importer = open(ast); // the record is still on this device
        assertEquals(importer.getString(R.string.error_data_exists), message(dialog()));
        assertEquals(3, S.daoSession.getTrialDao().count());

        sent.deleteCascade(); // the record removed; its mailed .ast opened later
        importer = open(ast);
        AlertDialog done = dialog();
        assertEquals(importer.getString(R.string.message_import_success), shadowOf(done).getMessage().toString());
        // The imported trial is taken as the one with the highest Id.
        Trial got = S.daoSession.getTrialDao().queryBuilder().orderDesc(TrialDao.Properties.Id).list().get(0);
        assertEquals(sent.getProduct().getName(), got.getProduct().getName());
        // Timestamps are compared in whole seconds by integer division, so they may differ only
        // below one second.
        assertEquals(sent.getTimestamp().getTime() / 1000, got.getTimestamp().getTime() / 1000);
        assertEquals(1, got.getMeasurementList().size());
        Measurement m = got.getMeasurementList().get(0);
        assertEquals(measured.getLux(), m.getLux(), 1e-3);
        assertEquals(15, m.getRadarPointList().size());
        assertEquals(401, m.getSpectrumPointList().size());
        // One successful import raises PREF_IMPORT_TIMES to 1.
        assertEquals(1, S.pref.getInt("PREF_IMPORT_TIMES", 0));

        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        Intent home = shadowOf(importer).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The positive button starts MainActivity and finishes the importer.
        assertTrue(importer.isFinishing());
    }

    @Test
    public void withoutTheAstFunctionTheSixthImportIsRefused() throws Exception {
        Trial sent = samples().get(0);
        File ast = ast(sent);
        sent.deleteCascade();
        for (int i = 1; i <= 5; i++) {
            ImportDataActivity importer = open(ast);
            assertEquals(importer.getString(R.string.message_import_success), message(dialog()));
            // Each imported copy is deleted again, so the next open is not refused as already
            // existing.
            S.daoSession.getTrialDao().queryBuilder().orderDesc(TrialDao.Properties.Id).list().get(0).deleteCascade();
        }
        long trials = S.daoSession.getTrialDao().count();

        ImportDataActivity importer = open(ast);
        assertEquals(importer.getString(R.string.message_buy_ast), message(dialog()));
        AppRun.idle();
        assertEquals(trials, S.daoSession.getTrialDao().count());
        // The refused sixth import adds no trial and leaves the counter at 5.
        assertEquals(5, S.pref.getInt("PREF_IMPORT_TIMES", 0));
    }

    // ---- steps ----

    /** PC Setting: the user enters this machine's address and the PC program's port. */
    private void pcSetting(int port) {
        PCSettingActivity setting = run.start(PCSettingActivity.class, null);
        // Row 0 takes the address and row 1 the port; answer supplies the text for the row just
        // tapped, and back leaves the screen.
        tapRow(setting, R.id.listview, 0);
        answer("127.0.0.1");
        tapRow(setting, R.id.listview, 1);
        answer(String.valueOf(port));
        setting.onBackPressed();
    }

    /** The message of the records screen's latest dialog (an androidx AlertDialog). */
    private static String dialogText() {
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Returns null when the latest dialog has no message view, so callers that compare with
        // equals get false instead of an exception.
        return message == null ? null : message.getText().toString();
    }

    /** A button of the records screen's latest dialog. */
    private static android.widget.Button button(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Assumes the latest dialog is an androidx AlertDialog; any other dialog makes this cast
        // throw.
        return ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
    }

    /**
     * The .ast that the result screens' e-mail attaches (ASTFileManager on the trial folder), saved
     * where a mail app keeps an opened attachment.
     */
    private static File ast(Trial trial) throws Exception {
        ASTFileManager fm = new ASTFileManager();
        // The cache is cleaned first, then the header is built, and buildAST then reads the same
        // meta path.
        fm.cleanCacheFile(trial.getStorageMetaPath());
        fm.buildASTHeader("single", "SGM", "4.0.5", trial.getStorageMetaPath());
        File built = fm.buildAST(trial.getStorageMetaPath());
        File attachment = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), built.getName());
        attachment.getParentFile().mkdirs();
        // Files.copy without REPLACE_EXISTING throws if the name already exists in Downloads, so
        // each test builds the .ast only once.
        Files.copy(built.toPath(), attachment.toPath());
        return attachment;
    }

    /** A VIEW intent on the file, resolved by the package manager to the screen that takes it, as the system does. */
    private ImportDataActivity open(File file) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // Asserts that the manifest routes a VIEW of an octet-stream file to ImportDataActivity
        // before the intent is made explicit and started.
        assertEquals(ImportDataActivity.class.getName(), info.activityInfo.name);
        view.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return run.start(ImportDataActivity.class, view);
    }

    private static AlertDialog dialog() throws Exception {
        // Waits for a showing alert dialog that is not a ProgressDialog, which is itself an
        // AlertDialog subclass, so a progress dialog shown during the import is skipped.
        AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        String text = shadowOf(dialog).getMessage().toString();
        // Dismissing it means the next dialog() call waits for a new dialog instead of returning
        // this one again.
        dialog.dismiss();
        return text;
    }
}
