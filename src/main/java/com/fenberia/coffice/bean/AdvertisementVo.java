/*
 * Holds one advert as read from the API: its id, its display rule, its display time in seconds and
 * its list of images. All of these are exposed only through getters, with no setters.
 */
package com.fenberia.coffice.bean;

import java.util.List;

/**
 * 广告
 */
public class AdvertisementVo {

    private String advertisementId;
    /**
     * 展示规则，"10" 表示同一广告每天只展示一次
     */
    private String displayRule;
    /**
     * 展示时长（秒）
     */
    private String displayTime;
    /**
     * Each image gives its width and height as strings, so they must be parsed before any size
     * comparison.
     */
    private List<ImagesBean> images;

    public String getAdvertisementId() {
        return advertisementId;
    }

    public String getDisplayRule() {
        return displayRule;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public List<ImagesBean> getImages() {
        return images;
    }

    /**
     * 一张广告图片及其尺寸
     */
    public static class ImagesBean {
        private String url;
        private String width;
        private String height;

        public String getUrl() {
            return url;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }
    }
}
