package cc.calraria.asensetek.SpectrumGenius;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * A database entity for table "FILTER": a named data filter whose parameter ranges resolve lazily
 * through the attached DaoSession.
 */
public class Filter {

    private Long id;
    private String name;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<Parameter> parameterList;

    public Filter(Long id, String name) {
        this.id = id;
        this.name = name;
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

    /**
     * To-many relationship, resolved on first access. Changes to to-many relations are not
     * persisted, make changes to the target entity.
     */
    public List<Parameter> getParameterList() {
        if (parameterList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ParameterDao targetDao = daoSession.getParameterDao();
            List<Parameter> parameterListNew = targetDao._queryFilter_ParameterList(id);
            synchronized (this) {
                if (parameterList == null) {
                    parameterList = parameterListNew;
                }
            }
        }
        return parameterList;
    }

}
