package com.dalvirix.publicModuels;

import android.app.Application;
import android.content.Context;

import com.dalvirix.Constants.Constants;
import com.dalvirix.DbService.DbService;
import com.dalvirix.models.NetworkClient;
import com.dalvirix.models.daoModels.DaoMaster;
import com.dalvirix.models.daoModels.DaoSession;
import com.dalvirix.models.daoModels.DeviceID;

import java.security.SecureRandom;
import java.util.List;

/**
 * Application class: keeps the process-wide DAO session and sets the app's own device ID.
 */
public class NikoApplication extends Application {

    private static DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // A new application always gets its own session; one kept from before is replaced.
        synchronized (NikoApplication.class) {
            daoSession = openSession(this);
        }
        initDeviceID();
    }

    /**
     * Returns the kept session, opening database Constants.DB_NAME with the context's
     * application context when there is none yet. The context may be null only once a session
     * exists, which onCreate ensures.
     */
    public static synchronized DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            Context appContext = context.getApplicationContext();
            daoSession = openSession(appContext != null ? appContext : context);
        }
        return daoSession;
    }

    private static DaoSession openSession(Context context) {
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, Constants.DB_NAME, null);
        DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
        return daoMaster.newSession();
    }

    /**
     * Uses the first stored DeviceID; when none is stored, saves a new one of three random bytes.
     */
    private void initDeviceID() {
        DbService dbService = DbService.getInstance(this);
        List<DeviceID> deviceIDs = dbService.loadAllDeviceID();
        DeviceID deviceID;
        if (deviceIDs != null && !deviceIDs.isEmpty()) {
            deviceID = deviceIDs.get(0);
        } else {
            SecureRandom random = new SecureRandom();
            deviceID = new DeviceID(null, random.nextInt(256), random.nextInt(256), random.nextInt(256));
            dbService.saveDeviceID(deviceID);
        }
        NetworkClient.getInstance().setDeviceID(deviceID);
    }

}
