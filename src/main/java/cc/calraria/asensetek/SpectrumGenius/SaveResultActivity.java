/*
 * Collects the details for a finished set of measurements and saves them as one trial. onCreate
 * reads the measurement array, the measurement mode and the selected parameter keys from the
 * launching intent, averages the environment readings, preselects the default manufacturer and
 * agent and, if enabled, starts a location lookup. DataSource draws a three-section table from the
 * m-fields. The item click listener and the picture chooser open dialogs or other activities, and
 * their answers come back through dialog callbacks or onActivityResult, which write the m-fields
 * and call reloadData. The button row checks the filename and runs saveResults, which stores a
 * Product, a Trial and the linked measurements on a background task, writes the trial to a file
 * and then closes the screen.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import cc.calraria.asensetek.SpectrumGenius.charts.C78377Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.PointF;
import cc.calraria.asensetek.SpectrumGenius.charts.SDCMChart;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The m-fields are written on the UI thread by dialogs and activity results, and read later by the
 * save task's background thread.
 */
public class SaveResultActivity extends BaseActivity {

    final static String TAG = "SaveResultActivity";


    /**
     * Request codes that onActivityResult uses to tell which started activity is answering.
     */
    static final int REQ_TAKE_PICTURE = 1;
    static final int REQ_EDIT_NOTE = 2;
    static final int REQ_SELECT_PICTURE = 3;
    /**
     * URI handed to the camera as EXTRA_OUTPUT, then reused in the media scanner broadcast once
     * the photo is taken.
     */
    private Uri mTakePictureUri;

    private ListView mListView;
    private TableViewAdapter mAdapter;

    /**
     * Set first thing in onCreate and used as the Context inside anonymous dialog and image
     * callbacks.
     */
    private SaveResultActivity self;

    private Agent mAgent;
    private Manufacturer mManufacturer;
    private String mProductName;
    private String mFilename;
    private String mNote;
    /**
     * The four environment values use -999 to mean not entered, both in onCreate and as the
     * fallback when reading NoteEntryActivity's result.
     */
    private float mTemperature;
    private float mHumidity;
    private float mLampWarmingTime;
    private float mDistance;
    /**
     * Null means no image is attached; numberOfRowsInSection then hides the image row of section
     * 0.
     */
    private String mImagePath;
    private String mPreviousImagePath;
    private Bitmap mProductImageBitmap;
    private String mDeviceName;
    private String mMeasurementMode;
    private boolean mWithBackgroundLight;
    /**
     * Index 0 stands for the whole set: its environment readings gate averaging, its chromaticity
     * picks the ellipse and quad, and its trial id chooses between linking and copying.
     */
    private Measurement mMeasurements[];
    /**
     * Joined with ":" into the trial's selectedParams when saving.
     */
    private ArrayList<String> mParameterKeys;
    /**
     * Stays null until a last known location or the first listener fix arrives; while null the GPS
     * cell is blank, the map tap does nothing and the trial gets empty latitude and longitude.
     */
    private Location mCurrentLocation;


    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SaveResultActivity currentActivity = SaveResultActivity.this;
            // Turns the flat list position into the section and row layout that DataSource
            // defines.
            TableViewCellPosition pos = mAdapter.getCellPositionForPosition(position);

