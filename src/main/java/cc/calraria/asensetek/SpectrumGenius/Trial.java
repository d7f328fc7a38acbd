package cc.calraria.asensetek.SpectrumGenius;

import android.content.Context;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;

import de.greenrobot.dao.DaoException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A database entity for table "TRIAL": one saved record (single, multiple or continuous) with its
 * product, agent and measurements, which resolve lazily through the attached DaoSession.
 *
 * Its files live in one folder per trial, /SpectrumGenius/metadata/FOLDER/ on external storage,
 * where FOLDER is Util.getFolderName(filename, type name, timestamp), e.g.
 * "lamp-single-20240501-093000". The folder holds the raw-data JSON file
 * (Util.getSaveFilename(..., ".txt", ...)), product.png, the chart images and the .ini/.ast that
 * ASTFileManager builds from it.
 */
public class Trial {

    /** The type names by type value: 0 single, 1 multiple, 2 continuous. */
    private static final String[] TYPE_NAMES = {"single", "multiple", "continuous"};

    private Long id;
    private Integer type;
    private String notes;
    private String selectedParams;
    private Integer activeEllipse;
    private Integer activeQuad;
    private Boolean hasSavedImages;
    private String imagePath;
    private Date timestamp;
    private String filename;
    /** -999 means not recorded, also for humidity, distance and lampWarmingTime. */
    private float temperature;
    private float humidity;
    private float distance;
    private float lampWarmingTime;
    private Boolean withBackgroundLight;
    private String latitude;
    private String longitude;
    private Long productId;
    private Long agentId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TrialDao myDao;

    private Product product;
    private Long product__resolvedKey;

    private Agent agent;
    private Long agent__resolvedKey;

    private List<Measurement> measurementList;

    public Trial(Long id) {
        this.id = id;
    }

