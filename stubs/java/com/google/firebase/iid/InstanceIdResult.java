// Stand-in for Firebase Instance ID (not served here): the result of getInstanceId(); b is the token.
package com.google.firebase.iid;

public class InstanceIdResultImpl {
    public final String b;

    public InstanceIdResultImpl(String token) {
        b = token;
    }
}
