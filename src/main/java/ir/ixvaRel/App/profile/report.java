/*
 * A screen where the student sends a report with a title and a body. Tapping send checks that both
 * fields have text, reads the stored student code from the "user" preferences, and posts a JSON
 * body to the backend REST endpoint with AsyncHttpClient. The reply text decides the outcome:
 * exactly "ok" shows a success toast and leaves the screen, any other reply shows an error toast,
 * and a transport failure shows a connection toast. A non-cancelable progress dialog stays up from
 * the send until onFinish.
 */
package ir.ixvaRel.App.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import ir.ixvaRel.App.R;
import ir.ixvaRel.App.application;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class report extends Fragment {

    public ImageButton backButton;
    public EditText titleInput, contentInput;
    public Button sendButton;
    public Context context;
    /**
     * Holds the raw reply text of the latest request and is overwritten on each send.
     */
    public String response;
    /**
     * This field, requestEntity and httpClient are rebuilt on every send tap.
     */
    public JSONObject requestJson;
    public StringEntity requestEntity;
    public AsyncHttpClient httpClient;
    public ProgressDialog progressDialog;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public report() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        // The container's context serves the preferences, the toasts and the HTTP call.
        context = container.getContext();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("در حال ارسال اطلاعات");
        progressDialog.setIndeterminate(true);
        // Because it can't be cancelled, it stays up over the send button until onFinish dismisses
        // it.
        progressDialog.setCancelable(false);

        backButton = view.findViewById(R.id.report_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireActivity().onBackPressed();
            }
        });

        titleInput = view.findViewById(R.id.report_title);
        contentInput = view.findViewById(R.id.report_content);
        sendButton = view.findViewById(R.id.report_send_btn);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only exactly empty text is refused, so a field holding only spaces passes the
                // check.
                if (!titleInput.getText().toString().equals("") && !contentInput.getText().toString().equals("")) {

                    String title = titleInput.getText().toString();
                    String content = contentInput.getText().toString();

                    progressDialog.show();
                    SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                    // When no code is stored, the default "0" is used and the request still goes
                    // out with it.
                    String studentCode = prefs.getString("student_code", "0");

                    requestJson = new JSONObject();
                    try {
                        // The "action" field names the server operation. The other three fields
                        // carry the data for it.
                        requestJson.put("action", "ixvarel_report");
                        requestJson.put("student_code", studentCode);
                        requestJson.put("report_title", title);
                        requestJson.put("report_content", content);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Encoding as UTF-8 keeps non-ASCII title and content text intact in the
                    // request body.
                    requestEntity = new StringEntity(requestJson.toString(), "UTF-8");
                    httpClient = new AsyncHttpClient();
                    httpClient.post(context,
                            application.getBackendUrl() + "/rest/index.php",
                            requestEntity,
                            "application/json",
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    // The reply is decoded as UTF-8 and compared exactly, so "ok"
                                    // followed by a newline or a space counts as an error.
                                    response = new String(responseBody, Charset.forName("UTF-8"));
                                    Log.d("report_result", response);
                                    if (response.equals("ok")) {
                                        Toast.makeText(context, "گزارش شما با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                                        // The reply can arrive after the fragment has detached. In
                                        // that case getActivity returns null and leaving the
                                        // screen is skipped.
                                        if (getActivity() != null) getActivity().onBackPressed();
                                    } else {
                                        Toast.makeText(context, "مشکلی پیش آمده!", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    Toast.makeText(context, "ارتباط با سرور مقدور نیست\n اتصال خود به اینترنت را چک نمایید", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onFinish() {
                                    // onFinish runs after onSuccess or onFailure, so the dialog is
                                    // dismissed on every outcome.
                                    progressDialog.dismiss();
                                    super.onFinish();
                                }
                            });
                } else {
                    Toast.makeText(context, "لطفا همه فیلدها را پر کنید", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