    public Trial(Long id, Integer type, String notes, String selectedParams, Integer activeEllipse,
            Integer activeQuad, Boolean hasSavedImages, String imagePath, Date timestamp, String filename,
            float temperature, float humidity, float distance, float lampWarmingTime,
            Boolean withBackgroundLight, String latitude, String longitude, Long productId, Long agentId) {
        this.id = id;
        this.type = type;
        this.notes = notes;
        this.selectedParams = selectedParams;
        this.activeEllipse = activeEllipse;
        this.activeQuad = activeQuad;
        this.hasSavedImages = hasSavedImages;
        this.imagePath = imagePath;
        this.timestamp = timestamp;
        this.filename = filename;
        this.temperature = temperature;
        this.humidity = humidity;
        this.distance = distance;
        this.lampWarmingTime = lampWarmingTime;
        this.withBackgroundLight = withBackgroundLight;
        this.latitude = latitude;
        this.longitude = longitude;
        this.productId = productId;
        this.agentId = agentId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTrialDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getSelectedParams() {
        return selectedParams;
    }

    public void setSelectedParams(String selectedParams) {
        this.selectedParams = selectedParams;
    }

    public Integer getActiveEllipse() {
        return activeEllipse;
    }

    public void setActiveEllipse(Integer activeEllipse) {
        this.activeEllipse = activeEllipse;
    }

    public Integer getActiveQuad() {
        return activeQuad;
    }

    public void setActiveQuad(Integer activeQuad) {
        this.activeQuad = activeQuad;
    }

    public Boolean getHasSavedImages() {
        return hasSavedImages;
    }

    public void setHasSavedImages(Boolean hasSavedImages) {
        this.hasSavedImages = hasSavedImages;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getHumidity() {
        return humidity;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getLampWarmingTime() {
        return lampWarmingTime;
    }

    public void setLampWarmingTime(float lampWarmingTime) {
        this.lampWarmingTime = lampWarmingTime;
    }

    public Boolean getWithBackgroundLight() {
        return withBackgroundLight;
    }

    public void setWithBackgroundLight(Boolean withBackgroundLight) {
        this.withBackgroundLight = withBackgroundLight;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    /** To-one relationship, resolved on first access and again whenever productId has changed. */
    public Product getProduct() {
        Long __key = this.productId;
        if (product__resolvedKey == null || !product__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProductDao targetDao = daoSession.getProductDao();
            Product productNew = targetDao.load(__key);
            synchronized (this) {
                product = productNew;
                product__resolvedKey = __key;
            }
        }
        return product;
    }

    public void setProduct(Product product) {
        synchronized (this) {
            this.product = product;
            productId = product == null ? null : product.getId();
            product__resolvedKey = productId;
        }
    }

    /** To-one relationship, resolved on first access and again whenever agentId has changed. */
    public Agent getAgent() {
        Long __key = this.agentId;
        if (agent__resolvedKey == null || !agent__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AgentDao targetDao = daoSession.getAgentDao();
            Agent agentNew = targetDao.load(__key);
            synchronized (this) {
                agent = agentNew;
                agent__resolvedKey = __key;
            }
        }
        return agent;
    }

    public void setAgent(Agent agent) {
        synchronized (this) {
            this.agent = agent;
            agentId = agent == null ? null : agent.getId();
            agent__resolvedKey = agentId;
        }
    }

    /**
     * To-many relationship, resolved on first access. Changes to to-many relations are not
     * persisted, make changes to the target entity.
     */
    public List<Measurement> getMeasurementList() {
        if (measurementList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MeasurementDao targetDao = daoSession.getMeasurementDao();
            List<Measurement> measurementListNew = targetDao._queryTrial_MeasurementList(id);
            synchronized (this) {
                if (measurementList == null) {
                    measurementList = measurementListNew;
                }
            }
        }
        return measurementList;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** The measurements, for an intent extra. */
    public Parcelable[] getMeasurementsAsParcelableArray() {
        List<Measurement> measurements = getMeasurementList();
        return measurements.toArray(new Parcelable[measurements.size()]);
    }

    /** selectedParams split on ":", e.g. "CCT:CRI" gives [CCT, CRI]. */
    public ArrayList<String> getSelectedParamsAsArrayList() {
        return new ArrayList<>(Arrays.asList(selectedParams.split(":")));
    }

    /** "single", "multiple" or "continuous". */
    private String getTypeName() {
        return TYPE_NAMES[type];
    }

    /** The folder name, e.g. "lamp-single-20240501-093000", also the name of its .ini and .ast. */
    public String getUniqueFileName() {
        return Util.getFolderName(filename, getTypeName(), timestamp);
    }

    /** The trial folder, without a trailing "/". It moves when the filename changes. */
    public String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + C.RAWDATA_PATH + getUniqueFileName();
    }

    /** The trial folder with a trailing "/", as ASTFileManager needs it. */
    public String getStorageMetaPath() {
        return getStoragePath() + "/";
    }

    /** The raw-data JSON file in the trial folder. */
    public File getRawDataFile() {
        return new File(getStorageMetaPath() + Util.getSaveFilename(filename, getTypeName(), C.SAVEFILE_SUFFIX, timestamp));
    }

    public File getProductImageFile() {
        return new File(getStorageMetaPath() + "product.png");
    }

    /**
     * The raw-data file as it was named under oldFilename, inside the folder of the current
     * filename: where it lies once the folder has been renamed.
     */
    public File getRenameRawDataFileForWrite(String oldFilename) {
        return new File(getStorageMetaPath() + Util.getSaveFilename(oldFilename, getTypeName(), C.SAVEFILE_SUFFIX, timestamp));
    }

    /** The raw-data file under the current filename. */
    public File getNewRawDataFileForWrite() {
        return getRawDataFile();
    }

    /**
     * Writes the raw-data JSON file (the one ImportTrial reads and the .ast carries). meter may be
     * null; its name, battery and versions are then left empty.
     */
    public void writeToFile(Context context, SpectrumMeter meter, String agentName, String manufacturerName,
            String swVersion, String osVersion, boolean autoIntegrationTime) throws IOException, JSONException {
        String deviceName = "";
        int battery = 0;
        String hwVersion = "";
        String fwVersion = "";
        if (meter != null) {
            deviceName = meter.getName();
            battery = meter.getBatteryLevel();
            hwVersion = meter.getHWVersion();
            fwVersion = meter.getFWVersion();
        }
        writeRawData(deviceName, battery, hwVersion, fwVersion, agentName, manufacturerName, swVersion, osVersion,
                autoIntegrationTime);
    }

    private void writeRawData(String deviceName, int battery, String hwVersion, String fwVersion, String agentName,
            String manufacturerName, String swVersion, String osVersion, boolean autoIntegrationTime)
            throws IOException, JSONException {
        JSONObject json = new JSONObject();
        Product product = getProduct();
        json.put(C.JSON_PRODUCT_NAME, product == null ? "" : product.getName());
        json.put(C.JSON_FILENAME, filename);
        json.put(C.JSON_TIMESTAMP, timestamp.getTime() / 1000);
        json.put(C.JSON_MANUFACTURER, manufacturerName);
        json.put(C.JSON_AGENT, agentName);
        json.put(C.JSON_DEVICE_NAME, deviceName);
        json.put(C.JSON_TEMPERATURE, temperature);
        json.put(C.JSON_HUMIDITY, humidity);
        json.put(C.JSON_DISTANCE, distance);
        json.put(C.JSON_LAMPWARMING_TIME, lampWarmingTime);
        json.put(C.JSON_WITHBACKGROUNDLIGHT, withBackgroundLight);
        json.put(C.JSON_NOTES, notes);
        json.put(C.JSON_LATITUDE, latitude);
        json.put(C.JSON_LONGITUDE, longitude);
        json.put(C.JSON_SELECTED_PARAMS, selectedParams);
        json.put(C.JSON_ACTIVE_ELLIPSE, activeEllipse);
        json.put(C.JSON_ACTIVE_QUAD, activeQuad);
        json.put(C.JSON_HAS_SAVED_IMAGES, hasSavedImages);
        json.put(C.JSON_MEASUREMENT_TYPE, getTypeName());
        json.put(C.JSON_AUTOTIME, autoIntegrationTime);
        json.put(C.JSON_OS_VERSION, osVersion);
        json.put(C.JSON_SW_VERSION, swVersion);
        json.put(C.JSON_BATTERY, battery);
        json.put(C.JSON_HW_VERSION, hwVersion);
        json.put(C.JSON_FW_VERSION, fwVersion);
        JSONArray dataPoints = new JSONArray();
        for (Measurement measurement : getMeasurementList()) {
            dataPoints.put(measurement.getRawData(Measurement.GET_DATA_MODE.All));
        }
        json.put(C.JSON_DATA_POINTS, dataPoints);

        File rawDataFile = getRawDataFile();
        rawDataFile.getParentFile().mkdirs();
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(rawDataFile), "UTF-8");
        try {
            writer.write(json.toString());
        } finally {
            writer.close();
        }
    }

    /**
     * Before the folder is sent or archived: (re)writes the raw-data file when it is missing or not
     * in the current format (no measurement type or software version). The device name, battery and
     * meter versions of an old file are kept; deviceName is used when it has none.
     */
    public void upgradeOldFile(String swVersion, String osVersion, String deviceName) {
        File rawDataFile = getRawDataFile();
        JSONObject old = null;
        if (rawDataFile.exists()) {
            try {
                old = new JSONObject(readFile(rawDataFile));
                if (old.has(C.JSON_MEASUREMENT_TYPE) && old.has(C.JSON_SW_VERSION)) {
                    return;
                }
            } catch (Exception e) {
                Log.i("Trial", "upgradeOldFile read exception=" + e.getMessage());
            }
        }
        try {
            Agent agent = getAgent();
            Manufacturer manufacturer = getProduct() == null ? null : getProduct().getManufacturer();
            writeRawData(old == null ? deviceName : old.optString(C.JSON_DEVICE_NAME, deviceName),
                    old == null ? 0 : old.optInt(C.JSON_BATTERY),
                    old == null ? "" : old.optString(C.JSON_HW_VERSION),
                    old == null ? "" : old.optString(C.JSON_FW_VERSION),
                    agent == null ? "" : agent.getName(),
                    manufacturer == null ? "" : manufacturer.getName(),
                    swVersion, osVersion,
                    old == null || old.optBoolean(C.JSON_AUTOTIME, true));
        } catch (Exception e) {
            Log.i("Trial", "upgradeOldFile exception=" + e.getMessage());
        }
    }

    /**
     * Moves the raw-data file from the old flat layout (directly in /SpectrumGenius/metadata/)
     * into the trial's own folder.
     */
    public void upgradeFileStructure() {
        File rawDataFile = getRawDataFile();
        File oldRawDataFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + C.RAWDATA_PATH
                + rawDataFile.getName());
        if (oldRawDataFile.exists() && !rawDataFile.exists()) {
            rawDataFile.getParentFile().mkdirs();
            if (!oldRawDataFile.renameTo(rawDataFile)) {
                Log.i("Trial", "upgradeFileStructure failed to move " + oldRawDataFile);
            }
        }
    }

    public void copyfile(File srcFile, File dstFile) throws IOException {
        InputStream in = new FileInputStream(srcFile);
        try {
            OutputStream out = new FileOutputStream(dstFile);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Deletes the measurements with their points, the trial folder with its files, then this row.
     * The product, agent and manufacturer rows stay.
     */
    public void deleteCascade() {
        for (Measurement measurement : getMeasurementList()) {
            measurement.deleteCascade();
        }
        deleteRecursive(new File(getStoragePath()));
        delete();
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    private static String readFile(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }

}
