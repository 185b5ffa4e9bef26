/*
 * Wraps a loopj RequestParams so callers can add strings, Gson-serialized objects and files; the
 * clients in this package read the wrapped object through getRequestParams.
 */
package com.bellatro.teamoa.net.request;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

@SuppressWarnings("WeakerAccess")
public class JTHttpRequestParams implements Cloneable {
    private RequestParams params = new RequestParams();
    private Gson gson;
    public static final String APPLICATION_JSON = "application/json";
    public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

    public void put(String key, String obj) {
        params.put(key, obj);
    }

    /**
     * 将对象转换为JSON格式的数据
     *
     * @param key  主键
     * @param json 泛型
     * @param <T>  泛型
     */
    public <T> void putJsonData(String key, T json) {
        // A null object is rejected before serialization; otherwise the value is sent as its JSON
        // text under key.
        if (json == null) {
            throw new NullPointerException("json is not null");
        }
        createGson();
        String result = gson.toJson(json);
        // 使用json方式上传
        params.put(key, result);
    }

    /**
     * Create Gson Object
     */
    private void createGson() {
        // Gson is created on first use and reused for later calls on this instance.
        if (gson == null) {
            // 本地以jsonbean的方式 来转换数据对象
            gson = new Gson();
        }
    }

    /**
     * 添加文件作为一个参数
     *
     * @param parameter 参数名
     * @param file      文件
     */
    public void put(String parameter, File file) {
        // Passes a null content type, leaving the choice to RequestParams.
        put(parameter, file, null);

    }

    /**
     * 添加一个文件作为参数
     *
     * @param parameter    参数名
     * @param file         文件
     * @param contentType 内容类型
     *
     */
    public void put(String parameter, File file, String contentType) {
        // The FileNotFoundException from RequestParams is rethrown as an unchecked
        // IllegalArgumentException, so callers need no try block.
        try {
            params.put(parameter, file, contentType);
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 移除多余的参数
     *
     * @param key 参数键
     */
    public void remove(String key) {
        params.remove(key);
    }

    /**
     * 是否包含一个参数
     *
     * @param key 参数键
     * @return
     */
    public boolean has(String key) {
        return params.has(key);
    }

    @Override
    public String toString() {
        return params.toString();
    }

    protected RequestParams getRequestParams() {
        return params;
    }


    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow: the copy shares this instance's RequestParams and Gson, so a
        // put on either shows in both.
        JTHttpRequestParams params = (JTHttpRequestParams) super.clone();
        return params;
    }
}
