/*
 * Describes a bag of items. BagItemList holds BagItem entries, each with a type, id, count and
 * price plus an Item that names a picture file and an effect and can list GiftBagItem contents.
 * Nested types are static, so each level can be built on its own, and all are Serializable, so the
 * tree can be serialized in one go. Counts and prices are strings; send_number is the only field
 * that holds numbers as numbers.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class BagItemList implements Serializable {
    /**
     * Public constant whose text matches the name of the list field below, so other code can use
     * it in place of repeating the literal.
     */
    public static final String REQUEST_CODE = "bag_item_list";

    /**
     * Null until set; a missing list and an empty bag are different states for a caller.
     */
    private List<BagItem> bag_item_list;

    public List<BagItem> getBag_item_list() {
        return bag_item_list;
    }

    public void setBag_item_list(List<BagItem> bag_item_list) {
        this.bag_item_list = bag_item_list;
    }

    public static class BagItem implements Serializable {
        private String type;
        private Item item;
        private String type_id;
        private String id;
        /**
         * Quantity kept as text; parse it before arithmetic and handle null.
         */
        private String number;
        /**
         * Price is also text, so a total such as number times price needs both parsed, e.g. "3"
         * and "20" give 60.
         */
        private String price;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Item getItem() {
            return item;
        }

        public void setItem(Item item) {
            this.item = item;
        }

        public String getType_id() {
            return type_id;
        }

        public void setType_id(String type_id) {
            this.type_id = type_id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public static class Item implements Serializable {
            private String effect;
            /**
             * Field named item inside class Item, typed as a list of GiftBagItem, unlike
             * BagItem.item, which is a single Item; null until set.
             */
            private List<GiftBagItem> item;
            private String name;
            /**
             * Held as text, not as a boolean or a count.
             */
            private String combo;
            /**
             * Boxed Integers, so elements may be null, and unboxing a null element into an int
             * throws NullPointerException.
             */
            private List<Integer> send_number;
            private String filename;

            public String getEffect() {
                return effect;
            }

            public void setEffect(String effect) {
                this.effect = effect;
            }

            public List<GiftBagItem> getItem() {
                return item;
            }

            public void setItem(List<GiftBagItem> item) {
                this.item = item;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCombo() {
                return combo;
            }

            public void setCombo(String combo) {
                this.combo = combo;
            }

            public List<Integer> getSend_number() {
                return send_number;
            }

            public void setSend_number(List<Integer> send_number) {
                this.send_number = send_number;
            }

            public String getFilename() {
                return filename;
            }

            public void setFilename(String filename) {
                this.filename = filename;
            }

            /**
             * One gift inside a gift pack: its name, picture file and how many.
             */
            public static class GiftBagItem implements Serializable {
                private String name;
                private String filename;
                /**
                 * Count as text, kept separately from the enclosing BagItem.number.
                 */
                private String number;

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

                public String getNumber() {
                    return number;
                }

                public void setNumber(String number) {
                    this.number = number;
                }
            }
        }
    }
}
