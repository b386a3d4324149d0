/*
 * Checks each SDK job end to end against a loopback HttpServer started before every test. The
 * server records the method and decoded parameters of the last request and answers with whatever
 * status and body the test set. fetch sets those, launches one request through RequestLauncher and
 * waits up to 30 seconds for the callback's result. Each test therefore runs its requests one at a
 * time and then asserts on both what was sent and what was parsed. Ad selection, shuffling and
 * appending are tested directly on AdLists parsed with AdParser, with view counts planted in
 * AdViewDb.
 */
package com.sina.feed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.sina.util.AdViewDb;
import com.sina.util.InstallDb;
import com.sina.util.KitUtils;
import com.sina.util.SdkInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each job of the SDK, through RequestLauncher to an HTTP server on 127.0.0.1 that answers with
 * the status and body a test sets and keeps the last request it saw.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedSdkTest {
    private Context context;
    private HttpServer server;
    private String url;
    /**
     * All four fields are volatile because the server's handler thread reads status and reply,
     * which the test thread sets, and writes method and params, which the test thread reads.
     */
    private volatile int status;
    private volatile String reply;
    private volatile String method;
    private volatile String params;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID and TS_KEY make the imei and appkey parameters predictable: device-1
        // and key-1.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Bundle metaData = new Bundle();
        metaData.putString("TS_KEY", "key-1");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        // Port 0 lets the system pick a free port, which is read back below to build url.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // POST parameters come from the form body and GET ones from the raw query. Decoding
            // both as UTF-8 lets tests compare plain text such as 新 ad.
            params = URLDecoder.decode(method.equals("POST") ? body : query, StandardCharsets.UTF_8);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the string length, so replies with Chinese
            // text or a byte-order mark are sent whole.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The context on / answers every path alike, so the /feed path is arbitrary.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/feed";
    }

    @After
    public void tearDown() {
        // stop(0) shuts down without waiting, so each test gets a fresh server and a fresh port.
        server.stop(0);
    }

    /**
     * status and reply must be set before launch, since the handler reads them when the request
     * arrives. A new queue for each call keeps a late result from an earlier request out of this
     * one. On timeout it returns null, so the caller's following assertion fails.
     */
    private Object fetch(int status, String reply, Consumer<ResultCallback> launch) throws InterruptedException {
        this.status = status;
        this.reply = reply;
        LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
        launch.accept(results::add);
        return results.poll(30, TimeUnit.SECONDS);
    }

    /**
     * Shortcut for the parser and mode form of startTask, always aimed at url.
     */
    private Object fetch(int parser, int mode, HashMap<String, String> request, int status, String reply)
            throws InterruptedException {
        return fetch(status, reply, callback -> RequestLauncher.startTask(context, parser, mode, url, request, callback));
    }

    private static String[] ids(AdList list) {
        String[] ids = new String[list.items.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.items[i].id;
        }
        return ids;
    }

    /**
     * Builds an ad-list reply with size 7 and ids numbered from 1 in argument order. For example,
     * ads("com.a", "") gives ads 1 and 2, the second with an empty package.
     */
    private static String ads(String... packages) {
        StringBuilder json = new StringBuilder("{\"size\":\"7\",\"ads\":[");
        for (int i = 0; i < packages.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i + 1)
                    .append("\",\"name\":\"ad").append(i + 1).append("\",\"package\":\"")
                    .append(packages[i]).append("\"}");
        }
        return json.append("]}").toString();
    }

    @Test
    public void adListByGetLeavesOutInstalledPackages() throws Exception {
        // Marks com.installed as installed in zan_install.db, the database this test expects the
        // ad list to check.
        InstallDb.getInstance(context, "zan_install.db").getWritableDatabase()
                .execSQL("INSERT INTO install (package_name) VALUES (?)", new Object[]{"com.installed"});
        HashMap<String, String> request = new HashMap<String, String>();
        request.put("position", "3");
        request.put("tag", "新 ad");
        AdList list = (AdList) fetch(200, ads("com.a", "com.installed", "", "com.d"),
                callback -> RequestLauncher.startTask(context, url, request, callback));

        assertEquals("GET", method);
        // Compared as sets because a HashMap fixes no parameter order; the SDK adds ver, imei and
        // appkey to the caller's position and tag.
        assertEquals(new HashSet<String>(Arrays.asList("position=3", "tag=新 ad", "ver=" + SdkInfo.getVersion(), "imei=device-1",
                "appkey=key-1")), new HashSet<String>(Arrays.asList(params.split("&"))));
        // Of four ads, ad 2 is left out as installed and ad 3 for its empty package, leaving ids 1
        // and 4.
        assertArrayEquals(new String[]{"1", "4"}, ids(list));
        assertEquals("com.d", list.items[1].packageName);
        // count is 4, the number of ads in the reply before filtering, while size is the server's
        // 7.
        assertEquals(4, list.count);
        assertEquals(7, list.size);
    }

    @Test
    public void reportByPostSendsUtf8FormBody() throws Exception {
        HashMap<String, String> request = new HashMap<String, String>();
        request.put("msg", "广告 ok");
        // Parser 1 with mode 2 is the report: sent by POST, with success true parsed into
        // Boolean.TRUE.
        Object success = fetch(1, 2, request, 200, "{\"success\":true}");

        assertEquals("POST", method);
        // contains rather than equality, because the body also carries ver and imei in no fixed
        // order.
        assertTrue(params, params.contains("msg=广告 ok") && params.contains("appkey=key-1"));
        assertEquals(Boolean.TRUE, success);
    }

    @Test
    public void pushConfig() throws Exception {
        TuiConfig config = (TuiConfig) fetch(2, 1, null, 200,
                "{\"tuitype\":\"2\",\"status\":\"1\",\"time_interval\":\"600\",\"frequency\":\"3\"}");

        assertEquals("2", config.tuiType);
        assertEquals("1", config.status);
        assertEquals("600", config.timeInterval);
        assertEquals("3", config.frequency);
    }

    @Test
    public void versionCheckAfterByteOrderMark() throws Exception {
        // The reply begins with a byte-order mark, which must not stop the version JSON from being
        // parsed.
        VersionInfo version = (VersionInfo) fetch(3, 1, null, 200,
                "\uFEFF{\"version\":{\"result\":\"1\",\"prompt\":\"update\",\"appurl\":\"http://127.0.0.1/a.apk\"}}");

        assertEquals("1", version.result);
        assertEquals("update", version.prompt);
        assertEquals("http://127.0.0.1/a.apk", version.appUrl);
    }

    @Test
    public void errorsGiveErrorBeans() throws Exception {
        // A 200 reply with an error field yields that text. A 500 yields the request-failed
        // message. Text that is not JSON, and a version reply without a version object, both yield
        // the parse-failed message.
        assertEquals("bad key", ((ErrorBean) fetch(3, 1, null, 200, "{\"error\":\"bad key\"}")).message);
        assertEquals("请求数据失败，初始化未完成", ((ErrorBean) fetch(2, 2, null, 500, "{}")).message);
        assertEquals("解析数据失败，初始化未完成", ((ErrorBean) fetch(0, 1, null, 200, "not json")).message);
        assertEquals("解析数据失败，初始化未完成", ((ErrorBean) fetch(3, 1, null, 200, "{\"status\":\"0\"}")).message);
    }

    @Test
    public void selectAdsSkipsCappedAdsThenRaisesCap() throws Exception {
        // Parsed directly, without a request, so that only selection against view counts is under
        // test.
        AdList list = (AdList) new AdParser().parse(context, ads("com.a", "com.b", "com.c"));
        AdViewDb db = AdViewDb.getInstance(context, 5);
        String sql = "INSERT OR REPLACE INTO view (ad_id, view_count) VALUES (?, 2)";
        // Gives ads 1 and 3 two views each at position 5; ad 2 has none.
        db.getWritableDatabase().execSQL(sql, new Object[]{"1"});
        db.getWritableDatabase().execSQL(sql, new Object[]{"3"});

        // At position 5, ad 2, the only one without views, comes first, and ad 1 takes the second
        // place ahead of ad 3.
        assertArrayEquals(new String[]{"2", "1"}, ids(list.selectAds(2, context, 5)));
        AdViewDb other = AdViewDb.getInstance(context, 6);
        other.getWritableDatabase().execSQL(sql, new Object[]{"2"});
        other.getWritableDatabase().execSQL(sql, new Object[]{"3"});
        // Position 6 has its own database, so the same list gives 1 and then 2 there.
        assertArrayEquals(new String[]{"1", "2"}, ids(list.selectAds(2, context, 6)));

        db.getWritableDatabase().execSQL(sql, new Object[]{"2"});
        // With all three ads at two views, the first two in list order are picked, and afterwards
        // the SDK prefs hold view_count 3.
        assertArrayEquals(new String[]{"1", "2"}, ids(list.selectAds(2, context, 5)));
        assertEquals(3, KitUtils.getPrefs(context).getInt("view_count", 0));

        AdList none = (AdList) new AdParser().parse(context, ads(""));
        // From a list built from one ad with an empty package, selectAds still returns two items,
        // each with a null id.
        assertArrayEquals(new String[]{null, null}, ids(none.selectAds(2, context, 5)));
    }

    @Test
    public void shuffleKeepsAdsAndAppendAddsToTheEnd() throws Exception {
        AdList list = (AdList) new AdParser().parse(context, ads("com.a", "com.b", "com.c", "com.d"));
        String[] before = ids(list);
        // Shuffling only reorders, so the sorted ids still equal the original 1 to 4.
        list.shuffle();
        list.shuffleTimes(2);
        String[] after = ids(list);
        Arrays.sort(after);
        assertArrayEquals(before, after);

        AdItem[] items = list.items;
        // null and an empty array leave the same items array in place, while a real addition
        // replaces it with a longer copy that ends in the new item.
        list.append(null);
        list.append(new AdItem[0]);
        assertSame(items, list.items);
        AdItem extra = new AdItem(list);
        list.append(new AdItem[]{extra});
        assertNotSame(items, list.items);
        assertEquals(5, list.items.length);
        assertSame(extra, list.items[4]);
    }
}
