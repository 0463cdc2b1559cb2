/*
 * Single access point to the device-ID table, wrapping a DAO taken from the application's session.
 * The first getInstance call creates the instance and wires the session and DAO; later calls
 * return that same instance. Every other method forwards straight to the DAO.
 */
package com.dalvirix.DbService;

import android.content.Context;
import android.util.Log;

import com.dalvirix.models.daoModels.DaoSession;
import com.dalvirix.models.daoModels.DeviceID;
import com.dalvirix.models.daoModels.DeviceIDDao;
import com.dalvirix.publicModuels.NikoApplication;

import java.util.List;

public class DbService {

    private static final String TAG = DbService.class.getSimpleName();

    private static DbService instance = null;
    private DaoSession mDaoSession;
    private  DeviceIDDao deviceIDDao;
    /**
     * Application context, not an Activity, so the singleton does not keep a screen alive.
     */
    private static Context appContext;



    private DbService() {

    }


    /**
     * Only the first call uses the context argument; later calls ignore it and return the existing
     * instance.
     */
    public static DbService getInstance(Context context) {
        if (instance == null) {
            instance = new DbService();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }

            instance.mDaoSession = NikoApplication.getDaoSession(context);
            // Fetched once here, so the load, save and delete methods depend on this first call
            // having run.
            instance.deviceIDDao = instance.mDaoSession.getDeviceIDDao();
        }

        return instance;
    }


    public  DeviceID loadDeviceID(long id) {
        return deviceIDDao.load(id);
    }


    public  List<DeviceID> loadAllDeviceID() {
        return deviceIDDao.loadAll();
    }


    /**
     * The params fill the placeholders in strWhere, in order.
     */
    public  List<DeviceID> queryDeviceID(String strWhere, String... params) {
        return deviceIDDao.queryRaw(strWhere, params);
    }




    /**
     * Inserts a new row, or overwrites the row with the same key, and returns the row id.
     */
    public  long saveDeviceID(DeviceID deviceID) {
        return deviceIDDao.insertOrReplace(deviceID);
    }

    public  void saveDeviceIDLists(final List<DeviceID> list) {
        // A null or empty list returns early, so no transaction is opened.
        if( list==  null || list.isEmpty() ){
            return;
        }
        // All inserts run inside one session transaction instead of one per row.
        deviceIDDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for(int i=0; i<list.size(); i++){
                    DeviceID deviceID = list.get(i);
                    deviceIDDao.insertOrReplace(deviceID);
                }
            }
        });
    }


    public  void deleteAllDeviceID() {
        deviceIDDao.deleteAll();
    }



    public  void deleteDeviceID(long id) {

        deviceIDDao.deleteByKey(id);
        // The log line is written after the key delete returns, whether or not a row matched.
        Log.i(TAG, "delete");
    }


    public  void deleteDeviceID(DeviceID deviceID) {
        deviceIDDao.delete(deviceID);
    }



}
