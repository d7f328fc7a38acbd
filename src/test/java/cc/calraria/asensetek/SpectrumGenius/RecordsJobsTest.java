/*
 * Runs the records list and the two-record comparison through Robolectric, as a user would. The
 * AppRun harness starts activities, follows the intents they fire, taps list rows and waits for
 * background work. AppRun.samples() seeds the trials the tests expect, and the tests check both
 * the screens and the S.daoSession tables behind them. The private helpers at the end read list
 * rows and fragments by building views straight from the adapters, after letting the main looper
 * run.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.calraria.asensetek.SpectrumGenius.host.MailApp;

import static cc.calraria.asensetek.SpectrumGenius.AppRun.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 records and J14 compare two records, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {
    private final AppRun run = new AppRun();

    @After
    public void close() throws Exception {
        run.close();
    }

    @Test
    public void recordsListOpenAndDeleteTrials() throws Exception {
        List<Trial> samples = AppRun.samples();
        // A last-viewed time of 0 makes every sample count as unseen, so the badge on Main shows
        // all three.
        S.pref.edit().putLong("PREF_RECORDS_LAST_VIEWED_TIME", 0).commit(); // records never viewed
        MainActivity main = run.main();
        TextView badge = main.findViewById(R.id.label_alert_number);
        assertEquals("3", badge.getText().toString());

        RecordsActivity records = run.records(main);
        // The comparison is of whole lists, so the order the list shows must match the sample
        // order.
        assertEquals(names(samples), titles(records));
        assertEquals(records.getString(R.string.fmt_number_of_records, 3), footer(records));
        // None of the samples as seeded falls under the center segment, so its list holds only the
        // footer with the no-records text. The second test moves a trial there by setting its type
        // to 1.
        records.segmentClicked(records.findViewById(R.id.center_segment));
        assertEquals(records.getString(R.string.label_no_records), footer(records));
        records.segmentClicked(records.findViewById(R.id.left_segment));

        // Outside edit mode, a tap on a row opens its result screen. The intent carries the
        // trial's first measurement, which is matched by id.
        tapRow(records, R.id.menu_listview, 1);
        SingleResultActivity result = run.follow(records, SingleResultActivity.class);
        Measurement shown = result.getIntent().getParcelableExtra("measurement");
        Long measured = samples.get(1).getMeasurementList().get(0).getId();
        assertEquals(measured, shown.getId());

        // In edit mode the same tap ticks the row instead of opening it.
        records.toggleEditMode(records.findViewById(R.id.edit_textview));
        tapRow(records, R.id.menu_listview, 1);
        records.deleteSelectedRecords(records.findViewById(R.id.delete_textview));
        // Deletion finishes asynchronously, so the test polls until two rows remain before it
        // checks anything.
        AppRun.await(() -> titles(records).size() == 2);
        assertEquals(names(Arrays.asList(samples.get(0), samples.get(2))), titles(records));
        assertEquals(2, S.daoSession.getTrialDao().count());
        assertFalse(new File(samples.get(1).getStoragePath()).exists());
        // The three counts are summed so that one check proves no measurement, radar point or
        // spectrum point of the deleted trial is left.
        assertEquals(0, S.daoSession.getMeasurementDao().queryBuilder().where(MeasurementDao.Properties.TrialId.eq(samples.get(1).getId())).count()
                + S.daoSession.getRadarPointDao().queryBuilder().where(RadarPointDao.Properties.MeasurementId.eq(measured)).count()
                + S.daoSession.getSpectrumPointDao().queryBuilder().where(SpectrumPointDao.Properties.MeasurementId.eq(measured)).count());

        // Pausing and resuming Main makes it recompute the badge. The records screen has now been
        // viewed, so the badge is hidden.
        records.onBackPressed();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void deletingKeepsTheTicksOfTheOtherTypes() throws Exception {
        Trial multiple = AppRun.samples().get(2);
        // Type 1 moves the third sample from the left segment to the center one.
        multiple.setType(1);
        S.daoSession.getTrialDao().update(multiple);
        RecordsActivity records = run.records(run.main());
        // One row is ticked in each segment, and only then does the delete run, while the left
        // segment is showing.
        records.toggleEditMode(records.findViewById(R.id.edit_textview));
        records.segmentClicked(records.findViewById(R.id.center_segment));
        tapRow(records, R.id.menu_listview, 0);
        records.segmentClicked(records.findViewById(R.id.left_segment));
        tapRow(records, R.id.menu_listview, 0);
        records.deleteSelectedRecords(records.findViewById(R.id.delete_textview));
        // The left segment started with two trials, so after the delete it shows one.
        AppRun.await(() -> titles(records).size() == 1);

        records.segmentClicked(records.findViewById(R.id.center_segment));
        records.deleteSelectedRecords(records.findViewById(R.id.delete_textview)); // the multiple trial still ticked
        AppRun.await(() -> titles(records).isEmpty());
        // Three trials, minus one from the left, minus the one still ticked in the center, leaves
        // one.
        assertEquals(1, S.daoSession.getTrialDao().count());
    }

    @Test
    public void compareTwoRecordsAndMailTheComparison() throws Exception {
        List<Trial> samples = AppRun.samples();
        // Installed before any screen opens, so the mail intent sent at the end can be taken back
        // by MailApp.receive.
        MailApp.install();
        MainActivity main = run.main();
        main.showComparisonChooseRecord(null);
        ComparisonChooseRecordActivity choose = run.follow(main, ComparisonChooseRecordActivity.class);
        tapRow(choose, R.id.listview, 0);
        choose.nextStep(null);
        // With only one record chosen, the next step fails with a toast. The second pick below
        // makes it proceed.
        assertEquals(choose.getString(R.string.error_failed_to_comparison), ShadowToast.getTextOfLatestToast());
        tapRow(choose, R.id.listview, 2);
        choose.nextStep(null);

        ComparisonResultActivity compare = run.follow(choose, ComparisonResultActivity.class);
        Measurement first = samples.get(0).getMeasurementList().get(0);
        Measurement second = samples.get(2).getMeasurementList().get(0);
        // The pages come in order: the spectrum chart first, then the summary table and the CRI
        // page, each reached with showNextPage.
        assertTrue(page(compare) instanceof SpectrumComparisonFragment);
        compare.showNextPage(null);
        View summary = page(compare).getView();
        assertEquals(samples.get(0).getProduct().getName(), text(summary, R.id.first_title_textview));
        ListView rows = summary.findViewById(R.id.listview);
        View row = rows.getAdapter().getView(0, null, rows);
        // The first summary key is formatted for each measurement and must match the two detail
        // cells of row 0.
        String key = S.getSummaryComparisonParameters()[0];
        assertEquals(S.formattedValueForKey(compare, key, first.getValueForKey(key)), text(row, R.id.first_cell_detail_textview));
        assertEquals(S.formattedValueForKey(compare, key, second.getValueForKey(key)), text(row, R.id.second_cell_detail_textview));
        compare.showNextPage(null);
        Fragment cri = page(compare);
        assertTrue(cri instanceof CRIComparisonFragment);
        assertEquals(samples.get(2).getProduct().getName(), text(cri.getView(), R.id.second_title_textview));
        assertNotNull(((ImageView) cri.getView().findViewById(R.id.imageview)).getDrawable()); // the R1..R15 chart

        // The summary table drawn into the mail's summary.png (Robolectric's WebView draws nothing).
        String table = shadowOf((WebView) compare.findViewById(R.id.table_web_view)).getLastLoadDataWithBaseURL().data;
        // Passing the table as the message prints the whole HTML if the check fails.
        assertTrue(table, table.contains("<tr><td>" + S.formattedValueForKey(compare, key, first.getValueForKey(key)) + "</td>"));

        compare.email(null);
        // A one-element array lets the lambda store the received intent.
        final Intent[] mail = new Intent[1];
        AppRun.await(() -> (mail[0] = MailApp.receive()) != null);
        assertEquals(first.getTrial().getProduct().getName() + " vs " + second.getTrial().getProduct().getName(),
                mail[0].getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> files = mail[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The loop checks three attachments by name, and the fourth is the summary image.
        assertEquals(4, files.size());
        for (String chart : new String[]{"normalized.png", "unnormalized.png", "cri-comparison.png"}) {
            // Each chart must appear in the URIs and must also exist as a non-empty file in the
            // temp path.
            assertTrue(chart, files.toString().contains(chart) && new File(Util.GetTempPath(), chart).length() > 0);
        }
    }

    // ---- steps ----

    private static List<String> names(List<Trial> trials) {
        List<String> names = new ArrayList<String>();
        for (Trial t : trials) {
            names.add(t.getProduct().getName());
        }
        return names;
    }

    /** The trial rows' titles as the list shows them (the footer row left out). */
    private static List<String> titles(RecordsActivity records) {
        // Idling first lets pending main-looper work refresh the adapter before rows are read.
        AppRun.idle();
        ListView list = records.findViewById(R.id.menu_listview);
        List<String> titles = new ArrayList<String>();
        // The footer is always the adapter's last position, so the loop stops one short of the
        // count.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.cell_title_textview));
        }
        return titles;
    }

    private static String footer(RecordsActivity records) {
        ListView list = records.findViewById(R.id.menu_listview);
        return text(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), R.id.footer_textview);
    }

    private static Fragment page(ComparisonResultActivity compare) {
        // Idling applies any pending fragment transaction before the frame is looked up.
        AppRun.idle();
        return compare.getFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
