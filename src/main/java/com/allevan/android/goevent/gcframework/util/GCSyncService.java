package com.allevan.android.goevent.gcframework.util;

import android.app.IntentService;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * The base of the services that fetch a screen's data; they report to the
 * ResultReceiver in extra STATUS_RECEIVER: 48879 running, 51966 finished,
 * 57005 error (with ERROR_DESCRIPTION).
 */
public abstract class GCSyncService extends IntentService {

    public static final String EXTRA_STATUS_RECEIVER = "com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER";
    public static final String EXTRA_ERROR_DESCRIPTION = "com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION";

    public GCSyncService(String name) {
        super(name);
    }

    protected HttpClient getHttpClient() {
        // Without HttpClient's SSL socket factory: its setup needs members that the framework's own
        // org.apache.http.conn.ssl classes lack. The content server is plain http.
        return HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
    }
}
