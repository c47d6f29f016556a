/*
 * Source-retained annotation grouping the integer type codes that tag dating list entries.
 */
package com.pelvonor.chat.modules.index.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DatingItemType {
    int TYPE_BANNER = 1;
    int TYPE_USER = 2;
    int TYPE_DATING_INFO = 3;
}
