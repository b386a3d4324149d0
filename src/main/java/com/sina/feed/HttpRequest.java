/*
 * Sends one HTTP request with Apache HttpClient and returns the response body as a string. Mode 1
 * becomes a GET with parameters URL-encoded into the query string; every other mode becomes a POST
 * with a UTF-8 form body. Each call builds a new client with 30-second connect and read timeouts,
 * keeps it and the request object in fields, and shuts the client down after reading the body or
 * on a non-200 status. RequestTask creates a fresh instance for each request.
 */
package com.sina.feed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 数据请求类
 */
public class HttpRequest extends BaseRequest {

    private HttpGet getRequest = null;
    private HttpPost postRequest = null;
    private DefaultHttpClient client = null;

    public HttpRequest(int mode) {
        super(mode);
    }

    /**
     * Returns the body on HTTP 200; any other status raises an IOException with no message.
     */
    public String request(String url, HashMap params) throws IOException {
        String data = null;
        // 1: GET, 2: POST, 其他按POST处理
        switch (mode) {
            case 1:
                data = execute(1, url, params);
                break;
            case 2:
                data = execute(2, url, params);
                break;
            default:
                data = execute(2, url, params);
        }
        return data;
    }
    

    /**
     * A mode other than 1 or 2 skips both branches and returns null; request only ever passes 1 or
     * 2.
     */
    private String execute(int mode, String host, HashMap params) throws IOException {
        String data = null;
        if (mode == 1) {
            if (params != null) {
                StringBuffer url_buffer = new StringBuffer();
                Set s = params.keySet();
                Iterator it = s.iterator();
                //拼接URL
                while (it.hasNext()) {
                    // Example: params {q: "a b"} with host H become H?q=a+b, since URLEncoder
                    // writes spaces as plus signs. Key order follows the HashMap's iteration
                    // order.
                    String key = ((String) it.next()).trim();
                    // Values must be Strings, or the cast throws ClassCastException. They are
                    // URL-encoded as UTF-8; a null value is sent as "null".
                    url_buffer.append(key + "=" + URLEncoder.encode(String.valueOf((String) params.get(key)), "UTF-8") + "&");
                }
                if (url_buffer.length() != 0) {
                    // Drops the trailing ampersand; an empty map leaves the host unchanged.
                    url_buffer.deleteCharAt(url_buffer.length() - 1);
                    host = host + "?" + url_buffer.toString().trim();
                }
            }
            getRequest = new HttpGet(host);
            HttpParams con_params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(con_params, 30 * 1000);// 30秒
            HttpConnectionParams.setSoTimeout(con_params, 30 * 1000);//30秒

            client = new DefaultHttpClient(con_params);
            HttpResponse res = client.execute(getRequest);
            //连接是否成功
            if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                client.getConnectionManager().shutdown();
                // The client is shut down before throwing because the caller never gets a
                // reference to it.
                throw new IOException();
            }
            BufferedReader buffer = new BufferedReader(new InputStreamReader(res.getEntity().getContent(), "UTF-8"));
            StringBuffer result = new StringBuffer();
            do {
                String line = buffer.readLine();
                // readLine strips line terminators, so a multi-line body comes back joined with no
                // newlines, unlike the POST branch.
                if (line == null)
                    break;
                result.append(line);
            } while (true);
            data = result.toString();
            buffer.close();
            client.getConnectionManager().shutdown();
        } else if (mode == 2) {
            postRequest = new HttpPost(host);

            if (params != null) {
                List nvps = new ArrayList();
                Set<String> keys = params.keySet();
                for (Iterator<String> it = keys.iterator(); it.hasNext();) {
                    String key = it.next();
                    // Values are cast to String as in the GET branch, so a value of any other type
                    // throws ClassCastException.
                    nvps.add(new BasicNameValuePair(key, (String) params.get(key)));
                }
                postRequest.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            }
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);// 30 秒
            HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);//30 秒

            client = new DefaultHttpClient(httpParameters);
            // The POST body is later read whole with EntityUtils, keeping its line breaks.
            HttpResponse res = client.execute(postRequest);
            //连接是否成功
            if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                client.getConnectionManager().shutdown();
                throw new IOException();
            }
            //获得返回值
            data = EntityUtils.toString(res.getEntity(), "UTF-8");
            client.getConnectionManager().shutdown();
        }
        return data;
    }
}