            if (pos.section == 0) {
                if (pos.row == 0) {
                    String product_name = "";

                    // mProductName starts as "" in onCreate, so equals never sees null here.
                    if (!mProductName.equals("")) {
                        product_name = mProductName;
                    }
                    UtilDialog.showTextInputDialog(currentActivity, getString(R.string.label_product_name), product_name, new UtilDialog.CompletionHandler() {
                        @Override
                        public void onComplete(String inputText, boolean isCanceled) {
                            if (isCanceled) return;
                            // Accepting a product name also overwrites the filename, so the
                            // filename follows the product name unless row 1 is edited afterwards.
                            mProductName = (inputText.length() == 0 ? "" : inputText);
                            mFilename = (inputText.length() == 0 ? "" : inputText);
                            mAdapter.reloadData();
                        }
                    });
                } else if (pos.row == 1) {
                    String filename = "";
                    if (!mFilename.equals("")) {
                        filename = mFilename;
                    }
                    UtilDialog.showTextInputDialog(currentActivity, getString(R.string.label_filename), filename, new UtilDialog.CompletionHandler() {
                        @Override
                        public void onComplete(String inputText, boolean isCanceled) {
                            if (isCanceled) return;
                            mFilename = (inputText.length() == 0 ? "" : inputText);
                            mAdapter.reloadData();
                        }
                    });
                } else if (pos.row == 2) {
                    // Row 2 exists only while mImagePath is non-null, so the viewer always
                    // receives a path.
                    Intent bitmapViewerActivityIntent = new Intent(SaveResultActivity.this, BitmapViewerActivity.class);
                    bitmapViewerActivityIntent.putExtra("trialImagePath", mImagePath);
                    startActivity(bitmapViewerActivityIntent);
                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
                }
            } else if (pos.section == 1) {
                if (pos.row == 0) {
                    // Reloads every manufacturer from the database on each tap, so entries added
                    // through the name dialog show up next time.
                    List<Manufacturer> manufacturers = S.daoSession.getManufacturerDao().queryBuilder().list();

                    // One extra slot at the end for the enter-name choice. With 3 manufacturers
                    // the array has 4 items; indices 0 to 2 map straight to the list and index 3
                    // opens the name dialog.
                    String items[] = new String[manufacturers.size() + 1];

                    for (int i = 0; i < manufacturers.size(); ++i) {
                        items[i] = manufacturers.get(i).getName();
                    }
                    items[items.length - 1] = getString(R.string.label_enter_name);

                    AlertDialog.Builder builder = new AlertDialog.Builder(SaveResultActivity.this);
                    builder.setTitle(getString(R.string.label_choose_a_manufacturer))
                            .setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == items.length - 1) {
                                        showManufacturerNameDialog();
                                    } else {
                                        mManufacturer = manufacturers.get(which);
                                        mAdapter.reloadData();
                                    }
                                }
                            });
                    builder.create().show();

                } else if (pos.row == 1) {
                    // Same layout as the manufacturer picker: every stored agent followed by a
                    // final enter-name entry.
                    List<Agent> agents = S.daoSession.getAgentDao().queryBuilder().list();

                    String items[] = new String[agents.size() + 1];

                    for (int i = 0; i < agents.size(); ++i) {
                        items[i] = agents.get(i).getName();
                    }
                    items[items.length - 1] = getString(R.string.label_enter_name);

                    AlertDialog.Builder builder = new AlertDialog.Builder(SaveResultActivity.this);
                    builder.setTitle(getString(R.string.label_choose_an_agent))
                            .setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == items.length - 1) {
                                        showAgentNameDialog();
                                    } else {
                                        mAgent = agents.get(which);
                                        mAdapter.reloadData();
                                    }
                                }
                            });
                    builder.create().show();
                } else if (pos.row == 2) {
                    // NoteEntryActivity gets the current values and answers with REQ_EDIT_NOTE.
                    // Background light is sent, but onActivityResult does not read it back.
                    Intent noteEntryIntent = new Intent(SaveResultActivity.this, NoteEntryActivity.class);

                    noteEntryIntent.putExtra("notes", mNote);
                    noteEntryIntent.putExtra("temperature", mTemperature);
                    noteEntryIntent.putExtra("humidity", mHumidity);
                    noteEntryIntent.putExtra("distance", mDistance);
                    noteEntryIntent.putExtra("lamp_warming_time", mLampWarmingTime);
                    noteEntryIntent.putExtra("with_background_light", mWithBackgroundLight);
                    startActivityForResult(noteEntryIntent, REQ_EDIT_NOTE);
                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
                } else if (pos.row == 3) {
                    // Row 3 exists only when the GPS preference is on, and a tap is ignored until
                    // a location has been obtained.
                    if (mCurrentLocation != null) {
                        Intent mapIntent = new Intent(SaveResultActivity.this, MapActivity.class);
                        // Coordinates go to MapActivity as strings, along with the path of the map
                        // asset page.
                        mapIntent.putExtra("latitude", String.valueOf(mCurrentLocation.getLatitude()));
                        mapIntent.putExtra("longitude", String.valueOf(mCurrentLocation.getLongitude()));
                        mapIntent.putExtra("url", Util.getAssetFilePathNoLocale(SaveResultActivity.this, "mapGoogle"));
                        startActivity(mapIntent);
                        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
                    }
                }
            }


        }
    };


    private class DataSource extends BaseTableViewDataSource {

        @Override
        public int numberOfSections(TableViewAdapter tableViewAdapter) {
            // The third section holds only the save button row.
            return 2 + 1; // 2 sections + 1 button section
        }

        @Override
        public int numberOfRowsInSection(TableViewAdapter adapter, int section) {
            if (section == 0) {
                // Two rows (name and filename), plus the image row once a picture path is set.
                return (mImagePath == null ? 2 : 3);
            } else if (section == 1) {

                // Same preference key and default as in onCreate, so the GPS row appears exactly
                // when a location lookup was started.
                return (S.pref.getBoolean("PREF_SHOULD_SAVE_GPS", true) ? 4 : 3);
            }
            return 1;
        }

        @Override
        public View viewForCellAt(TableViewAdapter tableViewAdapter, TableViewCellPosition tableViewCellPosition, boolean isFirstRowInSection, boolean isLastRowInSection) {


            // Sections 0 and 1 fill this standard cell's title and detail views, and section 2
            // replaces it with the button layout.
            View cell = tableViewAdapter.standardCellViewForPosition(tableViewCellPosition);

            TextView cell_title_textview = (TextView) cell.findViewById(R.id.cell_title_textview);
            TextView cell_detail_textview = (TextView) cell.findViewById(R.id.cell_detail_textview);

            if (tableViewCellPosition.section == 0) {
                if (tableViewCellPosition.row == 0) {
                    cell_title_textview.setText(R.string.label_product_name);
                    cell_detail_textview.setText(mProductName);
                } else if (tableViewCellPosition.row == 1) {
                    cell_title_textview.setText(R.string.label_filename);
                    cell_detail_textview.setText(mFilename);
                } else if (tableViewCellPosition.row == 2) {
                    cell_title_textview.setText(R.string.label_product_image);

                    LinearLayout sub_layout = (LinearLayout) cell.findViewById(R.id.cell_content_layout);

                    // A fresh ImageView holding the thumbnail is built each time the image cell is
                    // built.
                    ImageView imageView = new ImageView(SaveResultActivity.this);
                    imageView.setImageBitmap(mProductImageBitmap);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    // 44 dp square, converted to pixels with pixelsFromDp.
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                            pixelsFromDp(44), pixelsFromDp(44));
                    sub_layout.addView(imageView, imageParams);
                }
            } else if (tableViewCellPosition.section == 1) {
                if (tableViewCellPosition.row == 0) {
                    cell_title_textview.setText(R.string.label_manufacturer);
                    cell_detail_textview.setText(mManufacturer != null ? mManufacturer.getName() : "");

                } else if (tableViewCellPosition.row == 1) {
                    cell_title_textview.setText(R.string.label_agent);
                    cell_detail_textview.setText(mAgent != null ? mAgent.getName() : "");

                } else if (tableViewCellPosition.row == 2) {
                    cell_title_textview.setText(R.string.label_note);
                    if (mNote != null) {
                        String note_text = mNote;
                        // Notes of 20 or more characters are cut to their first 20 plus "...". A
                        // 25-character note shows 20 characters and the ellipsis, and one of
                        // exactly 20 also gains the ellipsis.
                        if (mNote.length() >= 20) {
                            note_text = mNote.substring(0, 20) + "...";
                        }
                        cell_detail_textview.setText(note_text);
                    }
                } else if (tableViewCellPosition.row == 3) {
                    cell_title_textview.setText(R.string.label_gps);
                    if (mCurrentLocation != null) {
                        // The coordinates are formatted with the fmt_latitude_longitude string and
                        // then cut to 20 characters the same way as notes.
                        String currentLocStr = String.format(getString(R.string.fmt_latitude_longitude),
                                mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());

                        if (currentLocStr.length() >= 20) {
                            currentLocStr = currentLocStr.substring(0, 20) + "...";
                        }

                        cell_detail_textview.setText(currentLocStr);
                    }
                }
            } else if (tableViewCellPosition.section == 2) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // The inflated button row takes the place of the standard cell, and its title text
                // view is the tap target for saving.
                cell = inflater.inflate(R.layout.button_row, null);
                TextView button_title_textview = (TextView) cell.findViewById(R.id.cell_title_textview);
                button_title_textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only the characters are checked, so an empty filename passes and is
                        // saved as "".
                        if (checkCharacter(mFilename)) {
                            saveResults();
                        } else {
                            Toast.makeText(SaveResultActivity.this, R.string.message_illegal_file_name, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            // Caps the detail text at half the list's current width so long values do not crowd
            // out the title.
            cell_detail_textview.setWidth(mListView.getWidth() / 2);
            return cell;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that any callback using self already has it.
        self = this;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_result);

        setupBackButton();
        setupTitle(getString(R.string.title_activity_save_result));
        mCurrentLocation = null;

        // Starts the location lookup before the extras are read; the default of true means it runs
        // unless the user turned it off.
        if (S.pref.getBoolean("PREF_SHOULD_SAVE_GPS", true)) {
            getCurrentLocation();
        }

        Bundle bundle = getIntent().getExtras();

        // The intent must carry a "measurements" array; the extras bundle is used without a null
        // check.
        Parcelable[] parcelables = bundle.getParcelableArray("measurements");

        // casting objects to Measurement[] type
        mMeasurements = new Measurement[parcelables.length];
        // System.arraycopy checks each element's type at runtime, so every parcelable must be a
        // Measurement or an ArrayStoreException is thrown.
        System.arraycopy(parcelables, 0, mMeasurements, 0, parcelables.length);

        mMeasurementMode = bundle.getString("measurementMode");
        mParameterKeys = bundle.getStringArrayList("selectedParameters");

        // Falls back to "" when the launching intent has no device name.
        mDeviceName = bundle.getString("device_name", "");

        mProductName = "";
        mFilename = "";
        mNote = "";

        // -999 marks each value as not entered until averaging or the note screen supplies one.
        mLampWarmingTime = -999;
        mDistance = -999;
        mHumidity = -999;
        mTemperature = -999;


        // Averages only when the first measurement has nonzero temperature and humidity and the
        // device has the temperature and humidity preference set. Reading index 0 needs at least
        // one measurement. With temperatures 24 and 26 the stored value is 25.
        if (mMeasurements[0].getEnviorTemperature() != 0f &&
                mMeasurements[0].getEnviorHumidity() != 0f &&
                S.pref.getBoolean("PREF_HAS_TEMP_HUM", false)) {
            // Both sums restart from 0 so the -999 markers are not added into the average.
            mHumidity = mTemperature = 0f;
            for (int i = 0; i < mMeasurements.length; ++i) {
                mTemperature += mMeasurements[i].getEnviorTemperature();
                mHumidity += mMeasurements[i].getEnviorHumidity();
            }
            mTemperature /= mMeasurements.length;
            mHumidity /= mMeasurements.length;
        }
        // Any exception while asking the current meter, for example when none is connected, leaves
        // background light off.
        try {
            mWithBackgroundLight = S.meterManager.currentMeter().getHasBackgroundSpectrum();
        } catch (Exception e) {
            mWithBackgroundLight = false;
        }
        mListView = (ListView) findViewById(R.id.listview);
        // The adapter is created after the fields are set so the first layout already shows them.
        mAdapter = new TableViewAdapter(this, new DataSource());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(listViewItemClickListener);

        // Looks up the default manufacturer by its stored id; if no row matches, mManufacturer
        // stays null and the cell is blank.
        List<Manufacturer> manufacturerList = S.daoSession.getManufacturerDao().queryBuilder().where(ManufacturerDao.Properties.Id.eq(S.pref.getLong("PREF_DEFAULT_MANUFACTURER_ID", 0L))).list();
        if (manufacturerList.size() > 0) {
            mManufacturer = manufacturerList.get(0);
        }

        // Same lookup for the default agent, leaving mAgent null when nothing matches.
        List<Agent> agentList = S.daoSession.getAgentDao().queryBuilder().where(AgentDao.Properties.Id.eq(S.pref.getLong("PREF_DEFAULT_AGENT_ID", 0L))).list();
        if (agentList.size() > 0) {
            mAgent = agentList.get(0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the closing animation replaces the default transition; saveResults
        // also closes the screen through this method.
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_TAKE_PICTURE) {
            if (resultCode == RESULT_OK) {
                // Compresses the captured file in place at the size chosen in settings, Small when
                // unset.
                UtilImageProcess.compressImage(self, mImagePath, S.pref.getInt("PREF_SAVE_IMAGE_SIZE", SaveImageSettingActivity.SaveImageSize.Small.getValue()));
                // Asks the media scanner to index the new photo so it appears in the gallery.
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mTakePictureUri));
                // The 300 by 300 thumbnail is what the image cell shows.
                mProductImageBitmap = UtilImageProcess.getBitmapAspectFill(self, mImagePath, 300, 300);
                mAdapter.reloadData();
            } else {
                // A cancelled capture restores the path held before the camera opened, so an
                // earlier photo stays; with none, the image row disappears.
                mImagePath = mPreviousImagePath;
            }

        } else if (requestCode == REQ_SELECT_PICTURE) {
            if (resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                // Turns the picked content URI into a file path. A result containing an http or
                // https address is replaced by the URI string itself.
                mImagePath = Util.getRealPathFromURI(self, selectedImage);
                if (mImagePath != null && (mImagePath.contains("http://") || mImagePath.contains("https://"))) {
                    mImagePath = selectedImage.toString();
                }
                mProductImageBitmap = UtilImageProcess.getBitmapAspectFill(self, mImagePath, 300, 300);
                mAdapter.reloadData();
            }
        } else if (requestCode == REQ_EDIT_NOTE) {
            if (resultCode == RESULT_OK) {
                // Missing keys fall back to "" and -999, the same markers used for unentered
                // values.
                Bundle extras = data.getExtras();
                mNote = extras.getString("notes", "");
                mTemperature = extras.getFloat("temperature", -999f);
                mHumidity = extras.getFloat("humidity", -999f);
                mDistance = extras.getFloat("distance", -999f);
                mLampWarmingTime = extras.getFloat("lamp_warming_time", -999f);
                mAdapter.reloadData();
            }
        }
    }

    public void takePicture(View view) {
        // Index 0 launches the camera; any other index opens the album picker.
        final String items[] = new String[]{getString(R.string.label_camera), getString(R.string.label_album)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.label_choose_image_source)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Checks that some activity can handle image capture before launching,
                            // so a device without a camera app gets a toast instead of a crash.
                            final PackageManager packageManager = self.getPackageManager();
                            Intent testIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            List<ResolveInfo> list =
                                    packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

                            if (list.size() == 0) {
                                Toast.makeText(self, getString(R.string.error_no_camera_found), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            try {
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                // Create the File where the photo should go
                                File imageFile = UtilImageProcess.createImageFile(SaveResultActivity.this);
                                // Remembers the old path so a cancelled capture can restore it in
                                // onActivityResult.
                                mPreviousImagePath = mImagePath;
                                mImagePath = imageFile.getAbsolutePath();
                                // From Android N, passing a file URI to another app throws
                                // FileUriExposedException, so a FileProvider content URI is used.
                                // Its authority must match the provider declared in the manifest.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    mTakePictureUri = FileProvider.getUriForFile(
                                            SaveResultActivity.this,
                                            "cc.calraria.asensetek.SpectrumGenius",
                                            imageFile);
                                } else {
                                    mTakePictureUri = Uri.fromFile(imageFile);
                                }
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePictureUri);
                                startActivityForResult(takePictureIntent, REQ_TAKE_PICTURE);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.d(TAG, "Failed to take picture");
                                // When the image file cannot be created the path is cleared, which
                                // drops any earlier image and hides the image row.
                                mImagePath = null;
                                String message = SaveResultActivity.this.getResources().getString(R.string.error_failed_to_take_picture);
                                Toast.makeText(SaveResultActivity.this.self, message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The picked image comes back under REQ_SELECT_PICTURE with its URI in
                            // the result data.
                            Intent pickIntent = new Intent(Intent.ACTION_PICK);
                            pickIntent.setType("image/*");
                            startActivityForResult(pickIntent, REQ_SELECT_PICTURE);
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Empty or cancelled input leaves the agent unchanged. An agent with exactly the same name is
     * reused, otherwise a new row is inserted with a null id so the DAO assigns its key.
     */
    private void showAgentNameDialog() {
        UtilDialog.showTextInputDialog(this, getString(R.string.label_agent), "", new UtilDialog.CompletionHandler() {
            @Override
            public void onComplete(String inputText, boolean isCanceled) {
                if (isCanceled) return;

                if (inputText.length() == 0) return;

                AgentDao dao = S.daoSession.getAgentDao();

                List<Agent> agents = dao.queryBuilder().where(AgentDao.Properties.Name.eq(inputText)).list();
                if (agents.size() > 0) {
                    mAgent = agents.get(0);
                } else {
                    Agent agent = new Agent(null, inputText);
                    dao.insert(agent);
                    mAgent = agent;
                }

                mAdapter.reloadData();
            }
        });
    }

    /**
     * Mirrors showAgentNameDialog for manufacturers: reuse on an exact name match, otherwise
     * insert a new row, then select it.
     */
    private void showManufacturerNameDialog() {
        UtilDialog.showTextInputDialog(this, getString(R.string.label_manufacturer), "", new UtilDialog.CompletionHandler() {
            @Override
            public void onComplete(String inputText, boolean isCanceled) {
                if (isCanceled) return;

                if (inputText.length() == 0) return;

                ManufacturerDao dao = S.daoSession.getManufacturerDao();

                List<Manufacturer> manufacturers = dao.queryBuilder().where(ManufacturerDao.Properties.Name.eq(inputText)).list();
                if (manufacturers.size() > 0) {
                    mManufacturer = manufacturers.get(0);
                } else {
                    Manufacturer manufacturer = new Manufacturer(null, inputText);
                    dao.insert(manufacturer);
                    mManufacturer = manufacturer;
                }

                mAdapter.reloadData();
            }
        });
    }

    /**
     * Returns before showing any dialog when there is nothing to save. The progress dialog is
     * shown on the UI thread and dismissed in onPostExecute.
     */
    private void saveResults() {
        if (mMeasurements.length == 0) return;


        final ProgressDialog hud = ProgressDialog.show(this, null, getString(R.string.message_saving));
        AsyncTask<Integer, Void, Boolean> saveResultsTask = new AsyncTask<Integer, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Integer... integers) {

                // Year/month/day and 24-hour time, with month and day not zero-padded.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("y/M/d HH:mm:ss");
                // A blank product name is replaced by the save time so the product always has a
                // name.
                if (mProductName.equals("")) {
                    mProductName = dateFormatter.format(new Date());
                }

                // The product is inserted first so the trial can reference a stored row.
                Product product = new Product(null);
                product.setName(mProductName);
                product.setManufacturer(mManufacturer);
                S.daoSession.getProductDao().insert(product);

                Measurement measurement = mMeasurements[0];
                // The first measurement's CIE 1931 x and y pick the closest SDCM ellipse and
                // C78377 quad stored on the trial.
                PointF closestPoint = new PointF(measurement.getValueForKey("CIE1931x"), measurement.getValueForKey("CIE1931y"));
                Log.i(TAG, "doInBackground------->mTemperature: " + mTemperature);
                Log.i(TAG, "mHumidity: " + mHumidity);
                Trial trial = new Trial(null);
                trial.setAgent(mAgent);
                trial.setProduct(product);
                // Modes "single", "multiple" and "continuous" map to types 0, 1 and 2; any other
                // string leaves the type unset.
                if (mMeasurementMode.equals("single"))
                    trial.setType(0);
                if (mMeasurementMode.equals("multiple"))
                    trial.setType(1);
                if (mMeasurementMode.equals("continuous"))
                    trial.setType(2);
                trial.setNotes(mNote);
                // Keys ["a", "b"] become "a:b".
                trial.setSelectedParams(StringUtils.join(mParameterKeys, ":"));
                trial.setActiveEllipse(SDCMChart.closestEllipseForPoint(closestPoint).getValue());
                trial.setActiveQuad(C78377Chart.closestQuadForPoint(closestPoint).getValue());
                trial.setHasSavedImages(S.pref.getBoolean("PREF_SHOULD_SAVE_IMAGES", true));
                // A missing image is stored as an empty path rather than null.
                if (mImagePath != null) {
                    trial.setImagePath(mImagePath);
                } else {
                    trial.setImagePath("");
                }
                trial.setTimestamp(new Date());

                if (mFilename.equals("")) {
                    trial.setFilename("");
                } else {
                    trial.setFilename(mFilename);
                }

                trial.setTemperature(mTemperature);
                trial.setHumidity(mHumidity);
                trial.setDistance(mDistance);
                trial.setLampWarmingTime(mLampWarmingTime);
                trial.setWithBackgroundLight(mWithBackgroundLight);
                // Without a location, latitude and longitude are stored as empty strings.
                if (mCurrentLocation == null) {
                    trial.setLatitude("");
                    trial.setLongitude("");
                } else {
                    trial.setLatitude(String.valueOf(mCurrentLocation.getLatitude()));
                    trial.setLongitude(String.valueOf(mCurrentLocation.getLongitude()));
                }

                // The trial is inserted before the measurements are touched so it has an id they
                // can link to.
                S.daoSession.getTrialDao().insert(trial);


                // Only the first measurement's trial id is checked, and its answer applies to the
                // whole array.
                if (measurement.getTrialId() == null) { // never saved
                    for (Measurement measurementObject : mMeasurements) {

                        measurementObject.setTrial(trial);
                        S.daoSession.getMeasurementDao().update(measurementObject);
                    }
                } else {
                    // detach object, reinsert and update
                    for (Measurement measurementObject : mMeasurements) {

                        // Already-saved measurements are copied: the id is cleared so insert
                        // creates a new row. The radar and spectrum point lists are carried over
                        // and the copy is linked to the new trial, while the original rows keep
                        // their old trial.
                        Measurement new_obj = new Measurement(measurementObject);
                        new_obj.setId(null);
                        S.daoSession.getMeasurementDao().insert(new_obj);

                        List<RadarPoint> rps = measurementObject.getRadarPointList();
                        new_obj.setRadarPointList(rps);

                        List<SpectrumPoint> sps = measurementObject.getSpectrumPointList();
                        new_obj.setSpectrumPointList(sps);
                        new_obj.setTrial(trial);
                        S.daoSession.getMeasurementDao().update(new_obj);
                    }
                }

                // A failure while writing the file is logged and swallowed; the database rows stay
                // saved and the task still reports success.
                try {
                    String agentName = "";
                    if (mAgent != null) {
                        agentName = mAgent.getName();
                    }

                    String makrerName = "";
                    if (mManufacturer != null) {
                        makrerName = mManufacturer.getName();
                    }
                    // The app's version name, the Android release and the auto integration time
                    // preference are written into the file with the names.
                    PackageInfo pInfo = SaveResultActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                    trial.writeToFile(SaveResultActivity.this, S.meterManager.currentMeter(), agentName, makrerName,
                            pInfo.versionName,
                            Build.VERSION.RELEASE,
                            S.pref.getBoolean("PREF_SHOULD_USE_AUTO_INTEGRATION_TIME", true)
                    );

                } catch (Exception e) {
                    Log.i("saveResults", "save exception=" + e.getMessage());
                    e.printStackTrace();
                }



                // Always true, so onPostExecute always shows the saved message and closes the
                // screen.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                hud.dismiss();
                // On success a toast is shown and onBackPressed closes the screen with the
                // slide-out animation.
                if (result) {
                    Log.i(TAG, "onPostExecute------->mTemperature: " + mTemperature);
                    Toast.makeText(SaveResultActivity.this, getString(R.string.msg_trial_saved), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
                super.onPostExecute(result);
            }
        };

        // The argument 0 is not read by doInBackground.
        saveResultsTask.execute(0);
    }

    /**
     * Static, so it reads display density from the application context. The added 0.5 rounds to
     * the nearest pixel: 44 dp at density 2.0 gives 88.5, truncated to 88, and at 1.5 gives 66.5,
     * truncated to 66.
     */
    public static int pixelsFromDp(int dp) {
        Resources r = SpectrumGeniusApplication.getAppContext().getResources();

        float px = dp * r.getDisplayMetrics().density + 0.5f;

        return (int) px;
    }

    private boolean checkCharacter(String filename) {
        // Characters refused in filenames: path separators, wildcard, quote, angle brackets, pipe,
        // colon and brackets.
        char[] illegal = {'\\', '/', ':', '*', '?', '\"', '<', '>', '|', '[', ']', '{', '}'};
        // Every character is compared with the whole list and any match sets false; an empty name
        // has no characters and returns true.
        boolean result = true;
        for (char c : filename.toCharArray())
            for (int i = 0; i < illegal.length; i++)
                if (c == illegal[i]) {
                    result = false;
                }

        return result;
    }

    /**
     * Kept in a field so the location listener can stop the updates it was registered for.
     */
    private LocationManager locationManager;

    /**
     * Registers the listener with the network and GPS providers and takes a last known location
     * from each. When GPS is enabled its result replaces the network one, so mCurrentLocation is
     * set right away only if that last lookup returns a location.
     */
    private void getCurrentLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean enableGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean enableInternet = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With both providers off no listener is registered, so the location stays null for this
        // screen.
        if (!enableGPS && !enableInternet) {
            Log.d(TAG, "getCurrentLocation: ERROR");
        } else {
            Location location = null;
            if (enableInternet) {
                try {
                    // Updates every 1 ms and 1 m; a missing permission raises SecurityException,
                    // which is printed and otherwise ignored.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            1, 1, locationListener);
                } catch (SecurityException se) {
                    se.printStackTrace();
                }
                // Without fine or coarse permission the method returns here, skipping the network
                // last-known lookup and the whole GPS part.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            }
            if (enableGPS) {
                try {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            1, 1, locationListener);
                    // Runs inside the try so a missing permission skips the last-known lookup as
                    // well.
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } catch (SecurityException se) {
                    se.printStackTrace();
                }
            }
            // Only a non-null result is stored, so a location already delivered by the listener is
            // not cleared.
            if (location != null) {
                mCurrentLocation = location;
            }
        }
    }

    /**
     * The first non-null fix removes every update registered with this listener (both providers)
     * and stores the location. The adapter is not reloaded here, so the GPS cell shows it at the
     * next reloadData.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                locationManager.removeUpdates(locationListener);
                mCurrentLocation = location;
            }
        }

        // The remaining callbacks are left empty; status and provider changes are not tracked.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
}
