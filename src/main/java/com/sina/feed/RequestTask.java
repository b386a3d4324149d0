/*
 * Performs one request off the calling thread: adds version, device id and app key parameters,
 * fetches the body through HttpRequest, strips a leading byte order mark, and hands the callback
 * either an ErrorBean or the object built by the parser that responseType selects. A top-level
 * error key, an IOException or a JSONException each produce an ErrorBean.
 */
package com.sina.feed;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.sina.util.SdkInfo;
import com.sina.util.SystemUtils;

/**
 * 数据异步请求类
 */
  class RequestTask implements Runnable {

    private final Context context;
    private final int mode;
    private final String url;//域名
    private final HashMap params;
    private final ResultCallback callback;
    private final int responseType;

    /**
     * _responseType picks the parser and _mode is the HTTP mode.
     */
    RequestTask(HashMap _params, Context _context, int _mode, String _url, ResultCallback _callback, int _responseType) {
        params=_params;
        context = _context;
        mode = _mode;
        url=_url;
        callback = _callback;
        responseType = _responseType;
    }
    @Override
    public void run() {
        HashMap requestParams = params;
        if (requestParams == null) {
            requestParams = new HashMap();
        }
        // When the caller passed a map, these keys are written into that same map, replacing any
        // values under ver, imei or appkey.
        requestParams.put("ver", SdkInfo.getVersion());

        requestParams.put("imei", SystemUtils.getDeviceId2(context));
        requestParams.put("appkey", SystemUtils.getTsKey(context));
        HttpRequest request = new HttpRequest(mode);
        String data = null;
        // Unchecked exceptions, such as NumberFormatException from AdParser, are not caught here,
        // so the thread ends without a callback.
        try {
            data = request.request(url,requestParams);
            if (data != null && data.startsWith("\uFEFF"))
                data = data.substring(1); // delete UTF-8 bom
            // The whole body must be a JSON object; anything else goes to the JSONException
            // handler.
            JSONObject json = new JSONObject(data);
            if (json.has("error")) {
                String errorMessage = json.optString("error");
                if (errorMessage == null)
                    errorMessage = "未知错误";
                if (callback != null) {
                    // The fixed label goes to error and the server's text to message, following
                    // the ErrorBean(err, msg) order.
                    callback.onResult(new ErrorBean("DataRequestTask.request", errorMessage));
                }
            } else {
                Object result;
                switch (responseType) {
                    // default sits above case 0 and falls into it, so an unknown responseType is
                    // parsed as an ad list.
                    default:
                    case 0://解析应用列表
                        result = new AdParser().parse(context, data);
                        break;
                    case 1://解析应用是否成功
                        result = new SuccessParser().parse(context, data);
                        break;
                    case 2://解析应用推广数据
                        result = new TuiConfigParser().parse(context, data);
                        break;
                    case 3://解析应用更新
                        result = new VersionParser().parse(context, data);
                        break;
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
               // For a non-200 status the exception has no message, so error is null.
               callback.onResult(new ErrorBean(e.getMessage(), "请求数据失败，初始化未完成"));
             }
        } catch (JSONException e) {
                if (callback != null) {
                    callback.onResult(new ErrorBean(e.getMessage(), "解析数据失败，初始化未完成"));
                }
                e.printStackTrace();
        }
    }
}
