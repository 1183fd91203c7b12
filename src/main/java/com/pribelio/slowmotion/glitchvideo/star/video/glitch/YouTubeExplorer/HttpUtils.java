package com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET and POST returning the response body as text, or null when the request fails
 * or the server does not answer 2xx. Call from a background thread.
 *
 * The system property "glitch.server" (e.g. http://127.0.0.1:8080) sends every request to that
 * server instead of the host the URL names, keeping path and query.
 */
public class HttpUtils {

    private static final int TIMEOUT_MS = 15000;

    /** Rewrites the scheme, host and port of url when glitch.server is set. */
    public static String resolve(String url) {
        String server = System.getProperty("glitch.server");
        if (server == null || server.isEmpty() || url == null)
            return url;
        int hostStart = url.indexOf("://");
        if (hostStart < 0)
            return url;
        int pathStart = url.indexOf('/', hostStart + 3);
        String rest = pathStart < 0 ? "" : url.substring(pathStart);
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + rest;
    }

    public static String fetchRawText(String url) {
        return request(url, "GET", null, null);
    }

    public static String fetchText(String url) {
        return fetchRawText(url);
    }

    public static String postForText(String url, String body) {
        return request(url, "POST", "application/x-www-form-urlencoded", body);
    }

    public static String postJson(String url, String json) {
        return request(url, "POST", "application/json", json);
    }

    private static String request(String url, String method, String contentType, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300)
                return null;
            return readText(connection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1)
            bytes.write(buffer, 0, count);
        in.close();
        return bytes.toString("UTF-8");
    }
}
