/*
 * Holds one stored light measurement as a greenDAO entity: its scalar results, a link to a Trial,
 * and lists of radar and spectrum points. The Trial and the point lists load lazily through the
 * DaoSession attached by __setDaoSession, and those getters throw DaoException when no session is
 * attached. The point-list setters copy each point, tag it with this measurement's id and insert
 * it through the global S.daoSession, so the id must be set first. A Parcel carries only the id,
 * and the receiver reloads the row from the database. getValueForKey, getRawData and getTm30Data
 * turn the stored fields and spectrum into chart values, a JSON export and TM-30 results.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.os.Parcel;
import android.os.Parcelable;

import cc.calraria.asensetek.SpectrumGenius.charts.TM30Data;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Measurement implements Parcelable {

    private Long id;
    private Float cqs;
    private Float lux;
    private Float footCandle;
    private Float cri;
    private Float ppfd;
    private Float peakWavelength;
    private Float purity;
    private Float dominantWavelength;
    private Float tlciqa;
    private Float temperature;
    private Date timestamp;
    private Float x;
    private Float y;
    private Float u;
    private Float v;
    private Float spectrumPeak;
    private Integer rawPeak;
    private Integer integrationTime;
    private Integer subbackground;
    private Float re;
    private Float spratio;
    private Float duv;
    private Float gai;
    private Float enviorTemperature;
    private Float enviorHumidity;
    private Float flickerPerecnt;
    private Float flickerIndex;
    private Float flickerFrequency;
    /**
     * Foreign key of the owning Trial; getTrial compares it with trial__resolvedKey to decide
     * whether the cached trial is stale.
     */
    private Long trialId;
    private Trial trial;
    private List<RadarPoint> radarPointList;
    private List<SpectrumPoint> spectrumPointList;
    /**
     * Holds the last result of getTm30Data and is replaced each time that method computes one.
     */
    private TM30Data tm30Data;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient MeasurementDao myDao;

    /**
     * The trialId for which the trial field was loaded; a null or different value makes the next
     * getTrial query again.
     */
    private Long trial__resolvedKey;

    /**
     * Replaces the list with copies, leaving the passed points unchanged. Each copy gets a null id
     * so that insert assigns a new row, and takes this.id as its measurement id, so id must be set
     * beforehand. Each insert runs at once through the global session, not this entity's own
     * session.
     */
    public void setRadarPointList(final List<RadarPoint> radarPointList) {

        this.radarPointList = new ArrayList<>(radarPointList.size());
        for (RadarPoint radarPoint : radarPointList) {
            RadarPoint clonedRadarPoint = new RadarPoint(radarPoint);
            clonedRadarPoint.setId(null);
            clonedRadarPoint.setMeasurementId(id);
            S.daoSession.getRadarPointDao().insert(clonedRadarPoint);
            this.radarPointList.add(clonedRadarPoint);
        }

    }

    /**
     * Copies each point, attaches the copy to this measurement and stores it.
     *
     * @param spectrumPointList
     */
    public void setSpectrumPointList(final List<SpectrumPoint> spectrumPointList) {
        // The list is rebuilt rather than appended to, and id must already be set or the stored
        // points carry a null measurement id.
        this.spectrumPointList = new ArrayList<>(spectrumPointList.size());
        for (SpectrumPoint spectrumPoint : spectrumPointList) {
            SpectrumPoint clonedSpectrumPoint = new SpectrumPoint(spectrumPoint);
            clonedSpectrumPoint.setId(null);
            clonedSpectrumPoint.setMeasurementId(id);
            S.daoSession.getSpectrumPointDao().insert(clonedSpectrumPoint);
            this.spectrumPointList.add(clonedSpectrumPoint);
        }
    }

    /**
     * The parameter order differs from the field order, so callers must match it by position; for
     * example dominantWavelength is third and lux is fifth. The relations and the session are left
     * unset and load lazily later.
     */
    public Measurement(Long id, Float cqs, Float dominantWavelength, Float footCandle, Float lux, Float cri,
            Float peakWavelength, Float purity, Float temperature, Date timestamp, Float x, Float y, Float u, Float v,
            Float spectrumPeak, Integer integrationTime, Long trialId, Integer rawPeak, Integer subbackground, Float re,
            Float duv, Float spratio, Float ppfd, Float tlciqa, Float gai, Float enviorTemperature,
            Float enviorHumidity, Float flickerPerecnt, Float flickerIndex, Float flickerFrequency) {
        this.id = id;
        this.cqs = cqs;
        this.lux = lux;
        this.footCandle = footCandle;
        this.cri = cri;
        this.ppfd = ppfd;
        this.peakWavelength = peakWavelength;
        this.purity = purity;
        this.dominantWavelength = dominantWavelength;
        this.tlciqa = tlciqa;
        this.temperature = temperature;
        this.timestamp = timestamp;
        this.x = x;
        this.y = y;
        this.u = u;
        this.v = v;
        this.spectrumPeak = spectrumPeak;
        this.rawPeak = rawPeak;
        this.integrationTime = integrationTime;
        this.subbackground = subbackground;
        this.re = re;
        this.spratio = spratio;
        this.duv = duv;
        this.gai = gai;
        this.enviorTemperature = enviorTemperature;
        this.enviorHumidity = enviorHumidity;
        this.flickerPerecnt = flickerPerecnt;
        this.flickerIndex = flickerIndex;
        this.flickerFrequency = flickerFrequency;
        this.trialId = trialId;
    }

    public Measurement() {
    }

    /**
     * Copies the id, trialId and every scalar field, but not the point lists, the trial object or
     * the session. The copy is therefore detached, and its relation getters throw until a session
     * is attached.
     */
    public Measurement(final Measurement clonedMeasurement) {
        this.id = clonedMeasurement.getId();
        this.cqs = clonedMeasurement.getCqs();
        this.lux = clonedMeasurement.getLux();
        this.footCandle = clonedMeasurement.getFootCandle();
        this.cri = clonedMeasurement.getCri();
        this.ppfd = clonedMeasurement.getPPFD();
        this.peakWavelength = clonedMeasurement.getPeakWavelength();
        this.purity = clonedMeasurement.getPurity();
        this.dominantWavelength = clonedMeasurement.getDominantWavelength();
        this.tlciqa = clonedMeasurement.getTLCIQa();
        this.temperature = clonedMeasurement.getTemperature();
        this.timestamp = clonedMeasurement.getTimestamp();
        this.x = clonedMeasurement.getX();
        this.y = clonedMeasurement.getY();
        this.u = clonedMeasurement.getU();
        this.v = clonedMeasurement.getV();
        this.spectrumPeak = clonedMeasurement.getSpectrumPeak();
        this.integrationTime = clonedMeasurement.getIntegrationTime();
        this.trialId = clonedMeasurement.getTrialId();
        this.rawPeak = clonedMeasurement.getRawPeak();
        this.subbackground = clonedMeasurement.getSubBackground();
        this.re = clonedMeasurement.getRe();
        this.duv = clonedMeasurement.getDuv();
        this.spratio = clonedMeasurement.getSPratio();
        this.ppfd = clonedMeasurement.getPPFD();
        this.tlciqa = clonedMeasurement.getTLCIQa();
        this.gai = clonedMeasurement.getGAI();
        this.enviorTemperature = clonedMeasurement.getEnviorTemperature();
        this.enviorHumidity = clonedMeasurement.getEnviorHumidity();
        this.flickerPerecnt = clonedMeasurement.getFlickerPercent();
        this.flickerIndex = clonedMeasurement.getFlickerIndex();
        this.flickerFrequency = clonedMeasurement.getFlickerFrequency();
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Trial getTrial() {
        // Example: if trial was loaded for key 3 and trialId is later set to 5, the keys differ
        // and trial 5 is loaded. While both keys are null the query repeats on every call.
        Long __key = this.trialId;
        if (trial__resolvedKey == null || !trial__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TrialDao targetDao = daoSession.getTrialDao();
            Trial trialNew = targetDao.load(__key);
            // Updating inside the lock keeps trial and its resolved key consistent for other
            // threads.
            synchronized (this) {
                trial = trialNew;
                trial__resolvedKey = __key;
            }
        }
        return trial;
    }

    /**
     * getRawData checks only All, which adds dominant wavelength and purity; the two Essence modes
     * produce the same, smaller output.
     */
    public enum GET_DATA_MODE {
        All,
        Essence_Single_Result,
        Essence_Multiple_Result,
    }

    /**
     * Sets the resolved key together with trialId, so the next getTrial returns this object
     * without a query; passing null clears both.
     */
    public void setTrial(Trial trial) {
        synchronized (this) {
            this.trial = trial;
            trialId = trial == null ? null : trial.getId();
            trial__resolvedKey = trialId;
        }
    }

    public Measurement(Long id) {
        this.id = id;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<RadarPoint> getRadarPointList() {
        // The query runs outside the lock, so two threads may both query, but the re-check keeps
        // only the first result stored.
        if (radarPointList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RadarPointDao targetDao = daoSession.getRadarPointDao();
            List<RadarPoint> radarPointListNew = targetDao._queryMeasurement_RadarPointList(id);
            synchronized (this) {
                if (radarPointList == null) {
                    radarPointList = radarPointListNew;
                }
            }
        }
        return radarPointList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetRadarPointList() {
        radarPointList = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<SpectrumPoint> getSpectrumPointList() {
        if (spectrumPointList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SpectrumPointDao targetDao = daoSession.getSpectrumPointDao();
            List<SpectrumPoint> spectrumPointListNew = targetDao._queryMeasurement_SpectrumPointList(id);
            synchronized (this) {
                if (spectrumPointList == null) {
                    spectrumPointList = spectrumPointListNew;
                }
            }
        }
        return spectrumPointList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetSpectrumPointList() {
        spectrumPointList = null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Float getCqs() {
        return cqs;
    }

    public void setCqs(Float cqs) {
        this.cqs = cqs;
    }

    public Float getDominantWavelength() {
        return dominantWavelength;
    }

    public void setDominantWavelength(Float dominantWavelength) {
        this.dominantWavelength = dominantWavelength;
    }

    public Float getFootCandle() {
        return footCandle;
    }

    public void setFootCandle(Float footCandle) {
        this.footCandle = footCandle;
    }

    public Float getLux() {
        return lux;
    }

    public void setLux(Float lux) {
        this.lux = lux;
    }

    public Float getCri() {
        return cri;
    }

    public void setCri(Float cri) {
        this.cri = cri;
    }

    public Float getRe() {
        return re;
    }

    public void setRe(Float re) {
        this.re = re;
    }

    public Float getPeakWavelength() {
        return peakWavelength;
    }

    public void setPeakWavelength(Float peakWavelength) {
        this.peakWavelength = peakWavelength;
    }

    public Float getPurity() {
        return purity;
    }

    public void setPurity(Float purity) {
        this.purity = purity;
    }

    public Float getDuv() {
        return duv;
    }

    public void setDuv(Float duv) {
        this.duv = duv;
    }

    public Float getSPratio() {
        return spratio;
    }

    public void setSPratio(Float spratio) {
        this.spratio = spratio;
    }

    public Float getPPFD() {
        return ppfd;
    }

    public void setPPFD(Float ppfd) {
        this.ppfd = ppfd;
    }

    public Float getGAI() {
        return gai;
    }

    public void setGAI(Float gai) {
        this.gai = gai;
    }

    public Float getTLCIQa() {
        return tlciqa;
    }

    public void setTLCIQa(Float tlciqa) {
        this.tlciqa = tlciqa;
    }

    public Float getTemperature() {
        return temperature;
    }

    public void setTemperature(Float temperature) {
        this.temperature = temperature;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Float getX() {
        return x;
    }

    public void setX(Float x) {
        this.x = x;
    }

    public Float getY() {
        return y;
    }

    public void setY(Float y) {
        this.y = y;
    }

    public Float getU() {
        return u;
    }

    public void setU(Float u) {
        this.u = u;
    }

    public Float getV() {
        return v;
    }

    public void setV(Float v) {
        this.v = v;
    }

    public Float getSpectrumPeak() {
        return spectrumPeak;
    }

    public void setSpectrumPeak(Float spectrumPeak) {
        this.spectrumPeak = spectrumPeak;
    }

    public Integer getRawPeak() {
        return rawPeak;
    }

    public void setRawPeak(Integer rawPeak) {
        this.rawPeak = rawPeak;
    }

    public Integer getIntegrationTime() {
        return integrationTime;
    }

    public void setIntegrationTime(Integer integrationTime) {
        this.integrationTime = integrationTime;
    }

    public Integer getSubBackground() {
        return subbackground;
    }

    public void setSubBackground(Integer subbackground) {
        this.subbackground = subbackground;
    }

    public Float getEnviorTemperature() {
        return enviorTemperature;
    }

    public void setEnviorTemperature(Float enviorTemperature) {
        this.enviorTemperature = enviorTemperature;
    }

    public Float getEnviorHumidity() {
        return enviorHumidity;
    }

    public void setEnviorHumidity(Float enviorHumidity) {
        this.enviorHumidity = enviorHumidity;
    }

    public Float getFlickerPercent() {
        return flickerPerecnt;
    }

    public void setFlickerPerecnt(Float flickerPerecnt) {
        this.flickerPerecnt = flickerPerecnt;
    }

    public Float getFlickerIndex() {
        return flickerIndex;
    }

    public void setFlickerIndex(Float flickerIndex) {
        this.flickerIndex = flickerIndex;
    }

    public Float getFlickerFrequency() {
        return flickerFrequency;
    }

    public void setFlickerFrequency(Float flickerFrequency) {
        this.flickerFrequency = flickerFrequency;
    }

    public Long getTrialId() {
        return trialId;
    }

    public void setTrialId(Long trialId) {
        this.trialId = trialId;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Both references are cleared together when null is passed, which detaches the entity for
        // delete, update, refresh and the lazy getters.
        myDao = daoSession != null ? daoSession.getMeasurementDao() : null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context.
     */
    public void delete() {
        // Removes only this row; deleteCascade also removes the radar and spectrum points first.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the id crosses the Parcel; any field changes not yet saved with update() are not
        // carried over.
        parcel.writeLong(id);
    }

    public static final Creator<Measurement> CREATOR = new Creator<Measurement>() {
        @Override
        public Measurement createFromParcel(Parcel source) {
            // Rebuilds the entity by loading that id through the global session, so the result
            // reflects the stored row rather than the sender's object.
            return S.daoSession.getMeasurementDao().load(source.readLong());
        }

        @Override
        public Measurement[] newArray(int size) {
            return new Measurement[size];
        }
    };

    /**
     * Deletes the radar points, then the spectrum points, then this row. Each list getter is
     * called first so the field it fills is loaded before the loop reads that field directly.
     */
    public void deleteCascade() {

        this.getRadarPointList();
        for (RadarPoint radarPoint : radarPointList) {
            radarPoint.delete();
        }
        this.getSpectrumPointList();
        for (SpectrumPoint spectrumPoint : spectrumPointList) {
            spectrumPoint.delete();
        }
        this.delete();
    }

    /**
     * Keys are the display labels. An unknown key gives 0, and for the "TM-30-15 Rf" key a missing
     * TM-30 result also gives 0, as do flicker values not measured (stored as null).
     */
    public float getValueForKey(String selectedKey) {
        // Keys are compared with equals, so they are case-sensitive. Apart from the flicker and Rf
        // keys, each branch unboxes the stored value directly into the float result.
        if (selectedKey.equals("CCT")) {
            return this.getTemperature();
        } else if (selectedKey.equals("CQS")) {
            return this.getCqs();
        } else if (selectedKey.equals("λD")) {
            return this.getDominantWavelength();
        } else if (selectedKey.equals("Foot Candle")) {
            return this.getFootCandle();
        } else if (selectedKey.equals("Illuminance")) {
            return this.getLux();
        } else if (selectedKey.equals("λp")) {
            return this.getPeakWavelength();
        } else if (selectedKey.equals("Purity")) {
            return this.getPurity();
        } else if (selectedKey.equals("CIE1931x")) {
            return this.getX();
        } else if (selectedKey.equals("CIE1931y")) {
            return this.getY();
        } else if (selectedKey.equals("CIE1976u")) {
            return this.getU();
        } else if (selectedKey.equals("CIE1976v")) {
            return this.getV();
        } else if (selectedKey.equals("CRI")) {
            return this.getCri();
        } else if (selectedKey.equals("Re")) {
            return this.getRe();
        } else if (selectedKey.equals("Duv")) {
            return this.getDuv();
        } else if (selectedKey.equals("SPratio")) {
            return this.getSPratio();
        } else if (selectedKey.equals("PPFD")) {
            return this.getPPFD();
        } else if (selectedKey.equals("TLCIQa")) {
            return this.getTLCIQa();
        } else if (selectedKey.equals("GAI")) {
            return this.getGAI();
        } else if (selectedKey.equals("enviormentTemperature")) {
            return this.getEnviorTemperature();
        } else if (selectedKey.equals("enviormentHumidity")) {
            return this.getEnviorHumidity();
        } else if (selectedKey.equals("flickerIndex")) {
            return this.getFlickerIndex() == null ? 0 : this.getFlickerIndex();
        } else if (selectedKey.equals("flickerPercent")) {
            return this.getFlickerPercent() == null ? 0 : this.getFlickerPercent();
        } else if (selectedKey.equals("flickerFrequency")) {
            return this.getFlickerFrequency() == null ? 0 : this.getFlickerFrequency();
        } else if (selectedKey.equals("TM-30-15 Rf")) {
            // The TM-30 result is recomputed from the spectrum on every call, so this branch costs
            // far more than the others.
            TM30Data tm30Data = this.getTm30Data();
            if (tm30Data != null) {
                // The Rf value is the X coordinate of the Rfgs point; the Rg branch below returns
                // its Y coordinate.
                return ((float) tm30Data.getRfgs().getPointX());
            } else {
                return 0;
            }
        } else if (selectedKey.equals("TM-30-15 Rg")) {
            return ((float) this.getTm30Data().getRfgs().getPointY());
        }
        return 0;
    }

    /**
     * Builds the export JSON. The spectrum entries are keyed by whole wavelength, and the radar
     * entries start with a derived "Ra" average. The other fields are copied one by one, and the
     * mode decides whether dominant wavelength and purity are included.
     */
    public JSONObject getRawData(GET_DATA_MODE getDataMode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray spectrumPointJSONArray = new JSONArray();
        List<SpectrumPoint> spectrumPointList = this.getSpectrumPointList();
        for (SpectrumPoint spectrumPoint : spectrumPointList) {
            JSONObject spectrumPointJsonObject = new JSONObject();
            float temp = spectrumPoint.getWavelength();
            // Example: wavelength 380.7 with value -0.02 becomes {"380":0}, because the key is
            // truncated to an int and negative values are clamped to zero.
            if (spectrumPoint.getValue() < 0) {
                spectrumPointJsonObject.put("" + (int) temp, 0);
            } else {
                spectrumPointJsonObject.put("" + (int) temp, spectrumPoint.getValue());
            }
            spectrumPointJSONArray.put(spectrumPointJsonObject);
        }
        jsonObject.put("spectrumPoints", spectrumPointJSONArray);
        JSONArray radarPointJSONArray = new JSONArray();
        float Ra = 0.0f;
        List<RadarPoint> radarPointList = this.getRadarPointList();
        for (int i = 0; i < radarPointList.size(); i++) {
            Ra += radarPointList.get(i).getValue();
            // Index 7 is the eighth point, so Ra is the mean of the first eight values. With fewer
            // than eight points the sum is left undivided.
            if (i == 7) {
                Ra /= 8.0f;
                break;
            }
        }
        JSONObject radarJSONObject = new JSONObject();
        // Ra is placed first in the radar array, ahead of one {title: value} object per point.
        radarJSONObject.put("Ra", Ra);
        radarPointJSONArray.put(radarJSONObject);
        for (RadarPoint radarPoint : radarPointList) {
            JSONObject radarPointJsonObject = new JSONObject();
            radarPointJsonObject.put(radarPoint.getTitle(), radarPoint.getValue());
            radarPointJSONArray.put(radarPointJsonObject);
        }
        jsonObject.put("radarPoints", radarPointJSONArray);
        // Derived from Ra rather than the stored cri field; for example, eight values of 0.9 give
        // Ra 0.9 and cri 90.
        jsonObject.put("cri", Ra * 100.0f);
        JSONObject cie1931Point = new JSONObject();
        cie1931Point.put("x", this.getX());
        cie1931Point.put("y", this.getY());
        jsonObject.put("cie1931Point", cie1931Point);
        JSONObject cie1976Point = new JSONObject();
        cie1976Point.put("u", this.getU());
        cie1976Point.put("v", this.getV());
        jsonObject.put("cie1976Point", cie1976Point);
        JSONObject waveLengthInfo = new JSONObject();
        waveLengthInfo.put("peak", this.getPeakWavelength());
        if (getDataMode == GET_DATA_MODE.All) {
            waveLengthInfo.put("dominant", this.getDominantWavelength());
        }
        jsonObject.put("waveLengthInfo", waveLengthInfo);
        jsonObject.put("temperature", this.getTemperature());
        jsonObject.put("lux", this.getLux());
        jsonObject.put("footCandle", this.getFootCandle());
        if (getDataMode == GET_DATA_MODE.All) {
            jsonObject.put("purity", this.getPurity());
        }
        jsonObject.put("cqs", this.getCqs());
        jsonObject.put("spectrumPeak", this.getSpectrumPeak());
        jsonObject.put("integrationTime", this.getIntegrationTime());
        jsonObject.put("rawPeak", this.getRawPeak());
        jsonObject.put("subbackground", this.getSubBackground());

        jsonObject.put("re", this.getRe());
        jsonObject.put("duv", this.getDuv());
        // org.json rejects infinite numbers with a JSONException, so an infinite ratio is written
        // as 0 instead.
        if (this.getSPratio().equals(Float.NEGATIVE_INFINITY) || this.getSPratio().equals(Float.POSITIVE_INFINITY)) {
            jsonObject.put("spratio", 0);
        } else {
            jsonObject.put("spratio", this.getSPratio());
        }
        jsonObject.put("ppfd", this.getPPFD());
        jsonObject.put("tlciQa", this.getTLCIQa());
        jsonObject.put("gai", this.getGAI());
        // Converts milliseconds to whole epoch seconds by integer division; for example,
        // 1,700,000,000,999 ms becomes 1,700,000,000.
        jsonObject.put("timestamp", (this.getTimestamp().getTime() / 1000));
        jsonObject.put("enviorment_temperature", this.getEnviorTemperature());
        jsonObject.put("enviorment_humidity", this.getEnviorHumidity());
        jsonObject.put("flickerPercent", this.getFlickerPercent());
        jsonObject.put("flickerIndex", this.getFlickerIndex());
        jsonObject.put("flickerFrequency", this.getFlickerFrequency());
        return jsonObject;
    }

    /**
     * Matches on each point's order value, not its position in the list, and returns null when no
     * point has that order.
     */
    public RadarPoint getRadarPointAtIndex(int index) {
        List<RadarPoint> radarPointList = this.getRadarPointList();
        for (int i = 0; i < radarPointList.size(); i++) {
            RadarPoint radarPoint = radarPointList.get(i);
            if (radarPoint.getOrder() == index) {
                return radarPoint;
            }
        }
        return null;
    }

    /**
     * Copies the first 401 spectrum values in list order, so at least that many points are
     * expected. It passes them with the CCT to CalculateTM30 and caches the wrapped result in
     * tm30Data. If the list is null, the previously cached value, initially null, is returned
     * unchanged.
     */
    public TM30Data getTm30Data() {
        final int length = 401;
        double[] dataRadiation = new double[length];
        if (this.getSpectrumPointList() != null) {
            for (int i = 0; i < length; i++) {
                dataRadiation[i] = this.getSpectrumPointList().get(i).getValue();
            }
            double[] TM30temp = SpectrumDataProcessor.CalculateTM30(dataRadiation, dataRadiation.length, this.getTemperature());
            tm30Data = new TM30Data(TM30temp);
        }
        return tm30Data;
    }
}
