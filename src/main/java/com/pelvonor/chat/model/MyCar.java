/*
 * Holds a list of LimoBean entries, each of which can be converted into a RoomDriveCar by copying
 * its display and animation fields. Entries compare and hash by id alone, so lookups in the list
 * or in hash-based collections match on id.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class MyCar {
    private List<LimoBean> limo;


    public List<LimoBean> getLimo() {
        return limo;
    }

    public void setLimo(List<LimoBean> limo) {
        this.limo = limo;
    }


    public static class LimoBean {
        private String id;
        private String name;
        private String image;
        private String animation_android;
        private String sound;
        /**
         * animation_android_time is a long while sound_time is a String; toRoomDriveCar passes
         * each one through with the same type.
         */
        private long animation_android_time;
        private String sound_time;

        private String end_at;
        private String is_default;

        /**
         * Builds a new RoomDriveCar on each call, copying id, name, image, animation_android,
         * sound, animation_android_time and sound_time. end_at and is_default are not copied, so
         * the result carries neither value.
         */
        public RoomDriveCar toRoomDriveCar() {
            RoomDriveCar roomDriveCar = new RoomDriveCar();
            roomDriveCar.setId(id);
            roomDriveCar.setName(name);
            roomDriveCar.setImage(image);
            roomDriveCar.setAnimation_android(animation_android);
            roomDriveCar.setSound(sound);
            roomDriveCar.setAnimation_android_time(animation_android_time);
            roomDriveCar.setSound_time(sound_time);
            return roomDriveCar;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getAnimation_android() {
            return animation_android;
        }

        public void setAnimation_android(String animation_android) {
            this.animation_android = animation_android;
        }

        public String getSound() {
            return sound;
        }

        public void setSound(String sound) {
            this.sound = sound;
        }

        public long getAnimation_android_time() {
            return animation_android_time;
        }

        public void setAnimation_android_time(long animation_android_time) {
            this.animation_android_time = animation_android_time;
        }

        public String getSound_time() {
            return sound_time;
        }

        public void setSound_time(String sound_time) {
            this.sound_time = sound_time;
        }

        public String getEnd_at() {
            return end_at;
        }

        public void setEnd_at(String end_at) {
            this.end_at = end_at;
        }

        public String getIs_default() {
            return is_default;
        }

        public void setIs_default(String is_default) {
            this.is_default = is_default;
        }

        /**
         * Compares by id only, reading the argument's id through getId. This entry's id must be
         * non-null, and a null id on the argument gives false. Two entries with id "7" but
         * different names are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof LimoBean) {
                LimoBean limoBean = (LimoBean) obj;
                return id.equals(limoBean.getId());
            }
            return false;
        }

        /**
         * Hashes id alone so it agrees with equals; a null id gives 0.
         */
        @Override
        public int hashCode() {
            return id == null ? 0 : id.hashCode();
        }
    }
}
