// Stand-in for Firebase's RemoteMessage (Firebase can't be had here), read from a Bundle:
// "from" is the sender, "body" and "click_action" the notification part, all other keys the data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        for (String key : extras.keySet()) {
            if (!key.equals("from") && !key.equals("body") && !key.equals("click_action")) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        // Holds only body and click action; the real Notification also has a title, icon, sound
        // and tag.
        notification = extras.containsKey("body") || extras.containsKey("click_action")
                ? new Notification(extras.getString("body"), extras.getString("click_action")) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    // null when the message has no notification part
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;
        private final String clickAction;

        Notification(String body, String clickAction) {
            this.body = body;
            this.clickAction = clickAction;
        }

        public String getBody() {
            return body;
        }

        public String getClickAction() {
            return clickAction;
        }
    }
}
