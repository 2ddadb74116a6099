/*
 * Cookie store for OkHttp that keeps cookies in memory per host and mirrors each host's set to
 * SharedPreferences as Base64 strings of serialized OkHttpCookies. The constructor reads every
 * stored host back, skipping entries that fail to decode. saveFromResponse merges a response's
 * cookies and rewrites that host's whole stored set. loadForRequest returns the unexpired cookies
 * that match the URL. Cookies are keyed by name, domain and path, so a new cookie with the same
 * three values replaces the old one.
 */
package com.fenberia.coffice.net.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 持久化的 Cookie：按 host 存在 SharedPreferences 中（OkHttpCookies 序列化后的 Base64），
 * 创建时读回，进程重启后仍然有效
 */
public class PersistentCookieJar implements CookieJar {

    private static final String PREFS_NAME = "cookies";

    private final SharedPreferences prefs;
    /**
     * host -> (name|domain|path -> cookie)
     */
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    @SuppressWarnings("unchecked")
    public PersistentCookieJar(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Each preference entry is assumed to be a string set written by saveFromResponse; a value
        // of any other type in this file would fail the cast.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Map<String, Cookie> hostCookies = new LinkedHashMap<>();
            for (String encoded : (Set<String>) entry.getValue()) {
                Cookie cookie = decode(encoded);
                // An entry that fails to decode is skipped instead of failing the whole load. It
                // stays in preferences until that host's set is saved again and overwrites it.
                if (cookie != null) {
                    hostCookies.put(key(cookie), cookie);
                }
            }
            cookies.put(entry.getKey(), hostCookies);
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        // Cookies are grouped by the request host, not by the cookie's domain, so a domain cookie
        // is sent back only to the host that received it.
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            hostCookies = new LinkedHashMap<>();
            cookies.put(url.host(), hostCookies);
        }
        for (Cookie cookie : list) {
            // A cookie that arrives already expired removes any stored cookie with the same key
            // instead of being stored. For example, Max-Age=0 gives an expiry in the past and
            // deletes the match.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                hostCookies.remove(key(cookie));
            } else {
                hostCookies.put(key(cookie), cookie);
            }
        }
        // The whole current set for the host is rewritten, so removals and older cookies are
        // persisted together. Cookies that expire later stay stored until they are replaced.
        Set<String> encoded = new HashSet<>();
        for (Cookie cookie : hostCookies.values()) {
            encoded.add(encode(cookie));
        }
        // apply writes in the background; the in-memory map is already updated, so later requests
        // see the change at once.
        prefs.edit().putStringSet(url.host(), encoded).apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies != null) {
            for (Cookie cookie : hostCookies.values()) {
                // Expired cookies are filtered out here but not removed. matches checks the
                // cookie's domain, path and secure flag against the URL.
                if (cookie.expiresAt() >= System.currentTimeMillis() && cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    /**
     * Example: a cookie named sid with domain example.com and path / gives the key
     * sid|example.com|/.
     */
    private static String key(Cookie cookie) {
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }

    private static String encode(Cookie cookie) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new OkHttpCookies(cookie));
        } catch (IOException e) {
            // Writing into an in-memory stream has no real I/O that can fail, so any IOException
            // is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // NO_WRAP keeps the string on one line, and decode uses the same flag to read it back.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    private static Cookie decode(String encoded) {
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)))) {
            // A stream error or a missing class returns null, which the constructor skips.
            return ((OkHttpCookies) in.readObject()).getCookies();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
