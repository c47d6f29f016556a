/*
 * Sets Realm up as a process-wide default. init must run first: it initializes the library and
 * installs the default configuration. getRealmInstance then opens the default Realm, and each
 * instance should be passed to close, which ignores null.
 */
package com.pelvonor.common.db;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

public class RealmManager {

    private static boolean isInited;

    public static void init(Context context,String file_name,String dir,RealmMigration migration){
        Realm.init(context);
        config(file_name,dir,migration);
        isInited = true;
    }

    protected static void config(String file_name,String dir,RealmMigration migration){
        RealmConfiguration config;
        try {
            // When the schema changes, Realm deletes the existing file and starts empty instead of
            // migrating. Errors while building the configuration are only printed.
            config = new RealmConfiguration.Builder()
                    .name(file_name)//名字
                    .schemaVersion(80021)//升级版本 (从第一个版本开始)(需要大于你写的版本)
                    .deleteRealmIfMigrationNeeded()
                    .build();
            Realm.setDefaultConfiguration(config);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static Realm getRealmInstance(){
        return Realm.getDefaultInstance();
    }

    public static void close(Realm realm){
        if (realm!=null) realm.close();
    }

    public static boolean isIsInited() {
        return isInited;
    }
}
