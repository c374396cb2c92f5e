package ir.ixvaRel.App;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's Application. The server URLs are settings in the "utils" preferences
 * (server_url, backend_url); without them the app talks to its own servers.
 */
public class application extends Application {

    public static application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The portal endpoint that every student request is sent to, e.g. ".../rest/android2.php".
     */
    public static String getServerUrl() {
        return settings().getString("server_url", "http://portal.example:2169/rest/android2.php");
    }

    /**
     * The backend base that the fcm token and the reports are posted to, without a trailing "/".
     */
    public static String getBackendUrl() {
        return settings().getString("backend_url", "https://backend.example");
    }

    public static SharedPreferences settings() {
        return instance.getSharedPreferences("utils", Context.MODE_PRIVATE);
    }
}
