/*
 * Checks ServerApi without Robolectric: cookie parsing, and that a POST to an already stopped
 * server gives an empty reply rather than an exception.
 */
package com.telvirel.xuniting;

import static org.junit.Assert.assertEquals;

import example.sampleco.SamplecoServer;

import org.junit.Test;

public class ServerApiTest {

    @Test
    public void sessionComesFromTheSessionIdCookieOnly() {
        assertEquals("", ServerApi.getSessionFromCookie(null));
        assertEquals("", ServerApi.getSessionFromCookie("lang=en; frontend_lang=en"));
        // Only the first '=' splits, so the value keeps its own '='.
        assertEquals("abc=1", ServerApi.getSessionFromCookie("lang=en; session_id=abc=1; tz=UTC"));
    }

    @Test
    public void aFailedPostGivesAnEmptyReply() throws Exception {
        SamplecoServer server = new SamplecoServer(0);
        MainActivity.BASE_URL = server.url();
        server.stop();
        assertEquals("", ServerApi.httpPost("sess", "abc"));
    }
}
