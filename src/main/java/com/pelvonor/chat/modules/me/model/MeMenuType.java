package com.pelvonor.chat.modules.me.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**自定义特殊的菜单类型 */
@Retention(RetentionPolicy.SOURCE)
public @interface MeMenuType {
    /**钻石余额*/
    int DIAMOND = 1000;
    /**能量豆*/
    int BEANS = 1001;
    /**任务接取*/
    int TASK = 1002;
    /**收益占比*/
    int PROPORTION = 1003;
    /**等级加成*/
    int LEVEL = 1004;
    /**反馈*/
    int FEEDBACK = 1005;
    /**设置*/
    int SETTINGS = 1006;
    /**DEBUG */
    int DEBUG = 1007;
    /**商城 */
    int MALL = 1008;
    /**邀请 */
    int INVITE = 1009;
    /**认证 */
    int AUTHENTICATION = 1010;

}
