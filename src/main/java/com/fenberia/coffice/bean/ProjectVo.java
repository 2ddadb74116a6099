/*
 * Response naming the id of the project last opened, which is read through one getter.
 */
package com.fenberia.coffice.bean;

/**
 * 最后打开的项目
 */
public class ProjectVo {

    private String projectId;

    public String getProjectId() {
        return projectId;
    }
}
