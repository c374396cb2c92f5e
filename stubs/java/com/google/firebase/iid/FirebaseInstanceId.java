// Stand-in for the Firebase Instance ID service, whose tokens come from Google's servers: a token
// made on this device once (random UUIDs) and kept in the application's SharedPreferences file
// "instance_id"; no network. getInstanceId() returns an already-completed Task (its listeners run
// on the main thread).
package com.google.firebase.iid;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() { }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs;
        try {   // no context is handed in: the running application keeps the token
            prefs = ((Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null)).getSharedPreferences("instance_id", 0);
        } catch (ReflectiveOperationException e) {
            return Tasks.forException(e);
        }
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
