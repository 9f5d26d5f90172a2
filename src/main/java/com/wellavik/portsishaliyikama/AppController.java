package com.wellavik.portsishaliyikama;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;

/**
 * The application: holds the one Volley queue every screen sends its requests through.
 * When the system property "sunucu" names an address (http://127.0.0.1:PORT), each request's
 * scheme, host and port are replaced by it; unset, URLs go out as written.
 */
public class AppController extends Application {
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return adresDuzenle(originalUrl, System.getProperty("sunucu"));
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Points url at sunucu when it is set, and percent-encodes (UTF-8) the characters a URL may
     * not hold raw, as Android's own HTTP stack sends them.
     */
    static String adresDuzenle(String url, String sunucu) {
        if (sunucu != null && !sunucu.isEmpty()) {
            int yol = url.indexOf('/', url.indexOf("://") + 3);
            url = sunucu.replaceAll("/+$", "") + (yol < 0 ? "/" : url.substring(yol));
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= ' ' || c >= 127 || "\"<>{}|\\^`".indexOf(c) >= 0) {
                sb.append('%').append(String.format("%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
