/*
 * Groups nested serializable holder types under one name; only DatingBean holds state, two strings
 * set and read through plain accessors.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class DisplayConfig implements Serializable {
    public static class IndexBean implements Serializable {
        public static class DatingBean implements Serializable {
            /**
             * Both fields stay null until their setters run, and the getters return them
             * unchanged.
             */
            private String label;
            private String intro;

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getIntro() {
                return intro;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }
        }
    }
}
