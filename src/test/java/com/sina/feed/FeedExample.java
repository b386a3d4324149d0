/*
 * Drives the SDK as a host app would, making one request at a time against a running server. It
 * fetches an ad list by GET, then the push config, a version check and a report, printing each
 * result. Every RequestLauncher call hands its result to the shared callback, which queues it.
 * next waits for that result before the following request starts, so printed results line up with
 * the requests in order. The manifest key and device id are set first because the SDK puts them
 * into each request as appkey and imei.
 */
package com.sina.feed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's example: what a host app does with it, run under Robolectric, which stands for the
 * Android host. Its name keeps it out of the default test run; see the README for how to run it
 * against the stand-in server (system property feed.url).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedExample {
    /**
     * Results arrive on another thread, so a blocking queue carries them to the test thread.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
    /**
     * Every kind of result, whether parsed bean, Boolean or ErrorBean, is queued as is; the
     * instanceof checks below tell them apart.
     */
    private final ResultCallback callback = results::add;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The app key a host app gives in its manifest: <meta-data android:name="TS_KEY" .../>
        Bundle metaData = new Bundle();
        metaData.putString("TS_KEY", "example-app-key");
        // Robolectric's package info is mutable, so the metaData set here is what
        // SystemUtils.getTsKey reads back.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        // Robolectric's device has no ANDROID_ID, which a real device always has.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        String url = System.getProperty("feed.url", "http://127.0.0.1:8080");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("position", "1");
        RequestLauncher.startTask(context, url + "/ads", params, callback);
        Object ads = next("ad list");
        if (ads instanceof AdList) {
            for (AdItem ad : ((AdList) ads).items) {
                System.out.println("  ad: " + ad.name + " (" + ad.packageName + ")");
            }
            // Picks two ads for position 1, ranked against that position's AdViewDb view counts.
            for (AdItem ad : ((AdList) ads).selectAds(2, context, 1).items) {
                System.out.println("  selected: " + ad.name);
            }
        }

        // Parser 2 with mode 1 yields a TuiConfig, as the push-config test shows.
        RequestLauncher.startTask(context, 2, 1, url + "/config", null, callback);
        Object config = next("push config");
        if (config instanceof TuiConfig) {
            TuiConfig c = (TuiConfig) config;
            System.out.println("  tuitype=" + c.tuiType + " status=" + c.status
                    + " time_interval=" + c.timeInterval + " frequency=" + c.frequency);
        }

        RequestLauncher.startTask(context, 3, 1, url + "/version", null, callback);
        Object version = next("version");
        if (version instanceof VersionInfo) {
            VersionInfo v = (VersionInfo) version;
            System.out.println("  result=" + v.result + " prompt=" + v.prompt + " appurl=" + v.appUrl);
        }

        HashMap<String, String> report = new HashMap<String, String>();
        report.put("id", "101");
        report.put("action", "show");
        // Mode 2 sends the parameters as a POST form body, and parser 1 turns success true into
        // Boolean.TRUE.
        RequestLauncher.startTask(context, 1, 2, url + "/report", report, callback);
        next("report success");
    }

    private Object next(String what) throws InterruptedException {
        // poll gives null after 60 seconds without a result, so an unreachable server prints null
        // instead of hanging, and the instanceof checks then skip that step.
        Object result = results.poll(60, TimeUnit.SECONDS);
        System.out.println(what + ": " + result);
        return result;
    }
}
