/*
 * Request body that carries only the id of the document whose detail is requested.
 */
package com.fenberia.coffice.bean;

/**
 * 文档详情的请求体
 */
public class DocumentDetailBody {

    private String id;

    public DocumentDetailBody(String id) {
        this.id = id;
    }
}
