package cc.calraria.asensetek.SpectrumGenius;

import de.greenrobot.dao.DaoException;

/**
 * A database entity for table "PRODUCT": the measured product's name and its manufacturer, which
 * resolves lazily through the attached DaoSession.
 */
public class Product {

    private Long id;
    private String name;
    private Long manufacturerId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Manufacturer manufacturer;
    private Long manufacturer__resolvedKey;

    public Product() {
    }

    public Product(Long id) {
        this.id = id;
    }

    public Product(Long id, String name, Long manufacturerId) {
        this.id = id;
        this.name = name;
        this.manufacturerId = manufacturerId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getManufacturerId() {
        return manufacturerId;
    }

    public void setManufacturerId(Long manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    /**
     * To-one relationship, resolved on first access and again whenever manufacturerId has changed.
     * A null manufacturerId gives null.
     */
    public Manufacturer getManufacturer() {
        Long __key = this.manufacturerId;
        if (manufacturer__resolvedKey == null || !manufacturer__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ManufacturerDao targetDao = daoSession.getManufacturerDao();
            Manufacturer manufacturerNew = targetDao.load(__key);
            synchronized (this) {
                manufacturer = manufacturerNew;
                manufacturer__resolvedKey = __key;
            }
        }
        return manufacturer;
    }

    public void setManufacturer(Manufacturer manufacturer) {
        synchronized (this) {
            this.manufacturer = manufacturer;
            manufacturerId = manufacturer == null ? null : manufacturer.getId();
            manufacturer__resolvedKey = manufacturerId;
        }
    }

}
