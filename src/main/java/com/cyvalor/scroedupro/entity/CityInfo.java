/*
 * Describes one province and its list of per-city entries. Each entry carries a city name, a
 * regurl and ten string fields that come in base/_price pairs. Every value, prices included, is a
 * String, so amounts are kept as free text and are never parsed or summed here. Both classes are
 * plain holders: setters store a reference and getters return that same reference, with no copying
 * or defaulting.
 */
package com.cyvalor.scroedupro.entity;

import java.util.List;

public class CityInfo {

    private String province;
    /**
     * Has no initializer, so getList returns null until setList is called.
     */
    private List<ListBean> list;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Each base field is followed by a matching _price field, for example registery_fee and
     * registery_fee_price. The names are used exactly as the getters and setters spell them.
     */
    public static class ListBean {
        /**
         * city : 石家庄
         * registery_fee : 注册费2100元，其中含证件费300元。
         * registery_fee_price : 内资2100元，外资：京费1800元+180元+税
         * kh_teaching_material : 2016版初级4300元，升级版4600元。
         * kh_teaching_material_price : 外资：内资同等级*2.1+5230+180+税
         * wh_teaching_material : 2016版初级4900元，升级版5220元。
         * wh_teaching_material_price : 无
         * inside_post :
         * inside_post_price : 含：邮寄费、处理费、专寄费、增值税
         * outer_post :
         * outer_post_price :
         */

        private String city;
        /**
         * Not in the sample above, yet toString prints it second and it has its own
         * getRegurl/setRegurl pair.
         */
        private String regurl;
        private String registery_fee;
        private String registery_fee_price;
        private String kh_teaching_material;
        private String kh_teaching_material_price;
        private String wh_teaching_material;
        private String wh_teaching_material_price;
        private String inside_post;
        private String inside_post_price;
        private String outer_post;
        private String outer_post_price;

        /**
         * Prints all twelve fields in declaration order, each in single quotes, and an unset field
         * shows as 'null'. For example, a bean with only city set to X begins ListBean{city='X',
         * regurl='null', and continues with 'null' for every other field.
         */
        @Override
        public String toString() {
            return "ListBean{" +
                    "city='" + city + '\'' +
                    ", regurl='" + regurl + '\'' +
                    ", registery_fee='" + registery_fee + '\'' +
                    ", registery_fee_price='" + registery_fee_price + '\'' +
                    ", kh_teaching_material='" + kh_teaching_material + '\'' +
                    ", kh_teaching_material_price='" + kh_teaching_material_price + '\'' +
                    ", wh_teaching_material='" + wh_teaching_material + '\'' +
                    ", wh_teaching_material_price='" + wh_teaching_material_price + '\'' +
                    ", inside_post='" + inside_post + '\'' +
                    ", inside_post_price='" + inside_post_price + '\'' +
                    ", outer_post='" + outer_post + '\'' +
                    ", outer_post_price='" + outer_post_price + '\'' +
                    '}';
        }

        /**
         * The accessors below follow the base/_price pair order rather than declaration order, and
         * the city and regurl accessors come last.
         */
        public String getRegistery_fee() {
            return registery_fee;
        }

        public void setRegistery_fee(String registery_fee) {
            this.registery_fee = registery_fee;
        }

        public String getRegistery_fee_price() {
            return registery_fee_price;
        }

        public void setRegistery_fee_price(String registery_fee_price) {
            this.registery_fee_price = registery_fee_price;
        }

        public String getKh_teaching_material() {
            return kh_teaching_material;
        }

        public void setKh_teaching_material(String kh_teaching_material) {
            this.kh_teaching_material = kh_teaching_material;
        }

        public String getKh_teaching_material_price() {
            return kh_teaching_material_price;
        }

        public void setKh_teaching_material_price(String kh_teaching_material_price) {
            this.kh_teaching_material_price = kh_teaching_material_price;
        }

        public String getWh_teaching_material() {
            return wh_teaching_material;
        }

        public void setWh_teaching_material(String wh_teaching_material) {
            this.wh_teaching_material = wh_teaching_material;
        }

        public String getWh_teaching_material_price() {
            return wh_teaching_material_price;
        }

        public void setWh_teaching_material_price(String wh_teaching_material_price) {
            this.wh_teaching_material_price = wh_teaching_material_price;
        }

        public String getInside_post() {
            return inside_post;
        }

        public void setInside_post(String inside_post) {
            this.inside_post = inside_post;
        }

        public String getInside_post_price() {
            return inside_post_price;
        }

        public void setInside_post_price(String inside_post_price) {
            this.inside_post_price = inside_post_price;
        }

        public String getOuter_post() {
            return outer_post;
        }

        public void setOuter_post(String outer_post) {
            this.outer_post = outer_post;
        }

        public String getOuter_post_price() {
            return outer_post_price;
        }

        public void setOuter_post_price(String outer_post_price) {
            this.outer_post_price = outer_post_price;
        }

        /**
         * Like every getter here, returns null for a value that was never set.
         */
        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        /**
         * Returns whatever setRegurl stored, with no format check on the text.
         */
        public String getRegurl() {
            return regurl;
        }

        public void setRegurl(String regurl) {
            this.regurl = regurl;
        }
    }
}
