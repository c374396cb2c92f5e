/*
 * Hosts the main screen: three stacked frames (home, services, profile), of which showLayout keeps
 * one visible, switched by the bottom bar, a top bubble bar and the back button. onCreate first
 * compares the stored login_key with md5.hash of the saved id, the ANDROID_ID and a salt, and
 * sends the user to LoginActivity when the key is missing or differs. Otherwise it restores the
 * tab saved in onSaveInstanceState and posts the Firebase instance token to the backend. Until a
 * main_waiting_event arrives, a shimmer placeholder covers the screen and the bottom bar stays
 * hidden; a failed wait shows a retry button that posts main_waiting_retry. The EventBus
 * subscription is held only between onStart and onStop.
 */
package ir.ixvaRel.App;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.gauravk.bubblenavigation.BubbleNavigationConstraintView;
import com.gauravk.bubblenavigation.listener.BubbleNavigationChangeListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ixvaRel.App.EventBus.hide_or_show_bottom_navigation;
import ir.ixvaRel.App.EventBus.main_waiting_event;
import ir.ixvaRel.App.EventBus.main_waiting_retry;
import ir.ixvaRel.App.EventBus.select_bottom_pos;
import ir.ixvaRel.App.Login.LoginActivity;
import ir.ixvaRel.App.utils.md5;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    public AHBottomNavigation bottomNavigation;
    /**
     * The three content frames stay null unless the login check in onCreate passes, so showLayout
     * and onBackPressed depend on that branch having run.
     */
    public FrameLayout homeLayout, servicesLayout, profileLayout;
    public Context context ;
    public String androidId ;
    public LinearLayout waitingLayout ;
    public ShimmerFrameLayout shimmerLayout ;
    public CoordinatorLayout backgroundLayout ;
    public Button waitErrorButton ;
    public TextView waitErrorText ;

    /**
     * Values are 0 profile, 1 services, 2 home, matching the order items are added to the bottom
     * bar; saved across recreation under bottom_position.
     */
    public int bottomPosition = 2 ; // 2 is for home fragment


    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so view inflation for this activity passes through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.Companion.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // homeLayout is null when onCreate redirected to login, and then back just closes the
        // activity.
        if (homeLayout == null) {
            finish();
        } else {
            // Back walks the nav graph of whichever frame is visible. At the graph's start
            // destination, home closes the activity while services and profile return to home and
            // reselect tab 2; anywhere else it pops one screen.
            if (homeLayout.getVisibility() == View.VISIBLE) {
                NavController navController = Navigation.findNavController(this, R.id.my_nav_host_fragment);
                if (navController.getCurrentDestination().getId() == R.id.homeFrag) {
                    Log.e("main" , "else");
                    finish();
                } else {
                    navController.popBackStack();
                    Log.e("main" , "pop");
                }
            } else if (servicesLayout.getVisibility() == View.VISIBLE) {
                NavController navController = Navigation.findNavController(this, R.id.my_nav_host_fragment2);
                if (navController.getCurrentDestination().getId() == R.id.serviceFragmentList2) {
                    showLayout(homeLayout);
                    bottomNavigation.setCurrentItem(2);
                    Log.e("services" , "else");
                } else {
                    navController.popBackStack();
                    Log.e("services" , "pop");
                }
            } else if (profileLayout.getVisibility() == View.VISIBLE) {
                NavController navController = Navigation.findNavController(this, R.id.my_nav_host_fragment3);
                if (navController.getCurrentDestination().getId() == R.id.profile) {
                    showLayout(homeLayout);
                    bottomNavigation.setCurrentItem(2);
                    Log.e("profile" , "else");
                } else {
                    navController.popBackStack();
                    Log.e("profile" , "pop");
                }
            }
        }


    }

    /**
     * Sets or clears the given bits in the window's layout flags and reapplies the attributes;
     * e.g. on=false with FLAG_TRANSLUCENT_STATUS removes only that bit and leaves the other flags
     * as they were.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = MainActivity.this ;

        // get the last fragment we are on ......
        if (null != savedInstanceState) {
            // A recreated activity reopens the tab saved in onSaveInstanceState; a missing key
            // reads as 0, the profile tab.
            bottomPosition = savedInstanceState.getInt("bottom_position") ;
        } else {
            bottomPosition = 2 ; // home
        }

            final SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);

            int sdk = Build.VERSION.SDK_INT;
            // Status bar handling by API level: KitKat alone gets a translucent status bar, KitKat
            // and newer lay content out behind the bar, and Lollipop and newer clear the
            // translucent flag again and paint the bar transparent instead.
            if (sdk >= Build.VERSION_CODES.KITKAT && sdk < Build.VERSION_CODES.LOLLIPOP) {
                setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

            // The error text and retry button start hidden and appear only when a
            // main_waiting_event reports failure.
            waitErrorText = findViewById(R.id.main_wait_error_tv);
            waitErrorText.setVisibility(View.INVISIBLE);
            waitErrorButton = findViewById(R.id.main_wait_error_btn);
            waitErrorButton.setVisibility(View.INVISIBLE);
            waitErrorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Retry hides the error views, restarts the shimmer and posts
                    // main_waiting_retry for a subscriber to reload the data.
                    waitErrorText.setVisibility(View.INVISIBLE);
                    waitErrorButton.setVisibility(View.INVISIBLE);
                    shimmerLayout.showShimmer(true);
                    EventBus.getDefault().post(new main_waiting_retry());

                }
            });

            // The retry listener above reads shimmerLayout only when clicked, by which time this
            // assignment has run.
            shimmerLayout = findViewById(R.id.main_act_shimmer);
            waitingLayout = findViewById(R.id.main_act_waiting);
            waitingLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();

            // The main content stays GONE and the bottom bar hidden until a main_waiting_event
            // reports success.
            backgroundLayout = findViewById(R.id.bgLayout);
            backgroundLayout.setVisibility(View.GONE);

            // bottom navigation part
            bottomNavigation = findViewById(R.id.bottom_navigation);
            bottomNavigation.hideBottomNavigation();
            //Make bottom navigation
            AHBottomNavigationItem item1;
            AHBottomNavigationItem item2;
            AHBottomNavigationItem item3;
            //Create Items using Normal Constructor
            item1 = new AHBottomNavigationItem(R.string.bottom_profile, R.drawable.profile_svg, R.color.white_greyish);
            item2 = new AHBottomNavigationItem(R.string.bottom_services, R.drawable.services_svg, R.color.black);
            item3 = new AHBottomNavigationItem(R.string.bottom_home, R.drawable.home_svg, R.color.white);

            //Add items to bottom nav
            bottomNavigation.addItem(item1);
            // Items are added in profile, services, home order, so their indexes 0, 1 and 2 match
            // the tab listener cases, bottomPosition and setCurrentItem(2) in onBackPressed.
            bottomNavigation.addItem(item2);
            bottomNavigation.addItem(item3);

            bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#FFFFFF"));
            bottomNavigation.setBehaviorTranslationEnabled(true);
            bottomNavigation.setAccentColor(Color.parseColor("#29b6f6"));
            bottomNavigation.setInactiveColor(Color.parseColor("#747474"));
            bottomNavigation.setForceTint(true);
            bottomNavigation.setTranslucentNavigationEnabled(true);
            bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
            bottomNavigation.setColored(false);
            bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#F63D2B"));

            // Selecting a tab shows its frame and records the index in bottomPosition for
            // onSaveInstanceState; returning true accepts the selection.
            bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
                @Override
                public boolean onTabSelected(int position, boolean wasSelected) {
                    switch (position) {
                        case 0:
                            showLayout(profileLayout);
                            bottomPosition = 0 ;
                            // go profile
                            break;
                        case 1:
                            showLayout(servicesLayout);
                            bottomPosition = 1 ;
                            break;
                        case 2:
                            showLayout(homeLayout);
                            bottomPosition = 2;

                            break;
                    }
                    return true;
                }
            });
            bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {
            });

            // get the device id
            androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            // A stored student_code marks a prior login. The saved login_key must equal md5.hash
            // of id + ANDROID_ID + salt computed here, so a key stored for another id or on
            // another device fails the check.
            if (prefs.contains("student_code")) {

                // check user login key
                String rand_id = prefs.getString("login_key", "nothing!");
                md5 md5Obj = new md5();
                String enc_login_key = md5Obj.hash(prefs.getString("id", "nothing!") + androidId + "YOUR_LOGIN_SALT");

                if (rand_id.equals(enc_login_key)) { // user got logged in .

                    // The frames are looked up only on this branch; showLayout must not run before
                    // these three assignments.
                    homeLayout = findViewById(R.id.frame_home);
                    servicesLayout = findViewById(R.id.frame_services);
                    profileLayout = findViewById(R.id.frame_profile);

                    showLayout(homeLayout);

                    BubbleNavigationConstraintView bubbleNavigationConstraintView = findViewById(R.id.top_navigation_constraint);

                    // The top bubble bar uses the same 0/1/2 mapping as the bottom bar, but it
                    // only shows the frame: bottomPosition and the bottom bar's selection are left
                    // unchanged.
                    bubbleNavigationConstraintView.setNavigationChangeListener(new BubbleNavigationChangeListener() {
                        @Override
                        public void onNavigationChanged(View view, int position)
                        {
                            switch (position) {
                                case 0:
                                    showLayout(profileLayout);
                                    break;
                                case 1:
                                    showLayout(servicesLayout);
                                    break;
                                case 2:
                                    showLayout(homeLayout);
                                    break;
                            }
                        }
                    });

                    // The switch shows the restored tab's frame directly, without relying on
                    // setCurrentItem to call the tab listener.
                    bottomNavigation.setCurrentItem(bottomPosition);
                    switch (bottomPosition) {
                        case 0:
                            showLayout(profileLayout);
                            break;
                        case 1:
                            showLayout(servicesLayout);
                            break;
                        case 2:
                            showLayout(homeLayout);
                            break;
                    }

                    Log.e("onCreate" , "launched");

                    // Copied into finals for the asynchronous success callback; a missing id or
                    // code is sent as 0.
                    final String userId = prefs.getString("id", "0");
                    final String studentCode = prefs.getString("student_code", "0");
                    final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                    if (prefs.contains("student_code")) {
                        // Fetches the Firebase instance token asynchronously on each
                        // login-verified launch and posts it with the user's id, code and device
                        // id; only the success case is handled here.
                        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult result) {
                                String newToken = result.getToken();
                                // send token to server ....
                                MainActivity.sendTokenFromActivity(MainActivity.this, newToken , userId , studentCode , deviceId);
                            }
                        });

                    }


                } else { // user pass is not correct so , go to the login
                    Intent i = new Intent(context, LoginActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in the task and
                    // drops the activities above it. finish() then removes this activity so back
                    // cannot return to the main screen.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                    finish();
                }

            } else { // there is not the user token at all , so go to login activity
                Intent i = new Intent(context, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                finish();
            }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored before super so onCreate can reopen this tab after recreation.
        outState.putInt("bottom_position" , bottomPosition);
        Log.e("bottom_position" , "" + bottomPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Hides all three frames and then shows the given one, so exactly one stays visible for
     * onBackPressed to inspect. All three fields must already be set, which happens only after the
     * login check passes.
     */
    public final void showLayout(FrameLayout layout) {
        homeLayout.setVisibility(View.INVISIBLE);
        servicesLayout.setVisibility(View.INVISIBLE);
        profileLayout.setVisibility(View.INVISIBLE);

        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Registers with the default EventBus while started, guarding against a double register.
     * onStop unregisters, so events posted while the activity is stopped are not delivered here.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Register the event bus
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {

        // Unregister the event bus
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * Lets other components select a bottom tab by its 0 to 2 index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(select_bottom_pos pos) {
        bottomNavigation.setCurrentItem(pos.position);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(hide_or_show_bottom_navigation pos) {
        throw null;
    }

    /**
     * waiting true means loading finished: the content and bottom bar appear and the shimmer
     * overlay goes away. false means it failed: the shimmer stops and the retry controls appear.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onMessageEvent(main_waiting_event event) {

        if (event.waiting) {
            backgroundLayout.setVisibility(View.VISIBLE);
            waitingLayout.setVisibility(View.GONE);
            bottomNavigation.restoreBottomNavigation();
        } else {
            shimmerLayout.hideShimmer();
            waitErrorButton.setVisibility(View.VISIBLE);
            waitErrorText.setVisibility(View.VISIBLE);
        }
    }

    // send fcm token to server
    public final void postFcmToken(String fcmToken , String studentId , String studentCode , String deviceId ) {

        //Taking stats
        int versionCode = 3;
        String versionName = "1.3";
        // Builds a query-style fragment; e.g. device id abc gives
        // &device_id=abc&version_code=3&version_name=1.3&android_sdk=<level>&device=<manufacturer>
        // <model>.
        String uri = "&device_id=" + deviceId + "&version_code=" + versionCode + "&version_name=" + versionName + "&android_sdk=" + Build.VERSION.SDK_INT + "&device=" + Build.MANUFACTURER + " " + Build.MODEL;

        JSONObject jsonParams = new JSONObject();
        // JSONObject.put throws only for a null key or a non-finite number, and neither occurs
        // with these string values, so the catch just logs.
        try {
            jsonParams.put("action", "ixvarel_fcm_user");
            jsonParams.put("student_id", studentId);
            jsonParams.put("student_code", studentCode);
            jsonParams.put("device_id", deviceId);
            jsonParams.put("fcm_token", fcmToken);
            jsonParams.put("info_uri", uri);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole object is sent as a UTF-8 JSON body to the backend's REST endpoint, and the
        // action field names the server-side operation.
        StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

        AsyncHttpClient client = new AsyncHttpClient();

        // On success, fcm_is_sent is stored in the same user prefs so other code can tell the
        // token reached the server. On failure it only logs, and nothing here retries.
        client.post(MainActivity.this, application.getBackendUrl() + "/api/rest/index.php", entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("fcm token---onCreate", "Success!" + deviceId);

                // when fcm token is stored in your database remember it with shared preferences
                SharedPreferences pref = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("fcm_is_sent", true);
                editor.apply();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("fcm token", "failed!");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Static bridge that lets the Firebase success callback forward the token to this activity's
     * postFcmToken.
     */
    public static void sendTokenFromActivity(MainActivity mainActivity, String newToken, String id, String code, String device) {

        mainActivity.postFcmToken(newToken, id, code, device);
    }
}
