/*
 * Integer video definition levels, ranging from -2 to 2; source retention drops the annotation
 * from class files.
 */
package com.pelvonor.chat.modules.room;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface VideoConfig {
    int DEFINITION_SMOOTH = 0;//流畅
    int DEFINITION_STANDER = 1;//标清
    int DEFINITION_HIGH = 2;//高清
    int DEFINITION_SMALLER = -2;//超流畅
    int DEFINITION_SMALL = -1;//普通流畅度
}
