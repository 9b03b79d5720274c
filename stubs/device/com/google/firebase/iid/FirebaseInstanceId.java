// Stand-in for Firebase's FirebaseInstanceId (Firebase can't be had here):
// a() gives the one instance, f() this install's token, made once at random.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId a() {
        return INSTANCE;
    }

    public String f() {
        return token;
    }
}
