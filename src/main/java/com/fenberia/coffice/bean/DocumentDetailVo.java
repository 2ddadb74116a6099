/*
 * Response holding a document's HTML content, which is read through a single getter.
 */
package com.fenberia.coffice.bean;

/**
 * 文档详情
 */
public class DocumentDetailVo {

    /**
     * 文档内容（HTML）
     */
    private String content;

    public String getContent() {
        return content;
    }
}
