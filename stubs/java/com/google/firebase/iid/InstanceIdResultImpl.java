// Stand-in for Firebase Instance ID (not served here): the result of getInstanceId(); b is the token.
package com.google.firebase.iid;

public class InstanceIdResultImpl {
    public final String a;   // instance id
    public final String b;   // token

    public InstanceIdResultImpl(String id, String token) {
        a = id;
        b = token;
    }

    public String getId() { return a; }

    public String getToken() { return b; }
}
