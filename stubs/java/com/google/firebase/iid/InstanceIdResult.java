// Stand-in for Firebase's instance id result (Firebase Cloud Messaging needs Google's servers).
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
