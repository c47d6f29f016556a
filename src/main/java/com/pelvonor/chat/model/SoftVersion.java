/*
 * Wraps one soft_version object whose nested SoftVersionBean carries two ints, number and
 * support_number, and three Strings, name, filename and intro.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class SoftVersion implements Serializable {
    private SoftVersionBean soft_version;

    public SoftVersionBean getSoft_version() {
        return soft_version;
    }

    public void setSoft_version(SoftVersionBean soft_version) {
        this.soft_version = soft_version;
    }

    public static class SoftVersionBean implements Serializable {
        /**
         * number and support_number are primitive ints defaulting to 0; this class never compares
         * them, so any check of one against another value lives with the caller.
         */
        private int number;
        private int support_number;
        private String name;
        /**
         * filename is stored as given, with no check that it is a name, a path or empty.
         */
        private String filename;
        private String intro;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getSupport_number() {
            return support_number;
        }

        public void setSupport_number(int support_number) {
            this.support_number = support_number;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }
    }
}
