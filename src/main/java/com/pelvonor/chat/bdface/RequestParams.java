/*
 * Supplies one request's payload as string fields, file fields and a JSON body.
 */
package com.pelvonor.chat.bdface;

import java.io.File;
import java.util.Map;

public interface RequestParams {
    public Map<String, String> getStringParams();

    public Map<String, File> getFileParams();


    public String getJsonParams();

}
