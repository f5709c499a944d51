// Stand-in for a Firebase Cloud Messaging message (FCM needs Google's servers). The host's part
// builds one and hands it to the messaging service.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    /** The notification part of a message; the messages built here carry data only. */
    public static class Notification {
    }

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return null;
    }
}
