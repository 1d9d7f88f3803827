/*
 * Data of the case detail reply: the case title (subject) and its photos, each photo with its own
 * tags, filled by Gson through nested classes whose field names match the JSON keys. The nested
 * classes are static, so they can be created without a CaseDetailNewBean.
 */
package com.lorlaren.decoration.bean;

import java.util.List;

/**
 * A case with its photos (image_box); each photo carries its tags (pic_param_array).
 */
public class CaseDetailNewBean {
    private String subject;
    private List<ImageBoxBean> image_box;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public List<ImageBoxBean> getImage_box() {
        return image_box;
    }

    public void setImage_box(List<ImageBoxBean> image_box) {
        this.image_box = image_box;
    }

    /**
     * One photo of the case; its int fields read 0 when the reply leaves them out.
     */
    public static class ImageBoxBean {
        /**
         * An int, while favourite photo ids in UserFavoriteIds are strings, so a check against
         * them needs String.valueOf(photo_id).
         */
        private int photo_id;
        private String photo_url;
        private String photo_des;
        /**
         * Width and height as the server sends them; 0 when missing, so a ratio such as height /
         * width needs a zero check.
         */
        private int width;
        private int height;
        private List<PicParamArrayBean> pic_param_array;

        public int getPhoto_id() {
            return photo_id;
        }

        public void setPhoto_id(int photo_id) {
            this.photo_id = photo_id;
        }

        public String getPhoto_url() {
            return photo_url;
        }

        public void setPhoto_url(String photo_url) {
            this.photo_url = photo_url;
        }

        public String getPhoto_des() {
            return photo_des;
        }

        public void setPhoto_des(String photo_des) {
            this.photo_des = photo_des;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public List<PicParamArrayBean> getPic_param_array() {
            return pic_param_array;
        }

        public void setPic_param_array(List<PicParamArrayBean> pic_param_array) {
            this.pic_param_array = pic_param_array;
        }

        /**
         * One tag of a photo, with its id, name and condition_key as the server sends them.
         */
        public static class PicParamArrayBean {
            private int id;
            private String name;
            private String condition_key;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCondition_key() {
                return condition_key;
            }

            public void setCondition_key(String condition_key) {
                this.condition_key = condition_key;
            }
        }
    }
}
