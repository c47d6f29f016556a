/*
 * Lazily created singleton, using a holder class, whose start and request methods have empty
 * bodies.
 */
package com.pelvonor.chat.modules.recdating;

public class RecommendDatingHelper {

    public static RecommendDatingHelper getInstance() {
        return DatingHolder.instance;
    }

    private static class DatingHolder {
        private static final RecommendDatingHelper instance = new RecommendDatingHelper();
    }

    public void start() {
    }

    private void request() {

    }

}
