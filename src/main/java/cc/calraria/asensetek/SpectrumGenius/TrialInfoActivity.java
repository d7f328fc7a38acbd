/*
 * Shows the stored details of one trial and lets the user edit them. The details are product name,
 * filename, time, manufacturer, agent, a note with measurement conditions, a GPS position and a
 * photo. onCreate copies the launching intent's extras into fields, and the two-section table
 * built by DataSource displays those fields. The list click listener, the dialogs and
 * onActivityResult change the fields and then call reloadData. Most changes need mIsEditing, which
 * the toolbar edit button sets and a successful onSavePressed clears. onSavePressed writes the
 * fields back to the Trial found by mode and index, renames its files and rewrites its output
 * file.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class TrialInfoActivity extends BaseActivity {

    /**
     * Agent entity picked from the list or created by the name dialog. The trial only takes it on
     * save when mChangeAgent is set.
     */
    private Agent mAgent;
    /**
     * Manufacturer entity picked or created in edit mode. onSavePressed gives it to the new
     * Product only when mChangeManufacture is set, and otherwise keeps the trial's current
     * manufacturer.
     */
    private Manufacturer mManufacturerM;

    // image
    private String mImagePath;
    /**
     * Path held just before a camera capture starts. onActivityResult puts it back when the
     * capture does not return RESULT_OK.
     */
    private String mPreviousImagePath;
    /**
     * Output URI handed to the camera, and reused in the media-scanner broadcast after a
     * successful capture.
     */
    private Uri mTakePictureUri;
    private Bitmap mProductImageBitmap;
    private String TAG = "TrialInfoActivity";

    // request code
    static final int REQ_READ_NOTE = 1;
    /**
     * REQ_READ_NOTE and REQ_EDIT_NOTE both open NoteEntryActivity. onActivityResult only reads
     * results back for REQ_EDIT_NOTE.
     */
    static final int REQ_EDIT_NOTE = 2;
    static final int REQ_TAKE_PICTURE = 3;
    static final int REQ_SELECT_PICTURE = 4;

    private TableViewAdapter mAdapter;
    private ListView mListView;

    /**
     * Agent name shown in section 1, row 1, and passed to writeToFile on save.
     */
    private String mUser;
    /**
     * Manufacturer name as text. The matching entity, when one has been chosen, is in
     * mManufacturerM.
     */
    private String mManufacturer;

    private boolean mChangeProductPicture;
    /**
     * These flags start false in onCreate. Only a completed pick or name entry sets them, so an
     * untouched trial keeps its agent and manufacturer on save.
     */
    private boolean mChangeAgent;
    private boolean mChangeManufacture;
    /**
     * Gates the editing dialogs and the white detail styling. A successful save sets it back to
     * false.
     */
    private boolean mIsEditing;
    /**
     * Type value used to query trials on save. mIndex is the position of this trial within the
     * query result for that type.
     */
    private int mMode;
    private int mIndex;
    private String mTime;
    private String mFilename;

    /**
     * Note text and the condition values shown with it. After a note edit, -999 marks a condition
     * the note screen did not return.
     */
    private String mNote;
    private float mTemperature;
    private float mHumidity;
    private float mDistance;
    private float mLampWarmingTime;
    /**
     * Never edited here. It is only passed to the note screen and to Util.combineNotes.
     */
    private boolean mWithBackgroundLight;
    /**
     * Kept as strings. A null or empty latitude leaves the GPS cell blank and disables the map.
     */
    private String mLatitude;
    private String mLongitude;

    private String mProductName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial_info);
        // Installs the right bar button whose click turns on edit mode.
        setupBackButton();
        setupEditButton();

        View barLayout = findViewById(R.id.toolbarLayout);
        // The toolbar stays hidden until the edit button shows it, and onSavePressed hides it
        // again.
        barLayout.setVisibility(View.GONE);

        // The launcher must supply extras. User, manufacturer, product and filename fall back to
        // an empty string when a key is absent.
        Bundle bundle = getIntent().getExtras();
        mUser = bundle.getString("user", "");
        if (mUser.equals("")) {
            mUser = "";
        }

        mManufacturer = bundle.getString("manufacturer", "");
        if (mManufacturer.equals("")) {
            mManufacturer = "";
        }

        mProductName = bundle.getString("product", "");
        mFilename = bundle.getString("filename", "");
        // Has no default, so a missing key gives null and the no-photo text stays visible.
        mImagePath = bundle.getString("trialImagePath");

        if (mImagePath != null && mImagePath.length() > 0) {
            TextView noPhotoTextView = (TextView) findViewById(R.id.no_photo_text_view);
            noPhotoTextView.setVisibility(View.INVISIBLE);

            // Decodes the image scaled to fill 300 by 300, and keeps the bitmap in a field for
            // later redisplay.
            mProductImageBitmap = UtilImageProcess.getBitmapAspectFill(this, mImagePath, 300, 300);
            ImageView imageView = (ImageView) findViewById(R.id.photo_image_view);
            imageView.setImageBitmap(mProductImageBitmap);
        }

        mTime = bundle.getString("time");
        mNote = bundle.getString("notes");
        // Bundle.getFloat returns 0 for a missing key. Conditions absent at launch therefore read
        // as 0, not as the -999 used after a note edit.
        mTemperature = bundle.getFloat("temperature");
        mHumidity = bundle.getFloat("humidity");
        mDistance = bundle.getFloat("distance");
        mLampWarmingTime = bundle.getFloat("lamp_warming_time");
        mWithBackgroundLight = bundle.getBoolean("with_background_light", false);
        mLatitude = bundle.getString("latitude");
        mLongitude = bundle.getString("longitude");

        // getInt returns 0 for a missing key, so absent extras select type 0 and the first trial
        // of that type.
        mMode = bundle.getInt("trialMode");
        mIndex = bundle.getInt("trialId");

        mChangeProductPicture = false;
        mChangeAgent = false;
        mChangeManufacture = false;
        mIsEditing = false;

        mListView = (ListView) findViewById(R.id.listview);

        // Create the adapter and link it with the list view.
        mAdapter = new TableViewAdapter(this, new DataSource());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(listViewItemClickListener);
    }

    /**
     * Takes a View so it can act as a click handler. In view mode it opens the full-size viewer;
     * in edit mode it offers remove, camera or album.
     */
    public void takePicture(View view) {
        if (mIsEditing == false) {

            // With no photo, view mode does nothing.
            if (mImagePath == null || mImagePath.isEmpty()) {
                return;
            }

            Intent intent = new Intent(TrialInfoActivity.this, BitmapViewerActivity.class);
            intent.putExtra("trialImagePath", mImagePath);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
        } else {
            // The order of these labels fixes the indices read in onClick: 0 removes, 1 is the
            // camera and 2 is the album.
            String[] items = {
                    this.getString(R.string.label_removePicture),
                    this.getString(R.string.label_camera),
                    this.getString(R.string.label_album),
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.label_choose_image_source)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (which == 1) {

                                // Try to deliver intent to camera.
                                PackageManager packageManager = self.getPackageManager();
                                Intent tempIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                int flags = PackageManager.MATCH_DEFAULT_ONLY;
                                List<ResolveInfo> activities = packageManager.queryIntentActivities(tempIntent, flags);
                                if (activities.size() == 0) {
                                    String errorString = getString(R.string.error_no_camera_found);
                                    Toast.makeText(self, errorString, Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                try {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File photoFile = UtilImageProcess.createImageFile(TrialInfoActivity.this);
                                    // Set before the camera starts, because onActivityResult
                                    // compresses and shows the file at this path. A cancelled
                                    // capture restores the path held before.
                                    mPreviousImagePath = mImagePath;
                                    mImagePath = photoFile.getAbsolutePath();

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        mTakePictureUri = FileProvider.getUriForFile(TrialInfoActivity.this, "cc.calraria.asensetek.SpectrumGenius", photoFile);
                                    } else {
                                        mTakePictureUri = Uri.fromFile(photoFile);
                                    }

                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePictureUri);
                                    startActivityForResult(intent, REQ_TAKE_PICTURE);

                                } catch (IOException exception) {
                                    exception.printStackTrace();
                                    Log.d("TrialInfo", "Failed to take picture");
                                    // No camera is launched. mPreviousImagePath has not been set
                                    // at this point, because createImageFile threw before that
                                    // assignment.
                                    mImagePath = null;

                                    Resources resources = getResources();
                                    String message = resources.getString(R.string.error_failed_to_take_picture);
                                    Toast.makeText(self, message, Toast.LENGTH_SHORT).show();
                                }

                            }
                            else if (which == 2) {
                                // The picked image comes back under REQ_SELECT_PICTURE as a
                                // content URI, which onActivityResult turns into a path.
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                startActivityForResult(intent, REQ_SELECT_PICTURE);
                            } else {
                                // Remove the picture.
                                mImagePath = null;
                                ImageView imgView = (ImageView) findViewById(R.id.photo_image_view);
                                imgView.setVisibility(View.INVISIBLE);
                                TextView noPhotoTextView = (TextView) findViewById(R.id.no_photo_text_view);
                                noPhotoTextView.setVisibility(View.VISIBLE);
                            }

                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Asks for an agent name and looks it up by exact match. The first existing row is reused;
     * otherwise a new Agent is inserted at once, so it stays in the database even if the trial is
     * never saved. Canceled or empty input leaves the current agent unchanged.
     */
    private void showAgentNameDialog() {
        UtilDialog.showTextInputDialog(this, getString(R.string.label_agent), "", new UtilDialog.CompletionHandler() {
            @Override
            public void onComplete(String inputText, boolean isCanceled) {
                if (isCanceled) {
                    return;
                }

                if (inputText.length() == 0) {
                    return;
                }

                AgentDao dao = S.daoSession.getAgentDao();
                List<Agent> agents = dao.queryBuilder().where(AgentDao.Properties.Name.eq(inputText)).list();
                if (agents.size() > 0) {
                    mAgent = agents.get(0);
                } else {
                    mAgent = new Agent(null, inputText);
                    dao.insert(mAgent);
                }
                mUser = mAgent.getName();
                mChangeAgent = true;

                mAdapter.reloadData();
            }
        });
    }

    /**
     * Works the same way as showAgentNameDialog, but for manufacturers. A new name is inserted as
     * soon as it is entered, and an exact-match name reuses the first row found.
     */
    private void showManufacturerNameDialog() {
        UtilDialog.showTextInputDialog(this, getString(R.string.label_manufacturer), "", new UtilDialog.CompletionHandler() {
            @Override
            public void onComplete(String inputText, boolean isCanceled) {
                if (isCanceled) {
                    return;
                }

                if (inputText.length() == 0) {
                    return;
                }

                ManufacturerDao dao = S.daoSession.getManufacturerDao();
                List<Manufacturer> manufacturers = dao.queryBuilder().where(ManufacturerDao.Properties.Name.eq(inputText)).list();
                if (manufacturers.size() > 0) {
                    mManufacturerM = manufacturers.get(0);
                } else {
                    mManufacturerM = new Manufacturer(null, inputText);
                    dao.insert(mManufacturerM);
                }
                mManufacturer = mManufacturerM.getName();
                mChangeManufacture = true;

                mAdapter.reloadData();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out-to-right animation as this screen finishes.
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }

    public void setupEditButton() {
        this.setupRightBarButton(R.drawable.btn_note_editor, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning on edit mode shows the toolbar. The reload restyles the editable detail
                // cells with white backgrounds.
                mIsEditing = true;
                if (mIsEditing) {
                    setupRightBarButton(R.drawable.btn_note_editor);
                    View barLayout = findViewById(R.id.toolbarLayout);
                    barLayout.setVisibility(View.VISIBLE);
                }

                mAdapter.reloadData();
            }
        });
    }

    /**
     * Saves only when the filename passes checkCharacter; otherwise it shows a toast and edit mode
     * stays on. On success it updates the trial row, then renames the storage and raw data files
     * and rewrites the trial's output file. Finally it leaves edit mode.
     */
    public void onSavePressed(View view) {
        if (checkCharacter(mFilename)) {
            Log.i("onSavePressed", "Save");

            TrialDao trialDao = S.daoSession.getTrialDao();
            // The trial is found by position. If fewer than mIndex + 1 trials of this type exist,
            // get throws IndexOutOfBoundsException.
            List<Trial> result = trialDao.queryBuilder().where(TrialDao.Properties.Type.eq(mMode)).list();
            Trial trial = result.get(mIndex);

            // The old storage path and old filename are captured before setFilename, so the files
            // under the old name can be renamed to the new paths later.
            File storageFile = new File(trial.getStoragePath());
            String rawFilename = trial.getFilename();
            trial.setFilename(mFilename);

            // Each save inserts a new Product row. It carries the current product name and either
            // the chosen manufacturer or the manufacturer of the trial's current product.
            Product product = new Product(null);
            product.setName(mProductName);

            if (mChangeManufacture) {
                product.setManufacturer(mManufacturerM);
            } else {
                product.setManufacturer(trial.getProduct().getManufacturer());
            }

            if (mChangeAgent) {
                trial.setAgent(mAgent);
            }

            S.daoSession.getProductDao().insert(product);
            trial.setProduct(product);

            // Count the recorded conditions (-999 marks an unset value) to strip them from a combined
            // note, one whose part before the last is Util.combineNotes's background-light field.
            int conditionColumnIdx = 1;
            // With temperature and humidity set but distance and lamp time unset, the index ends
            // at 3. A note that splits into exactly 4 comma-separated parts, whose part at index 2
            // starts with the background-light label and a colon, is then cut down to its part at
            // index 3.
            if (mTemperature != -999) {
                conditionColumnIdx++;
            }
            if (mHumidity != -999) {
                conditionColumnIdx++;
            }
            if (mDistance != -999) {
                conditionColumnIdx++;
            }
            if (mLampWarmingTime != -999) {
                conditionColumnIdx++;
            }

            if (mNote != null) {
                String[] noteSections = mNote.split(",");
                if (noteSections.length > 0 && noteSections.length == conditionColumnIdx + 1
                        && noteSections[conditionColumnIdx - 1].trim().startsWith(getString(R.string.label_with_background_light) + ":")) {
                    mNote = noteSections[conditionColumnIdx];
                }
            }

            trial.setNotes(mNote);
            trial.setTemperature(mTemperature);
            trial.setHumidity(mHumidity);
            trial.setDistance(mDistance);
            trial.setLampWarmingTime(mLampWarmingTime);

            // Copy a product image that the user kept into a new image file.
            if (trial.getImagePath().contains("product") && trial.getImagePath().equals(mImagePath)) {
                try {
                    File newImageFile = UtilImageProcess.createImageFile(this);
                    trial.copyfile(new File(trial.getImagePath()), newImageFile);
                    trial.setImagePath(newImageFile.toString());
                    mImagePath = newImageFile.toString();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            else {
                if (mImagePath != null) {
                    trial.setImagePath(mImagePath);
                } else {
                    trial.setImagePath("");
                }

            }

            // These paths are computed after the filename and other fields have changed. The row
            // is updated before the old files are moved to them.
            File newStorageFile = new File(trial.getStoragePath());
            File rawDataFile = trial.getRenameRawDataFileForWrite(rawFilename);
            File newRawDataFile = trial.getNewRawDataFileForWrite();

            trialDao.update(trial);

            storageFile.renameTo(newStorageFile);
            // The raw data file found from the old filename is moved to the path for the new
            // filename.
            rawDataFile.renameTo(newRawDataFile);

            try {
                PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                // Passes the current meter, agent and manufacturer names, the app version name,
                // the OS release, and the auto-integration preference (default true). A failure
                // here is only logged; the screen still leaves edit mode.
                trial.writeToFile(this, S.meterManager.currentMeter(), mUser, mManufacturer, packageInfo.versionName, Build.VERSION.RELEASE, S.pref.getBoolean("PREF_SHOULD_USE_AUTO_INTEGRATION_TIME", true));
            } catch (Exception e) {
                Log.i("saveResults", "save exception=" + e.getMessage());
                e.printStackTrace();
            }

            View barLayout = findViewById(R.id.toolbarLayout);
            barLayout.setVisibility(View.GONE);

            mIsEditing = false;
            mAdapter.reloadData();
        } else {
            Toast.makeText(this, R.string.message_illegal_file_name, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_TAKE_PICTURE) {
            if (resultCode == RESULT_OK) {
                // The camera has written the full image to mImagePath. It is recompressed to the
                // size chosen in the preferences, defaulting to Small.
                UtilImageProcess.compressImage(self, mImagePath, S.pref.getInt("PREF_SAVE_IMAGE_SIZE", SaveImageSettingActivity.SaveImageSize.Small.getValue()));
                // Asks the media scanner to index the new file so other apps can find it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mTakePictureUri));

                mProductImageBitmap = UtilImageProcess.getBitmapAspectFill(self, mImagePath, 300, 300);

                if (mImagePath != null && mImagePath.length() > 0) {
                    TextView noPhotoTextView = (TextView) findViewById(R.id.no_photo_text_view);
                    noPhotoTextView.setVisibility(View.INVISIBLE);

                    mProductImageBitmap = UtilImageProcess.getBitmapAspectFill(this, mImagePath, 300, 300);
                    ImageView imageView = (ImageView) findViewById(R.id.photo_image_view);
                    imageView.setImageBitmap(mProductImageBitmap);
                    imageView.setVisibility(View.VISIBLE);

                    // Mark the product picture as changed.
                    mChangeProductPicture = true;
                }
            } else {
                // A canceled capture puts back the path held before, so the displayed photo and
                // the stored path still match.
                mImagePath = mPreviousImagePath;
            }
        } else if (requestCode == REQ_SELECT_PICTURE) {
            if (resultCode == RESULT_OK) {
                Uri selectImageUri = data.getData();
                // Converts the content URI to a file path. If the result looks like a web address,
                // the URI string itself is kept, and that string is what gets decoded and saved.
                mImagePath = Util.getRealPathFromURI(self, selectImageUri);

                if (mImagePath != null && (mImagePath.contains("http://") || mImagePath.contains("https://"))) {
                    mImagePath = selectImageUri.toString();
                }

                if (mImagePath != null && mImagePath.length() > 0) {
                    TextView noPhotoTextView = (TextView) findViewById(R.id.no_photo_text_view);
                    noPhotoTextView.setVisibility(View.INVISIBLE);

                    mProductImageBitmap = UtilImageProcess.getBitmapAspectFill(this, mImagePath, 300, 300);
                    ImageView imageView = (ImageView) findViewById(R.id.photo_image_view);
                    imageView.setImageBitmap(mProductImageBitmap);
                    imageView.setVisibility(View.VISIBLE);
                }

                // Set whenever the pick succeeds, even when no usable path came back.
                mChangeProductPicture = true;
            }
        } else if (requestCode == REQ_EDIT_NOTE) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                // Conditions the note screen left out become -999. onSavePressed uses this to
                // count which conditions are present in the note.
                mNote = bundle.getString("notes", "");
                mTemperature = bundle.getFloat("temperature", -999);
                mHumidity = bundle.getFloat("humidity", -999);
                mDistance = bundle.getFloat("distance", -999);
                mLampWarmingTime = bundle.getFloat("lamp_warming_time", -999);

                mAdapter.reloadData();
            }
        }
    }

    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int clickedViewIndex, long itemId) {
            TrialInfoActivity _activity = TrialInfoActivity.this;
            // Maps the flat list position to a section and row, in the same layout that DataSource
            // reports.
            TableViewCellPosition pos = mAdapter.getCellPositionForPosition(clickedViewIndex);
            String title;
            String placeHolder;

            // Handle section 0.
            if (pos.section == 0) {

                if (pos.row == 0) {
                    if (!mIsEditing) return;

                    title = _activity.getString(R.string.label_product_name);
                    if (mProductName.equals("")) {
                        placeHolder = "";
                    } else {
                        placeHolder = mProductName;
                    }

                    UtilDialog.showTextInputDialog(_activity, title, placeHolder, new UtilDialog.CompletionHandler() {
                        @Override
                        public void onComplete(String inputText, boolean isCanceled) {
                            if (isCanceled) {
                                return;
                            }

                            // An empty product name falls back to the trial time, so the name cell
                            // is never blank after editing.
                            mProductName = (inputText.length() == 0) ? mTime : inputText;
                            mAdapter.reloadData();
                        }
                    });

                }
                else if (pos.row == 1) {
                    if (!mIsEditing) return;

                    title = _activity.getString(R.string.label_filename);
                    if (mFilename.equals("")) {
                        placeHolder = "";
                    } else {
                        placeHolder = mFilename;
                    }

                    UtilDialog.showTextInputDialog(_activity, title, placeHolder, new UtilDialog.CompletionHandler() {
                        @Override
                        public void onComplete(String inputText, boolean isCanceled) {
                            if (isCanceled) {
                                return;
                            }

                            // Do nothing if the file name is unchanged.
                            if (inputText.equals(mFilename)) {
                                return;
                            }

                            mFilename = (inputText.length() == 0) ? "" : inputText;
                            mAdapter.reloadData();
                        }
                    });
                }
            }
            // Handle section 1.
            else if (pos.section == 1) {
                if (pos.row == 0) {
                    if (!mIsEditing) return;

                    ManufacturerDao dao = S.daoSession.getManufacturerDao();
                    // The array holds every manufacturer in query order plus a final "enter name"
                    // entry. With 3 manufacturers, count is 4: indices 0 to 2 are names and index
                    // 3 opens the input dialog.
                    List<Manufacturer> manufacturers = dao.queryBuilder().list();
                    int count = 1;
                    count += manufacturers.size();
                    final String[] names = new String[count];
                    for (int idx = 0; idx < manufacturers.size(); ++idx) {
                        Manufacturer manufacturer = manufacturers.get(idx);
                        names[idx] = manufacturer.getName();
                    }

                    names[count - 1] = _activity.getString(R.string.label_enter_name);

                    title = _activity.getString(R.string.label_choose_a_manufacturer);

                    AlertDialog.Builder builder = new AlertDialog.Builder(TrialInfoActivity.this);
                    builder.setTitle(title)
                            .setItems(names, new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    if (which == (names.length - 1)) {
                                        // The input dialog returns before the user types anything.
                                        // Its completion sets mManufacturerM, mManufacturer and
                                        // mChangeManufacture, so a cancelled dialog changes nothing.
                                        showManufacturerNameDialog();
                                        mAdapter.reloadData();
                                    }
                                    else {
                                        // names was filled in the same order as manufacturers, so
                                        // which is a direct index into the query result.
                                        mManufacturerM = manufacturers.get(which);
                                        mManufacturer = mManufacturerM.getName();
                                        mAdapter.reloadData();
                                        mChangeManufacture = true;
                                    }
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else if (pos.row == 1) {
                    if (!mIsEditing) return;

                    AgentDao dao = S.daoSession.getAgentDao();
                    List<Agent> agents = dao.queryBuilder().list();
                    int count = 1;
                    count += agents.size();
                    final String[] names = new String[count];
                    for (int idx = 0; idx < agents.size(); ++idx) {
                        Agent agent = agents.get(idx);
                        names[idx] = agent.getName();
                    }

                    names[count - 1] = _activity.getString(R.string.label_enter_name);

                    title = _activity.getString(R.string.label_choose_an_agent);

                    AlertDialog.Builder builder = new AlertDialog.Builder(TrialInfoActivity.this);
                    builder.setTitle(title)
                            .setItems(names, new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    if (which == (names.length - 1)) {
                                        // As with manufacturers, the name dialog completes later
                                        // and its completion sets mAgent, mUser and mChangeAgent.
                                        showAgentNameDialog();
                                        mAdapter.reloadData();
                                    }
                                    else {
                                        mAgent = agents.get(which);
                                        mUser = mAgent.getName();
                                        mAdapter.reloadData();
                                        mChangeAgent = true;
                                    }
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else if (pos.row == 2) {
                    // The note row works in both modes. readonly and the request code tell apart
                    // viewing from editing, and only an edit result is read back.
                    Intent intent = new Intent(TrialInfoActivity.this, NoteEntryActivity.class);
                    intent.putExtra("readonly", !mIsEditing);
                    intent.putExtra("notes", mNote);
                    intent.putExtra("temperature", mTemperature);
                    intent.putExtra("humidity", mHumidity);
                    intent.putExtra("distance", mDistance);
                    intent.putExtra("lamp_warming_time", mLampWarmingTime);
                    intent.putExtra("with_background_light", mWithBackgroundLight);

                    if (mIsEditing) {
                        startActivityForResult(intent, REQ_EDIT_NOTE);
                    } else {
                        startActivityForResult(intent, REQ_READ_NOTE);
                    }

                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
                }
                // Handle GPS position.
                else if (pos.row == 3) {
                    // The map opens only when a latitude was recorded. The page path comes from
                    // the "mapGoogle" asset and is passed under "url".
                    if (mLatitude != null && mLatitude.length() > 0) {
                        Intent intent = new Intent(TrialInfoActivity.this, MapActivity.class);
                        intent.putExtra("latitude", mLatitude);
                        intent.putExtra("longitude", mLongitude);
                        intent.putExtra("url", Util.getAssetFilePathNoLocale(TrialInfoActivity.this, "mapGoogle"));
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
                    }
                }
            }
        }
    };

    /**
     * Two sections. Section 0 has product name, filename and time; section 1 has manufacturer,
     * agent, note and GPS. The row order here must match the click listener's section and row
     * checks.
     */
    private class DataSource extends BaseTableViewDataSource {
        @Override
        public int numberOfSections(TableViewAdapter adapter) {
            return 2;
        }

        @Override
        public int numberOfRowsInSection(TableViewAdapter adapter, int sectionIndex) {
            if (sectionIndex == 0) {
                return 3;
            } else if (sectionIndex == 1) {
                return 4;
            } else {
                // Never reached while numberOfSections returns 2.
                return 1;
            }
        }

        @Override
        public View viewForCellAt(TableViewAdapter adapter, TableViewCellPosition pos, boolean isFirstRowInSection, boolean isLastRowInSection) {
            View cell = adapter.standardCellViewForPosition(pos);
            TextView titleTextView = (TextView) cell.findViewById(R.id.cell_title_textview);
            TextView detailTextView = (TextView) cell.findViewById(R.id.cell_detail_textview);

            if (mIsEditing) {
                // The time cell (0, 2) and the GPS cell (1, 3) have no edit dialog, so they keep
                // their normal styling in edit mode.
                if (!((pos.section == 0) && (pos.row == 2)) && !((pos.section == 1) && (pos.row == 3))) {
                    detailTextView.setBackgroundColor(Color.WHITE);
                    detailTextView.setTextColor(Color.BLACK);
                }
            }

            if (pos.section == 0) {
                if (pos.row == 0) {
                    titleTextView.setText(R.string.label_product_name);
                    detailTextView.setText(mProductName);
                } else if (pos.row == 1) {
                    titleTextView.setText(R.string.label_filename);
                    detailTextView.setText(mFilename);
                } else if (pos.row == 2) {
                    titleTextView.setText(R.string.label_time);
                    detailTextView.setText(mTime);
                }
            } else if (pos.section == 1) {
                if (pos.row == 0) {
                    titleTextView.setText(R.string.label_manufacturer);
                    if (mManufacturer.equals("")) {
                        mManufacturer = "";
                    }

                    // After a change, the entity's name is shown; the string field also holds that
                    // name, since both are set together.
                    if (mChangeManufacture && mManufacturerM != null) {
                        detailTextView.setText(mManufacturerM.getName());
                    } else {
                        detailTextView.setText(mManufacturer);
                    }
                } else if (pos.row == 1) {
                    titleTextView.setText(R.string.label_agent);

                    if (mUser.equals("")) {
                        mUser = "";
                    }

                    if (mChangeAgent && mAgent != null) {
                        detailTextView.setText(mAgent.getName());
                    } else {
                        detailTextView.setText(mUser);
                    }

                } else if (pos.row == 2) {
                    titleTextView.setText(R.string.label_note);
                    // Combine the original note and the other conditions.
                    if (mNote != null) {
                        // The note cell shows the note combined with the condition values and the
                        // background-light flag. Nothing is shown while mNote is null.
                        String combinedNote = Util.combineNotes(TrialInfoActivity.this, mNote, mTemperature, mHumidity, mDistance, mLampWarmingTime, mWithBackgroundLight);
                        // The cut applies at 20 characters or more. A 25-character text shows its
                        // first 20 characters plus "...", and so does a text of exactly 20.
                        if (combinedNote.length() >= 20) {
                            String shortNote = combinedNote.substring(0, 20);
                            shortNote += "...";
                            detailTextView.setText(shortNote);
                        }
                        else {
                            detailTextView.setText(combinedNote);
                        }
                    }
                } else if (pos.row == 3) {
                    titleTextView.setText(R.string.label_gps);

                    if (mLatitude != null && mLatitude.length() > 0) {

                        String coordinates = String.format(TrialInfoActivity.this.getString(R.string.fmt_latitude_longitude), mLatitude, mLongitude);
                        detailTextView.setText(coordinates);
                    }
                }
            }

            // Limits the detail text to half the list width. Before the list is laid out, getWidth
            // returns 0.
            detailTextView.setWidth(mListView.getWidth() / 2);
            return cell;
        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest whole pixel. At density 1.5, 3 dp gives 4.5 +
     * 0.5 = 5.0, which becomes 5 pixels.
     */
    public static int pixelsFromDp(int dp) {
        DisplayMetrics displayMetrics = SpectrumGeniusApplication.getAppContext().getResources().getDisplayMetrics();
        int pixels = (int) ((dp * displayMetrics.density) + 0.5f);
        return pixels;
    }

    /**
     * Returns false if the name contains any character from the set below, so "a:b" is rejected.
     * An empty name has no characters to test and passes.
     */
    private boolean checkCharacter(String filename) {
        boolean legal = true;

        char[] set = {'\\', '/', ':', '*', '?', '"', '<', '>', '|', '[', ']', '{', '}'};
        for (char s : filename.toCharArray()) {
            for (int i = 0; i < set.length; i++) {
                if (s == set[i]) {
                    legal = false;
                }
            }
        }

        return legal;
    }
}
