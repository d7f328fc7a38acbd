package cc.calraria.asensetek.SpectrumGenius;

import de.greenrobot.dao.DaoException;

/**
 * A database entity for table "RADAR_POINT": one colour rendering index of a measurement, e.g.
 * order 0, title "R1", value 0.85 (stored as a fraction of 100).
 */
public class RadarPoint {

    private Long id;
    private Integer order;
    private String title;
    private Float value;
    private Long measurementId;

    /** Used for active entity operations. */
    private transient RadarPointDao myDao;

    public RadarPoint(Long id, Integer order, String title, Float value, Long measurementId) {
        this.id = id;
        this.order = order;
        this.title = title;
        this.value = value;
        this.measurementId = measurementId;
    }

    /**
     * Copies the column values, including id and measurementId, but not the DAO session.
     */
    public RadarPoint(final RadarPoint clonedRadarPoint) {
        this.id = clonedRadarPoint.getId();
        this.order = clonedRadarPoint.getOrder();
        this.title = clonedRadarPoint.getTitle();
        this.value = clonedRadarPoint.getValue();
        this.measurementId = clonedRadarPoint.getMeasurementId();
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        myDao = daoSession != null ? daoSession.getRadarPointDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public Long getMeasurementId() {
        return measurementId;
    }

    public void setMeasurementId(Long measurementId) {
        this.measurementId = measurementId;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

}
