/*
 * Signs a student in by sending the entered code and password, plus device details, to the server
 * in one GET request and then acting on the reply. A click on the sign-in button checks that
 * neither field is empty, then calls login with both values lowercased. While the request runs,
 * the handler shows the progress bar in place of the button. A literal STOPED reply is treated as
 * a blocked app version. A JSON reply with a positive id stores a derived login key and the
 * student's profile in the "user" preferences, then opens MainActivity and closes this screen. Any
 * other reply, a parse error or a network failure restores the button.
 */
package ir.ixvaRel.App.Login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import ir.ixvaRel.App.MainActivity;
import ir.ixvaRel.App.R;
import ir.ixvaRel.App.application;
import ir.ixvaRel.App.utils.md5;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    public EditText studentCodeField, passwordField;
    public ProgressBar progressBar;
    /**
     * Set once in onCreate from the Secure ANDROID_ID. It is reused both in the query string and
     * in the stored login key, so it must be filled before login runs.
     */
    public String deviceId;
    public Button signInButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        studentCodeField = findViewById(R.id.login_student_code);
        passwordField = findViewById(R.id.login_password);
        progressBar = findViewById(R.id.login_pb);
        deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        signInButton = findViewById(R.id.login_signin_btn);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty fields are rejected on the device with a toast and no request is made;
                // input made only of spaces still passes this check.
                if (studentCodeField.getText().toString().equals("") || passwordField.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "لطفا همه مقادیر را وارد کنید!", Toast.LENGTH_SHORT).show();
                } else {
                    // Both values are lowercased before sending, so the server receives the same
                    // text whatever case the user typed.
                    login(studentCodeField.getText().toString().toLowerCase(), passwordField.getText().toString().toLowerCase());
                }
            }
        });
    }

    public void login(String studentCode, String password) {
        String api = application.getServerUrl();
        // Each parameter begins with '&', and the first one is cut off later with substring(1),
        // giving a query such as device_id=...&version_code=3&version_name=1.3&...
        String params = "&device_id=" + deviceId +
                "&version_code=" + 3 +
                "&version_name=" + "1.3" +
                "&android_sdk=" + Build.VERSION.SDK_INT +
                "&device=" + Build.MANUFACTURER + " " + Build.MODEL;

        final ProgressDialog progressDialog = new ProgressDialog(this);
        AsyncHttpClient client = new AsyncHttpClient();
        // The code and password go as encoded parameters, so their characters can't change the query.
        RequestParams loginParams = new RequestParams();
        loginParams.put("student_code", studentCode);
        loginParams.put("password", password);
        // The client adds the RequestParams to a URL that already carries the device query, so the
        // server receives both sets of parameters in one GET.
        client.get(api + "?" + params.substring(1), loginParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The bar takes the button's place during the request, which blocks a second tap;
                // each outcome below puts the button back unless the screen moves on.
                progressBar.setVisibility(View.VISIBLE);
                signInButton.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismiss();
                // Starts empty so that if decoding fails, the reply falls through to JSON parsing,
                // which throws and is then shown as a wrong login.
                String serverAnswer = "";
                try {
                    serverAnswer = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                }


                // Exact match only. On this reply the form is re-enabled without clearing the
                // password.
                if (serverAnswer.equals("STOPED")) {
                    Toast.makeText(LoginActivity.this, "لطفا نرم افزار را به روزرسانی کنید", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    signInButton.setVisibility(View.VISIBLE);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(serverAnswer);
                        // getInt throws JSONException when id is missing or not numeric, which
                        // lands in the same wrong-login branch as an id of zero or less.
                        int id = jsonObject.getInt("id");
                        if (id > 0) {
                            md5 md5 = new md5();
                            // The key is the result of md5.hash on the id, the device id and a
                            // fixed salt joined as one string; for example, id 42 on device abc
                            // hashes "42abc" followed by the salt, so the key is tied to this
                            // device.
                            String loginKey = md5.hash(id + deviceId + "YOUR_LOGIN_SALT");
                            // Every profile field is read with getString before apply. If any key
                            // is missing, the exception skips apply and nothing is saved.
                            SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("login_key", loginKey);
                            // id is stored again as a string, taken straight from the JSON rather
                            // than from the int read above.
                            editor.putString("id", jsonObject.getString("id"));
                            editor.putString("student_hash", jsonObject.getString("student_hash"));
                            editor.putString("student_code", jsonObject.getString("student_code"));
                            editor.putString("name", jsonObject.getString("name"));
                            editor.putString("family", jsonObject.getString("family"));
                            editor.putString("melli", jsonObject.getString("melli"));
                            editor.putString("agency_title", jsonObject.getString("agency_title"));
                            editor.putString("mobile", jsonObject.getString("mobile"));
                            editor.putString("edu_field", jsonObject.getString("edu_field"));
                            editor.putString("edu_level", jsonObject.getString("edu_level"));
                            editor.putString("exam_title", jsonObject.getString("exam_title"));
                            editor.putString("face_file_name", jsonObject.getString("face_file_name"));
                            // apply writes to disk in the background, but the values are already
                            // visible in memory when MainActivity starts.
                            editor.apply();

                            Intent gotoMainActivity = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(gotoMainActivity);
                            // finish removes the login screen, so pressing back in MainActivity
                            // does not return here.
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, "کد داوطلبی یا رمز عبور اشتباه می باشد", Toast.LENGTH_SHORT).show();
                            // Only the password is cleared on rejection; the student code stays
                            // filled in for another try.
                            passwordField.setText("");
                            progressBar.setVisibility(View.GONE);
                            signInButton.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(LoginActivity.this, "کد داوطلبی یا رمز عبور اشتباه می باشد", Toast.LENGTH_SHORT).show();
                        passwordField.setText("");
                        progressBar.setVisibility(View.GONE);
                        signInButton.setVisibility(View.VISIBLE);
                    }

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] serverAnswer, Throwable error) {
                // The library routes both connection errors and non-2xx status codes here.
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, "ارتباط با سرور برقرار نمی باشد.", Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
                signInButton.setVisibility(View.VISIBLE);
            }
        });
    }


}
