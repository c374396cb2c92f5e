// Stand-in for Firebase Instance ID (not served here): a per-install id and token made on this device
// once (random UUIDs) and kept in the application's SharedPreferences file "instance_id"; no
// network. getInstanceId() returns an already-completed Task (its listeners run on the main thread).
package com.google.firebase.iid;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "instance_id";
    private static FirebaseInstanceId instance;
    private String id, token;   // used only when no Application is reachable

    private FirebaseInstanceId() { }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResultImpl> getInstanceId() {
        return Tasks.forResult(load());
    }

    private synchronized InstanceIdResultImpl load() {
        SharedPreferences prefs = null;
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) prefs = app.getSharedPreferences(PREFS, 0);
        } catch (ReflectiveOperationException | RuntimeException ignored) { }
        if (prefs == null) {
            if (token == null) { id = newId(); token = newToken(id); }
            return new InstanceIdResultImpl(id, token);
        }
        String storedId = prefs.getString("id", null), storedToken = prefs.getString("token", null);
        if (storedId == null || storedToken == null) {
            storedId = newId();
            storedToken = newToken(storedId);
            prefs.edit().putString("id", storedId).putString("token", storedToken).commit();
        }
        return new InstanceIdResultImpl(storedId, storedToken);
    }

    private static String newId() { return UUID.randomUUID().toString().replace("-", "").substring(0, 22); }

    private static String newToken(String id) {
        return id + ":" + UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }
}
