/*
 * Builds one greenDAO session over a SQLite database with DAOs for PushActive and Person records.
 * The constructor copies each DAO's config from the shared map, gives the copy an identity scope
 * of the requested type, creates the DAO on this session and registers it by entity class; clear()
 * empties both identity caches.
 */
package com.mellarel.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session holding the DAOs for push actives and persons.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig pushActiveDaoConfig;
    private final DaoConfig personDaoConfig;

    private final PushActiveDao pushActiveDao;
    private final PersonDao personDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<
            Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope private to this session and leaves the config in the
        // shared map unchanged; a map lacking an entry for a DAO class makes get return null and
        // the clone call throw.
        pushActiveDaoConfig = daoConfigMap.get(PushActiveDao.class).clone();
        pushActiveDaoConfig.initIdentityScope(type);

        personDaoConfig = daoConfigMap.get(PersonDao.class).clone();
        personDaoConfig.initIdentityScope(type);

        pushActiveDao = new PushActiveDao(pushActiveDaoConfig, this);
        personDao = new PersonDao(personDaoConfig, this);

        registerDao(PushActive.class, pushActiveDao);
        registerDao(Person.class, personDao);
    }

    public void clear() {
        pushActiveDaoConfig.getIdentityScope().clear();
        personDaoConfig.getIdentityScope().clear();
    }

    public PushActiveDao getPushActiveDao() {
        return pushActiveDao;
    }

    public PersonDao getPersonDao() {
        return personDao;
    }

}
