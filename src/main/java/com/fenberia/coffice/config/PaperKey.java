/*
 * Typed getters and setters over one Paper book, each pairing a fixed key with a default for when
 * nothing is stored. First-launch flags default to true, protocol agreement to false, the ad
 * display time to the current time, and the ad ids to null. Every call goes through the private
 * read, write and delete helpers, so changing the backing book affects all keys.
 */
package com.fenberia.coffice.config;

import io.paperdb.Book;
import io.paperdb.Paper;

/**
 * Description: Paper键值集合类
 */
public class PaperKey {
    /**
     * Obtained once when the class is initialized, so Paper.init, run from the application's
     * onCreate, needs to have run before PaperKey is first used.
     */
    private static Book book = Paper.book();

    /**
     * 协议同意状态
     */
    private static final String KEY_AGREE_PROTOCOL = "isAgreeProtocol";

    /**
     * 加载页面是否是第一次进入App,用于控制是否跳转到引导页
     */
    private static final String KEY_FIRST_LOAD_APP = "isFirstLoadApp";

    /**
     * 加载页面是否是第一次进入App
     * @return true 如果新安装了App则返回该值,表示是第一次启动
     */
    public static Boolean isFirstLoadApp() {
        Boolean data = read(KEY_FIRST_LOAD_APP);
        // A missing key means the flag was never written, as after a fresh install, so it counts
        // as a first launch.
        return data == null ? true : data;
    }

    /**
     * 设置是否是App第一次加载
     */
    public static void setFirstLoadApp(Boolean isFirstLoadApp) {
        write(KEY_FIRST_LOAD_APP, isFirstLoadApp);
    }

    static void deleteFirstLoadApp() {
        delete(KEY_FIRST_LOAD_APP);
    }

    /**
     * 是否第一次展示广告页
     */
    private static final String KEY_FIRST_LOAD_ADV = "isFirstLoadAdv";
    /**
     * 获取是否第一次展示广告页
     */
    public static Boolean isFirstLoadAdv() {
        Boolean data = read(KEY_FIRST_LOAD_ADV);
        return data == null ? true : data;
    }

    /**
     * 设置是否是第一次广告页
     */
    public static void setFirstLoadAdv(Boolean isFirstLoadAdv) {
        write(KEY_FIRST_LOAD_ADV, isFirstLoadAdv);
    }

    static void deleteFirstLoadAdv() {
        delete(KEY_FIRST_LOAD_ADV);
    }

    /**
     * 启动页广告展示时间
     */
    private static final String KEY_ADV_SHOW_TIME_MILL = "advShowTimeMill";
    public static Long getAdvShowTimeMill() {
        Long data = read(KEY_ADV_SHOW_TIME_MILL);
        // With nothing stored, the current time is returned, so a caller comparing against it sees
        // an elapsed time of about zero.
        return data == null ? System.currentTimeMillis() : data;
    }

    public static void setAdvShowTimeMill(Long time) {
        write(KEY_ADV_SHOW_TIME_MILL, time);
    }

    static void deleteAdvShowTimeMill() {
        delete(KEY_ADV_SHOW_TIME_MILL);
    }

    /**
     * 广告id
     */
    private static final String KEY_ADV_ID = "advId";
    public static String getAdvId() {
        return read(KEY_ADV_ID);
    }

    public static void setAdvId(String advId) {
        write(KEY_ADV_ID, advId);
    }

    static void deleteAdvId() {
        delete(KEY_ADV_ID);
    }

    /**
     * 广告项目id
     */
    private static final String KEY_ADV_PROJECT_ID = "advProjectId";
    public static String getAdvProjectId() {
        return read(KEY_ADV_PROJECT_ID);
    }

    public static void setAdvProjectId(String advProjectId) {
        write(KEY_ADV_PROJECT_ID, advProjectId);
    }

    public static void deleteAdvProjectId() {
        delete(KEY_ADV_PROJECT_ID);
    }

    /**
     * 协议同意状态
     *
     * @return 协议状态：true表示用户同意了协议，否则用户没同意协议
     */
    public static Boolean isAgreeProtocol() {
        Boolean data = read(KEY_AGREE_PROTOCOL);
        // Null as well as false counts as not agreed, so the protocol must have been explicitly
        // set to true.
        return data != null && data;
    }

    public static void setAgreeProtocol(Boolean state) {
        write(KEY_AGREE_PROTOCOL, state);
    }

    /**
     * 读取数据
     *
     * @param key 键值
     * @param <T> 读取数据
     */
    private static <T> T read(String key) {
        // The cast to T is unchecked: reading a key into a type other than the one written fails
        // with a ClassCastException at the caller.
        return book.read(key);
    }

    /**
     * 存储数据
     *
     * @param key   键值
     * @param value 存数的数据
     * @param <T>   存储的类型，无要求，具体参考{@link Paper}
     */
    private static <T> void write(String key, T value) {
        book.write(key, value);
    }

    /**
     * 删除数据
     *
     * @param key 键值
     */
    private static void delete(String key) {
        book.delete(key);
    }

}
