/*
 * Holds one DAO per entity, each built on its own copy of the master's configuration, and groups
 * them as a greenDAO session. The constructor clones every DaoConfig from the map DaoMaster
 * builds, gives each clone an identity scope of the requested type, creates the DAO on it and
 * registers the DAO under its entity class, so the base session's generic entity calls can find
 * it. Because the configs are copies, each session keeps its own entity caches, which clear()
 * empties without touching the database.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {


    /**
     * Per-session config copies; their identity scopes are the caches that clear() empties.
     */
    private final DaoConfig agentDaoConfig;

    private final DaoConfig filterDaoConfig;

    private final DaoConfig manufacturerDaoConfig;

    private final DaoConfig measurementDaoConfig;

    private final DaoConfig parameterDaoConfig;

    private final DaoConfig productDaoConfig;

    private final DaoConfig radarPointDaoConfig;

    private final DaoConfig spectrumPointDaoConfig;

    private final DaoConfig trialDaoConfig;

    /**
     * Each DAO works with this session and with its own config above.
     */
    private final AgentDao agentDao;

    private final FilterDao filterDao;

    private final ManufacturerDao manufacturerDao;

    private final MeasurementDao measurementDao;

    private final ParameterDao parameterDao;

    private final ProductDao productDao;

    private final RadarPointDao radarPointDao;

    private final SpectrumPointDao spectrumPointDao;

    private final TrialDao trialDao;

    /**
     * The map must hold a config for every class looked up here, as DaoMaster's constructor
     * registers them; a missing entry makes get return null and the clone call fail.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the scope set up next out of the master's map, so sessions made with
        // different IdentityScopeType values do not share caches.
        agentDaoConfig = daoConfigMap.get(AgentDao.class).clone();
        agentDaoConfig.initIdentityScope(type);

        filterDaoConfig = daoConfigMap.get(FilterDao.class).clone();
        filterDaoConfig.initIdentityScope(type);

        manufacturerDaoConfig = daoConfigMap.get(ManufacturerDao.class).clone();
        manufacturerDaoConfig.initIdentityScope(type);

        measurementDaoConfig = daoConfigMap.get(MeasurementDao.class).clone();
        measurementDaoConfig.initIdentityScope(type);

        parameterDaoConfig = daoConfigMap.get(ParameterDao.class).clone();
        parameterDaoConfig.initIdentityScope(type);

        productDaoConfig = daoConfigMap.get(ProductDao.class).clone();
        productDaoConfig.initIdentityScope(type);

        radarPointDaoConfig = daoConfigMap.get(RadarPointDao.class).clone();
        radarPointDaoConfig.initIdentityScope(type);

        spectrumPointDaoConfig = daoConfigMap.get(SpectrumPointDao.class).clone();
        spectrumPointDaoConfig.initIdentityScope(type);

        trialDaoConfig = daoConfigMap.get(TrialDao.class).clone();
        trialDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope, since each DAO is created on its
        // config.
        agentDao = new AgentDao(agentDaoConfig, this);
        filterDao = new FilterDao(filterDaoConfig, this);
        manufacturerDao = new ManufacturerDao(manufacturerDaoConfig, this);
        measurementDao = new MeasurementDao(measurementDaoConfig, this);
        parameterDao = new ParameterDao(parameterDaoConfig, this);
        productDao = new ProductDao(productDaoConfig, this);
        radarPointDao = new RadarPointDao(radarPointDaoConfig, this);
        spectrumPointDao = new SpectrumPointDao(spectrumPointDaoConfig, this);
        trialDao = new TrialDao(trialDaoConfig, this);

        // Maps each entity class to its DAO for the base session's insert, load, update and delete
        // by entity type.
        registerDao(Agent.class, agentDao);
        registerDao(Filter.class, filterDao);
        registerDao(Manufacturer.class, manufacturerDao);
        registerDao(Measurement.class, measurementDao);
        registerDao(Parameter.class, parameterDao);
        registerDao(Product.class, productDao);
        registerDao(RadarPoint.class, radarPointDao);
        registerDao(SpectrumPoint.class, spectrumPointDao);
        registerDao(Trial.class, trialDao);
    }
    
    /**
     * Empties only the in-memory entity caches; rows in the database stay, and later loads read
     * them afresh.
     */
    public void clear() {
        agentDaoConfig.getIdentityScope().clear();
        filterDaoConfig.getIdentityScope().clear();
        manufacturerDaoConfig.getIdentityScope().clear();
        measurementDaoConfig.getIdentityScope().clear();
        parameterDaoConfig.getIdentityScope().clear();
        productDaoConfig.getIdentityScope().clear();
        radarPointDaoConfig.getIdentityScope().clear();
        spectrumPointDaoConfig.getIdentityScope().clear();
        trialDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the DAO instance made in the constructor, the same one for the life of
     * the session.
     */
    public AgentDao getAgentDao() {
        return agentDao;
    }

    public FilterDao getFilterDao() {
        return filterDao;
    }

    public ManufacturerDao getManufacturerDao() {
        return manufacturerDao;
    }

    public MeasurementDao getMeasurementDao() {
        return measurementDao;
    }

    public ParameterDao getParameterDao() {
        return parameterDao;
    }

    public ProductDao getProductDao() {
        return productDao;
    }

    public RadarPointDao getRadarPointDao() {
        return radarPointDao;
    }

    public SpectrumPointDao getSpectrumPointDao() {
        return spectrumPointDao;
    }

    public TrialDao getTrialDao() {
        return trialDao;
    }

}
