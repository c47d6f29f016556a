// Stand-in for the accessor interface that Realm's annotation processor generates for
// com.pelvonor.chat.db.models.UploadFile (its realmGet$/realmSet$ accessors).
package io.realm;

public interface com_pelvonor_chat_db_models_UploadFileRealmProxyInterface {

    String realmGet$file_name();

    void realmSet$file_name(String value);

    String realmGet$file_path();

    void realmSet$file_path(String value);

    long realmGet$id();

    void realmSet$id(long value);
}
