/*
 * Builds one greenDAO session over a database for the DeviceID and Device DAOs. It clones each
 * DAO's shared config and gives each clone an identity scope of the given type. It then builds the
 * two DAOs on those clones and registers each under its entity class. Cloning keeps this session's
 * cached entities apart from other sessions built from the same map.
 */
package com.dalvirix.models.daoModels;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig deviceIDDaoConfig;
    private final DaoConfig deviceDaoConfig;

    private final DeviceIDDao deviceIDDao;
    private final DeviceDao deviceDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold both DAO classes, since a missing entry makes get return null and the
        // clone call throw.
        deviceIDDaoConfig = daoConfigMap.get(DeviceIDDao.class).clone();
        deviceIDDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        deviceIDDao = new DeviceIDDao(deviceIDDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);

        registerDao(DeviceID.class, deviceIDDao);
        registerDao(Device.class, deviceDao);
    }
    
    public void clear() {
        deviceIDDaoConfig.getIdentityScope().clear();
        deviceDaoConfig.getIdentityScope().clear();
    }

    public DeviceIDDao getDeviceIDDao() {
        return deviceIDDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

}
