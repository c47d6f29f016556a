package com.pelvonor.chat.common.im.IInterface;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention drops this annotation after compilation. HTTP and PUSH remain plain int
 * constants.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface LKMessageFrom {
    int HTTP = 0;
    int PUSH = 1;
}
