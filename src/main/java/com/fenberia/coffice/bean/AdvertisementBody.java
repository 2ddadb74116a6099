/*
 * Request body that carries only the id of the project whose adverts are fetched.
 */
package com.fenberia.coffice.bean;

/**
 * 获取广告的请求体
 */
public class AdvertisementBody {

    private String projectId;

    public AdvertisementBody(String projectId) {
        this.projectId = projectId;
    }
}
