/*
 * Nests data through public fields without accessors: first_pay_data holds an item and two picture
 * strings, and the item holds an int first and a list of entries, each with an intro and two
 * pictures.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class FirstPayDataModel implements Serializable {
    public FirstPayDataBean first_pay_data;

    public static class FirstPayDataBean implements Serializable {
        public ItemBean item;
        public String pay_button_pic;
        public String success_pic;

        public static class ItemBean implements Serializable {
            public int first;
            public List<ListBean> list;

            public static class ListBean implements Serializable {
                public String intro;
                public String click_pic;
                public String pic;
            }
        }
    }
}
