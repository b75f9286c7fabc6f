/*
 * Holds the greenDAO session for the Template table. It builds a TemplateDao from a per-session
 * copy of its config and registers it, so the session can route Template entities to that DAO.
 */
package com.syrovio.guanggao.mygreendao;

import com.syrovio.guanggao.modle.Template;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig templateDaoConfig;

    private final TemplateDao templateDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloned so that the identity scope set next belongs to this session and not to the shared
        // config in the map.
        templateDaoConfig = daoConfigMap.get(TemplateDao.class).clone();
        templateDaoConfig.initIdentityScope(type);

        templateDao = new TemplateDao(templateDaoConfig, this);

        registerDao(Template.class, templateDao);
    }
    
    /**
     * Drops cached Template entities from the identity scope; rows in the database are untouched.
     */
    public void clear() {
        templateDaoConfig.clearIdentityScope();
    }

    public TemplateDao getTemplateDao() {
        return templateDao;
    }

}
