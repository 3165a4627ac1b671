/*
 * Lazily creates one process-wide access point to the "yota.db" greenDAO database and exposes
 * PushActive and Person operations on it. The private constructor opens a writable database
 * through the development open helper, starts a single session and caches its two DAOs, which
 * every method then uses.
 */
package com.mellarel.dao;

import com.mellarel.YotaApplication;
import com.mellarel.net.parser.PersionInfoParser;

import java.util.List;

public class PushDB {
    private static PushDB db = null;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    private PushActiveDao pushActiveDao;
    private PersonDao personDao;

    private PushDB() {

        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(YotaApplication.getContext(),
                "yota.db", null);

        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();

        pushActiveDao = daoSession.getPushActiveDao();
        personDao = daoSession.getPersonDao();

    }

    /**
     * The null check runs while holding the class lock, so concurrent first calls build only one
     * instance; later calls return the cached object.
     */
    public static PushDB getInstance() {
        synchronized (PushDB.class) {
            if (db == null) {
                synchronized (PushDB.class) {
                    db = new PushDB();
                }
            }
        }
        return db;
    }

    public List<PushActive> getAllActive(){
        return pushActiveDao.queryBuilder().list();
    }
    public void saveActive(PushActive active){
        pushActiveDao.insert(active);
    }

    public PushActiveDao getPushActiveDao() {
        return pushActiveDao;
    }

    /**
     * Deletes every stored active whose Active_id equals the argument, one row at a time; an id
     * with no match deletes nothing.
     */
    public void removeActive(String active_id){
        List<PushActive> list=pushActiveDao.queryBuilder().where(PushActiveDao.Properties.Active_id.eq(active_id)).list();
        for (PushActive active:list){
            pushActiveDao.delete(active);
        }
    }

    public void removeAllActive(){
        pushActiveDao.deleteAll();
    }

    public PersonDao getPersonDao() {
        return personDao;
    }

    /**
     * Upserts by username: with no stored match a new Person is inserted, otherwise the first
     * match takes the uid, username, nickname and avatar from info and is updated; a null info
     * does nothing.
     */
    public void savePerson(PersionInfoParser.PersonInfo info){
        if(info != null){
        List<Person> list=personDao.queryBuilder().where(PersonDao.Properties.Username.eq(info.username)).list();
            if(list != null && list.size() == 0){
                Person person = new Person();
                person.setUid(info.uid);
                person.setUsername(info.username);
                person.setNickname(info.nickname);
                person.setAvatar(info.avatar);
                personDao.insert(person);
            }else{
                Person oldPeson = list.get(0);
                oldPeson.setUid(info.uid);
                oldPeson.setUsername(info.username);
                oldPeson.setNickname(info.nickname);
                oldPeson.setAvatar(info.avatar);
                personDao.update(oldPeson);
            }
        }
    }

}
