package cc.calraria.asensetek.SpectrumGenius;

import de.greenrobot.dao.DaoException;

/**
 * A database entity for table "SPECTRUM_POINT": one sample of a measurement's spectrum, its value
 * (normalised to the peak, 0..1) at a wavelength in nm.
 */
public class SpectrumPoint {

    private Long id;
    private Float value;
    private Float wavelength;
    private Long measurementId;

    /** Used for active entity operations. */
    private transient SpectrumPointDao myDao;

    public SpectrumPoint(Long id, Float value, Float wavelength, Long measurementId) {
        this.id = id;
        this.value = value;
        this.wavelength = wavelength;
        this.measurementId = measurementId;
    }

    /**
     * Copies the column values, including id and measurementId, but not the DAO session.
     */
    public SpectrumPoint(final SpectrumPoint clonedSpectrumPoint) {
        this.id = clonedSpectrumPoint.getId();
        this.value = clonedSpectrumPoint.getValue();
        this.wavelength = clonedSpectrumPoint.getWavelength();
        this.measurementId = clonedSpectrumPoint.getMeasurementId();
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        myDao = daoSession != null ? daoSession.getSpectrumPointDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public Float getWavelength() {
        return wavelength;
    }

    public void setWavelength(Float wavelength) {
        this.wavelength = wavelength;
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
