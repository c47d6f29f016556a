// Stand-in for Umeng's com.umeng.analytics.MobclickAgent (usage analytics, sent to Umeng): it keeps the scenario
// type and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    private static EScenarioType scenarioType = EScenarioType.E_UM_NORMAL;

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }
}
