/*
 * Stores an uploaded file's name and local path in Realm, keyed by a long id. The public getters
 * and setters go through the realmGet$/realmSet$ accessor pair. A Realm-managed subclass can
 * override that pair to read and write the database, while a plain instance just uses its own
 * fields.
 */
package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_pelvonor_chat_db_models_UploadFileRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class UploadFile extends RealmObject implements Serializable,
        com_pelvonor_chat_db_models_UploadFileRealmProxyInterface {

    private String file_name;//名字名字
    private String file_path;//文件路径


    /**
     * Realm primary key: each stored UploadFile needs a distinct id, because Realm rejects a plain
     * insert of a second object with an id that already exists.
     */
    @PrimaryKey
    private long id; //主键

    /**
     * The instanceof test is false for an object made with new UploadFile(), so only a
     * Realm-created proxy subclass gets its object context injected.
     */
    public UploadFile() {
        // Realm proxies need their object context attached on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reading through realmGet$ rather than the field is what lets a managed proxy return the
     * database value instead of the unused local field.
     */
    public long getId() {
        return realmGet$id();
    }

    public String getFile_name() {
        return realmGet$file_name();
    }

    public String getFile_path() {
        return realmGet$file_path();
    }

    public void setFile_path(String file_path) {
        realmSet$file_path(file_path);
    }

    public void setFile_name(String file_name) {
        realmSet$file_name(file_name);
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    @Override
    public String realmGet$file_name() {
        return file_name;
    }

    @Override
    public String realmGet$file_path() {
        return file_path;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$file_name(String file_name) {
        this.file_name = file_name;
    }

    @Override
    public void realmSet$file_path(String file_path) {
        this.file_path = file_path;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

}
