package com.fenberia.coffice.net.api;

import com.fenberia.coffice.bean.AdvertisementBody;
import com.fenberia.coffice.bean.AdvertisementVo;
import com.fenberia.coffice.bean.DocumentDetailBody;
import com.fenberia.coffice.bean.DocumentDetailVo;
import com.fenberia.coffice.bean.ProjectVo;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 配置相关接口
 * */
public interface ConfigApi {

    /**
     * 获取广告
     */
    @POST("mine/advertisement")
    Observable<AdvertisementVo> advertisement(@Body AdvertisementBody body);

    /**
     * 文档详情
     */
    @POST("documents/id")
    Observable<DocumentDetailVo> getDocumentDetail(@Body DocumentDetailBody body);

    /**
     * 获取最后打开的项目
     */
    @POST("user/getLastProjectId")
    Observable<ProjectVo> getLastProjectId();
}
