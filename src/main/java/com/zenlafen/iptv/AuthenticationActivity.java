/*
 * Gates entry to MenuActivity behind a code check against a remote server. onCreate reads any
 * stored code, and if the LoginType preferences already hold one it sends the request at once as
 * an automatic login; otherwise it shows the entry form, whose button sends the typed code. Both
 * paths build a RequestObject JSON body, pass it through XorCipher with a token decoded from
 * AppUtils, and hand the result to verifyCode. verifyCode posts it through the shared Volley queue
 * and turns the reply into navigation or a dialog. The autoLogin flag set in onCreate decides
 * whether a success goes straight to the menu or first shows account details and saves the code.
 */
package com.zenlafen.iptv;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.zenlafen.iptv.util.AppUtils;
import com.zenlafen.iptv.util.XorCipher;
import com.zenlafen.iptv.util.ByteArrayRequest;
import com.zenlafen.iptv.objects.RequestObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationActivity extends AppCompatActivity {

    Button submitButton;
    EditText codeInput;
    /**
     * Captured once in onCreate; the submit button reads this stored value, so connectivity gained
     * later is not noticed until the activity is created again.
     */
    boolean connected;
    ProgressBar progressBar;
    /**
     * True only when onCreate found a saved LoginType code; verifyCode reads it to choose the
     * success path, and any non-success status sets it back to false so a later manual submit
     * takes the details-and-save path.
     */
    boolean autoLogin = false;
    /**
     * Sent as the request type in every RequestObject built here; nothing in this class changes
     * it.
     */
    private String requestType = "active";
    /**
     * Created in onCreate after the VPN check passes; verifyCode adds to it without a null check,
     * so it must be assigned before any request is sent.
     */
    private RequestQueue requestQueue;
    /**
     * The code entry form; hidden while a request is in flight and shown again on every failure
     * path.
     */
    LinearLayout contentLayout;




    @Override
    protected void onCreate(Bundle savedInstanceState) {




        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentification);
        AppUtils.enableWifi(this);

        // When AppUtils.checkVpnAndWarn returns false, onCreate stops here, so the queue, views
        // and button listener are never set up for this instance.
        if (!AppUtils.checkVpnAndWarn(this)) return;
        requestQueue = Volley.newRequestQueue(this);
        connected = AppUtils.isOnline(getApplicationContext());

        // The offline dialog does not stop onCreate, so the form and listeners below are still set
        // up behind it.
        if (!connected) {
            AlertDialog alertDialog = new AlertDialog.Builder(AuthenticationActivity.this,R.style.AppCompatAlertDialogStyle).create();

            alertDialog.setMessage(getString(R.string.check_connection));
            alertDialog.setCancelable(false);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                    (dialog, which) -> {
                        dialog.dismiss();
                        // This lambda runs only after a tap, by which time onCreate has finished
                        // and progressBar has been assigned further down.
                        progressBar.setVisibility(View.GONE);
                    });

            alertDialog.show();

        }


        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);


        contentLayout=(LinearLayout) findViewById(R.id.interface1);
        // The form starts hidden; the branch below shows it only when there is no saved LoginType
        // code.
        contentLayout.setVisibility(View.GONE);
        // Two preference files are used: CODELYNX holds the code that prefills the field and is
        // sent on automatic login, while LoginType only acts as the trigger; both are written
        // together after a successful manual login.
        SharedPreferences sharedPref = this.getSharedPreferences("CODELYNX", MODE_PRIVATE);
        String code = sharedPref.getString("code", "");
        SharedPreferences sharedPrefAuth = this.getSharedPreferences("LoginType", MODE_PRIVATE);

        String codeAuth = sharedPrefAuth.getString("code", "");

        // A non-empty LoginType code can only come from the save in the success dialog below, so
        // this branch means an earlier manual login succeeded.
        if (!codeAuth.equals("")) {
            progressBar.setVisibility(View.VISIBLE);
            autoLogin = true;
            RequestObject requestObject = new RequestObject(this, requestType,code);
            String body = requestObject.getJson();
            Log.e("Body  ",body);
            // The token is Base64-decoded from AppUtils.encodedTokenA on every use and passed with
            // the JSON body to XorCipher.encodeToBase64; verifyCode decodes the reply with the
            // same decoded token.
            String crypted = XorCipher.encodeToBase64(body,new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT)));
            verifyCode(crypted);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        submitButton = (Button) findViewById(R.id.submitcode);
        codeInput = (EditText) findViewById(R.id.editTextCode);
        // Prefills the field with the CODELYNX code, or an empty string when none is saved, so a
        // returning user can resubmit without typing.
        codeInput.setText(sharedPref.getString("code", ""));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the value captured in onCreate, not a fresh connectivity check.
                if (connected) {
                    String code = codeInput.getText().toString();
                    // The form is hidden before the empty check; for an empty code the dialog's
                    // button shows it again, and for a real code it stays hidden until verifyCode
                    // reports a failure.
                    contentLayout.setVisibility(View.GONE);
                    if (code.isEmpty()) {
                        AlertDialog alertDialog = new AlertDialog.Builder(AuthenticationActivity.this,R.style.AppCompatAlertDialogStyle).create();
                        alertDialog.setTitle(getString(R.string.error));
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(getString(R.string.empty_code));
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                                (dialog, which) -> {
                                    contentLayout.setVisibility(View.VISIBLE);
                                    dialog.dismiss();
                                });

                        alertDialog.show();
                    } else {
                        // The spinner stays visible until one of verifyCode's failure handlers
                        // hides it or the activity finishes.
                        progressBar.setVisibility(View.VISIBLE);

                        RequestObject requestObject = new RequestObject(getApplicationContext(), requestType,code);
                        String body = requestObject.getJson();
                        String crypted = XorCipher.encodeToBase64(body,new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT)));
                        verifyCode(crypted);

                    }
                } else {
                    Toast.makeText(AuthenticationActivity.this, getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }
            }

        });




        // The three permissions are requested back to back with request codes 1, 2 and 3, which
        // onRequestPermissionsResult matches by number.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    1);

        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    2);

        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    3);

        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Each case reads only grantResults[0], since every request here asks for a single
        // permission; the length check keeps an empty result array from throwing.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this,
                                Manifest.permission.READ_PHONE_STATE)
                                == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                    // After phone-state access is granted, fine location is asked for again if it
                    // is still missing.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            2);

                }
                break;
            }

            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            3);

                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED &&ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED   ){
                    // Asks for coarse location again under request code 3, so its result comes
                    // back to this same case.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            3);

                }
                break;
            }

        }
        // Reached after every case and for unmatched request codes, so the superclass always
        // receives the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    /**
     * Posts the already encoded body to the address decoded from AppUtils.encodedUrl and handles
     * the reply in Volley's listeners. The body travels as the form field json supplied by
     * getParams; a JSON reply with status 100 leads to MenuActivity, and any other status,
     * unreadable reply or network error brings the form back with the spinner hidden.
     */
    private void verifyCode(final String body) {


        // Volley's method value 1 is POST, matching the inline note.
        ByteArrayRequest request = new ByteArrayRequest(1 /* POST */, new String(Base64.decode(AppUtils.encodedUrl, Base64.DEFAULT)),
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {

                        String tokenA = new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT));


                        // The raw response bytes are turned back into text with the same decoded
                        // token used to encode the request.
                        String result = XorCipher.xorToString(response,tokenA);



                        try {
                            // A malformed reply or any missing key read below throws
                            // JSONException, which lands in the catch that restores the form.
                            JSONObject obj = new JSONObject(result);


                            Log.e("OBJECT", obj.toString());
                            // getString converts non-string values, so both "100" and a bare
                            // number 100 in the reply count as success.
                            if (obj.getString("status").equals("100")) {

                                // Automatic login skips the details dialog and leaves both
                                // preference files untouched.
                                if (autoLogin == true) {

                                    Intent startIntent = new Intent(AuthenticationActivity.this, MenuActivity.class);
                                    AuthenticationActivity.this.startActivity(startIntent);
                                    finish();

                                } else {

                                    // The manual path needs message, expire and osd in the reply;
                                    // if any is absent, get throws and the form is shown again
                                    // without a dialog.
                                    String message = obj.get("message").toString();
                                    String expiredDate = obj.get("expire").toString();
                                    String osd = obj.get("osd").toString();


                                    AlertDialog alertDialog = new AlertDialog.Builder(AuthenticationActivity.this,R.style.AppCompatAlertDialogStyle).create();
                                    alertDialog.setCancelable(false);
                                    alertDialog.setMessage(getString(R.string.message) + message
                                            + "\nosd :" + osd + "\n" + getString(R.string.expired_date) + expiredDate);
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                    // Both files get the text still in codeInput, which
                                                    // holds the submitted code because the field is
                                                    // never cleared; writing LoginType is what makes the
                                                    // next launch take the automatic path.
                                                    SharedPreferences pref = getSharedPreferences("CODELYNX", MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = pref.edit();

                                                    SharedPreferences pref2 = getSharedPreferences("LoginType", MODE_PRIVATE);
                                                    SharedPreferences.Editor editor2 = pref2.edit();
                                                    editor2.putString("code", codeInput.getText().toString());
                                                    editor2.apply();

                                                    editor.putString("code", codeInput.getText().toString());
                                                    editor.apply();

                                                    Intent startIntent = new Intent(AuthenticationActivity.this, MenuActivity.class);
                                                    AuthenticationActivity.this.startActivity(startIntent);
                                                    // Finishing removes this screen from the back stack,
                                                    // so Back from the menu does not return to the code
                                                    // form.
                                                    finish();

                                                }
                                            });

                                    alertDialog.show();


                                }


                            } else {


                                AlertDialog alertDialog = new AlertDialog.Builder(AuthenticationActivity.this,R.style.AppCompatAlertDialogStyle).create();
                                alertDialog.setCancelable(false);
                                String statusId = obj.get("status").toString();
                                String status;
                                // Statuses 102, 103 and 104 map to string resources, and any other
                                // status uses the server's message; every branch appends the osd
                                // value, so a reply without osd throws here.
                                switch (statusId) {
                                    case "102":
                                        status = getString(R.string.suspended) + "\nosd :"+ obj.get("osd").toString();
                                        break;
                                    case "103":
                                        status = getString(R.string.not_found)+ "\nosd :"+ obj.get("osd").toString();
                                        break;
                                    case "104":
                                        status = getString(R.string.expired)+ "\nosd :"+ obj.get("osd").toString();
                                        break;

                                    default:
                                        status = obj.getString("message")+ "\nosd :"+ obj.get("osd").toString();
                                        break;
                                }
                                alertDialog.setMessage(status);
                                alertDialog.setMessage(obj.getString("message"));
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The form and spinner are restored only when the
                                                // dialog is dismissed, keeping the screen blank
                                                // behind the dialog.
                                                progressBar.setVisibility(View.GONE);
                                                contentLayout.setVisibility(View.VISIBLE);
                                                dialog.dismiss();

                                            }
                                        });
                                // Reset so a failed automatic login falls back to the manual flow,
                                // where a later success shows details and saves the code.
                                autoLogin = false;
                                alertDialog.show();


                            }


                        } catch (JSONException e) {

                            // A parse failure shows no dialog; the user just sees the form again.
                            Log.d("Error", e.toString());
                            contentLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            return;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network errors and the single timeout allowed by the retry policy; like a
                // parse failure, it only restores the form.
                VolleyLog.e("Error: ", error.getMessage());
                contentLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "multipart/form-data");
                params.put("User-Agent", "LYNX IPTV Player BetaV2");
                return params;
            }


            @Override
            public Map<String, String> getParams() {
                Map<String, String> p = new HashMap<String, String>();
                p.put("json", body);
                return p;
            }
        };
        // A 30000 ms timeout with 0 retries means one attempt: a slow server produces a single
        // error callback after about 30 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the VPN check each time the screen returns to the foreground; unlike in
        // onCreate, its result is ignored.
        AppUtils.checkVpnAndWarn(this);
    }



}
