/*
 * Wraps a list of CountryItem entries, each holding a code, name and flag string; the list is null
 * until set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class Country_list implements Serializable {
    private List<CountryItem> country_list;

    public List<CountryItem> getCountry_list() {
        return country_list;
    }

    public void setCountry_list(List<CountryItem> country_list) {
        this.country_list = country_list;
    }

    public static class CountryItem implements Serializable {
        private String code;
        private String name;
        /**
         * Public, unlike code and name, so it can be read or written directly as well as through
         * getFlag and setFlag; both paths touch the same field.
         */
        public String flag;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }
    }
}
