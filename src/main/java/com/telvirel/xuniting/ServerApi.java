/*
 * Talks to the site over HTTP. getSessionFromCookie pulls the session id out of a cookie header,
 * and both POST methods send it, with an action and, for rescache, a token, as a form to
 * MainActivity.BASE_URL through the shared post helper. Each call opens its own connection and
 * returns the reply body as text, or "" when the request fails.
 */
package com.telvirel.xuniting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the app's web server (MainActivity.BASE_URL).
 */
public class ServerApi {

    // Value of the session_id cookie in "name=value; name2=value2", "" when there is none
    public static String getSessionFromCookie(String cookies) {
        // A null header gives "", the same as a header without session_id.
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                // The limit of 2 keeps '=' inside a value, so "session_id=abc=1" yields "abc=1".
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("session_id")) {
                    return pair[1];
                }
            }
        }
        return "";
    }

    public static String httpPost(String action, String session) {
        return post("action", action, "session", session);
    }

    public static String httpPost_rescache(String token, String session) {
        return post("action", "rescache", "token", token, "session", session);
    }

    // POSTs the fields, given as name, value, name, value..., as a form (null as empty); "" when it fails
    private static String post(String... fields) {
        try {
            // Fields come in name/value pairs and only values are encoded, so post("action",
            // "sess", "session", "a b") sends "action=sess&session=a+b".
            String form = "";
            for (int i = 0; i < fields.length; i += 2) {
                form += (i == 0 ? "" : "&") + fields[i] + "=" + URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8");
            }
            // BASE_URL is read on each call, so changing it moves the next POST.
            HttpURLConnection connection = (HttpURLConnection) new URL(MainActivity.BASE_URL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();

            // HttpURLConnection throws IOException here for error statuses too, so those also end
            // in "".
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
