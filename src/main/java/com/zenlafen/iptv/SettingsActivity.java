/*
 * Settings screen for a remote-driven TV client. It shows account status from a remote activation
 * check, switches the UI language, picks one of two player types, remaps four colour remote keys,
 * and logs out. onCreate finds the views, sends the activation request and wires the tab buttons;
 * each tab handler calls resetUIMenu, then highlights its own button and shows its panel. Key
 * remapping is a small state machine: RemoteKeyConfig resets the flags, dispatchKeyEvent passes
 * colour-key releases to SetConfig, and Next moves the blinking entry along by configStep. Choices
 * persist in the "KeyConfig", "linxinfo" and "LYNXPLAYER" preference files; logout clears
 * "LoginType".
 */
package com.zenlafen.iptv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.zenlafen.iptv.util.AppUtils;
import com.zenlafen.iptv.util.LocaleHelper;
import com.zenlafen.iptv.util.XorCipher;
import com.zenlafen.iptv.util.ByteArrayRequest;
import com.zenlafen.iptv.objects.RequestObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding all view references and the remapping state as fields, so every method here
 * assumes onCreate has already assigned them.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Created in onCreate before validateActivation runs, because the activation request is queued
     * on it.
     */
    private RequestQueue requestQueue;
    LinearLayoutCompat accountLayout, languageLayout, remoteLayout, updateLayout, aboutLayout ;
    Button accountButton, aboutButton, languageButton, remoteButton, updateButton, logoutButton, frenchButton, englishButton, spanishButton, configButton,
            vlcButton, exoButton;;
    TextView macAddressText, codeActivationText, expireDateText, searchText, epgText, settingsText , favoritesText;
    /**
     * Read from the "LoginType" preferences and sent in the activation request body; an empty
     * string is sent as-is when no code was saved.
     */
    String activationCode = "";
    int smallTextSize =15 , textSize = 20;
    /**
     * Preference key that the next accepted colour press is written under in "KeyConfig"; Next
     * sets it to "favorites", "search", "epg" or "settings", and to "" when the session ends.
     */
    String currentKey;
    /**
     * configuring and configMode are both set true when a remapping session starts and both
     * cleared by Next once all four entries are done; dispatchKeyEvent checks both.
     */
    boolean configuring = false;
    /**
     * These four flags record which colour key has already been used in the current session
     * (green, red, blue and yellow in dispatchKeyEvent order), so each colour can be assigned only
     * once.
     */
    boolean favoritesSet = false ;
    boolean searchSet = false ;
    boolean epgSet = false ;
    boolean settingsSet = false ;
    /**
     * Index of the entry being remapped: 0 favorites, 1 search, 2 epg, 3 settings; 4 or more ends
     * the session in Next.
     */
    int configStep = 0;
    boolean configMode = false;
    /**
     * Loaded when a session starts and shared by all four entries; Next starts it on one TextView
     * and clears it from the previous one.
     */
    Animation blinkAnimation;
    /**
     * "LYNXPLAYER" preferences holding the int "player" (0 or 1), read and written by ShowPlayer.
     */
    SharedPreferences playerPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // If the VPN check fails, the method returns before any other field is assigned, so the
        // other handlers must not run in that state.
        if (!AppUtils.checkVpnAndWarn(this)) return;
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
        SharedPreferences prefs = getSharedPreferences("LoginType", MODE_PRIVATE);
        playerPrefs = getApplicationContext().getSharedPreferences("LYNXPLAYER",MODE_PRIVATE);
        activationCode = prefs.getString("code", "");

        frenchButton = findViewById(R.id.langue_fr);
        englishButton = findViewById(R.id.langue_en);
        spanishButton = findViewById(R.id.langue_es);
        configButton = findViewById(R.id.config_btn);

        String langue=Locale.getDefault().getLanguage();
        Log.e("LANGUE   ", langue);

        // Only fr, en and es have buttons; any other device language falls back to showing the fr
        // check mark.
        switch(langue){
            case "fr":
                selectView("fr");
                break;
            case "en":
                selectView("en");
                break;
            case "es":
                selectView("es");
                break;
             default:
                 selectView("fr");
        }

        // Activation code
        codeActivationText = findViewById(R.id.code_activation);

        // Expire Date
        expireDateText = findViewById(R.id.expire_date);

        // The request body is built from the saved activation code, then XOR-encoded to Base64
        // with the same decoded key that validateActivation later uses to decode the reply.
        RequestObject requestObject = new RequestObject(this,"active", activationCode);
        String rawBody = requestObject.getJson();

        Log.e("BODY ====", rawBody);
        rawBody = XorCipher.encodeToBase64(rawBody, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT)));
        validateActivation(rawBody);

        // MAC address
        macAddressText = findViewById(R.id.mac_adress);
        // Fills the MAC address from AppUtils; the value is display-only in this class.
        macAddressText.setText(AppUtils.getMacAddress2(getApplicationContext()));

        accountLayout = findViewById(R.id.layout_account);
        languageLayout = findViewById(R.id.layout_language);
        remoteLayout = findViewById(R.id.layout_remote);
        updateLayout = findViewById(R.id.layout_update);
        aboutLayout = findViewById(R.id.layout_about);

        accountButton = findViewById(R.id.account);
        aboutButton = findViewById(R.id.about);
        languageButton = findViewById(R.id.language);
        remoteButton = findViewById(R.id.remote);
        updateButton = findViewById(R.id.update);
        logoutButton = findViewById(R.id.deconnexion);
        settingsText = findViewById(R.id.settings);
        searchText = findViewById(R.id.search);
        epgText = findViewById(R.id.epg);
        favoritesText = findViewById(R.id.favorites);

        // Starts the remote-key remapping flow after the user confirms the dialog.
        configButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteKeyConfig();
            }
        });

        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetUIMenu();
                accountButton.setBackgroundResource(R.drawable.text_effect);
                accountButton.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
                accountLayout.setVisibility(View.VISIBLE);
            }
        });
        // The NEGATIVE button, labelled with the ok string, performs the logout, and the POSITIVE
        // button, labelled cancel, only dismisses.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this, R.style.AppCompatAlertDialogStyle).create();
                alertDialog.setMessage(getString(R.string.are_you_sure_you_want_to_logout));
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SharedPreferences sharedPreferences = getSharedPreferences("LoginType", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Clearing all of "LoginType" removes the saved activation code as well as
                        // the login type.
                        editor.clear();
                        editor.apply();
                        Intent intent = new Intent(getApplicationContext(), AuthenticationActivity.class);
                        startActivity(intent);
                        // finishAffinity closes every activity in this task, so back cannot return
                        // to a logged-in screen after AuthenticationActivity starts.
                        finishAffinity();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetUIMenu();
                aboutButton.setBackgroundResource(R.drawable.text_effect);
                aboutButton.setTextSize(textSize);
                aboutButton.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
                aboutLayout.setVisibility(View.VISIBLE);
            }
        });
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetUIMenu();
                languageButton.setBackgroundResource(R.drawable.text_effect);
                languageButton.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
                languageButton.setTextSize(textSize);
                languageLayout.setVisibility(View.VISIBLE);
            }
        });
        remoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetUIMenu();
                remoteButton.setBackgroundResource(R.drawable.text_effect);
                remoteButton.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
                remoteButton.setTextSize(textSize);
                remoteLayout.setVisibility(View.VISIBLE);
            }
        });
        // Unlike the other tabs, this panel is made visible inside ShowPlayer after the player
        // buttons are wired and the current choice is marked.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetUIMenu();
                updateButton.setBackgroundResource(R.drawable.text_effect);
                updateButton.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
                updateButton.setTextSize(textSize);
                ShowPlayer();
            }
        });
        frenchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LangueSelected(v.getId());
            }
        });
        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LangueSelected(v.getId());
            }
        });
        spanishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LangueSelected(v.getId());
            }
        });

        // Initial state is the account tab, done the same way as the account button handler, with
        // the larger text size as well.
        resetUIMenu();
        accountButton.setBackgroundResource(R.drawable.text_effect);
        accountButton.setTextSize(textSize);
        accountButton.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        accountLayout.setVisibility(View.VISIBLE);
        // Needs the four TextViews found above, since it colours them from the saved or default
        // key mapping.
        GetDefaultKeyRemote();
    }

    /**
     * Puts every tab button back to unselected (left-aligned, spinner background) and hides every
     * panel; each tab handler calls this first and then highlights only its own button. It does
     * not reset text size, so a size set by a tab click stays.
     */
    public void resetUIMenu(){
        accountButton.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        aboutButton.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        languageButton.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        remoteButton.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        updateButton.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        logoutButton.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);

        accountButton.setBackgroundResource(R.drawable.spinner);
        aboutButton.setBackgroundResource(R.drawable.spinner);
        languageButton.setBackgroundResource(R.drawable.spinner);
        remoteButton.setBackgroundResource(R.drawable.spinner);
        updateButton.setBackgroundResource(R.drawable.spinner);

        accountLayout.setVisibility(View.GONE);
        aboutLayout.setVisibility(View.GONE);
        languageLayout.setVisibility(View.GONE);
        remoteLayout.setVisibility(View.GONE);
        updateLayout.setVisibility(View.GONE);

    }


    /**
     * Sends a Volley POST (method 1) to the decoded endpoint with the encoded body as form field
     * "json". On reply it XOR-decodes the bytes with the same key and parses JSON; status "100"
     * shows "expire" and the code saved in the "CODELYNX" preferences. Any other status shows
     * "null" and a dialog with the server's "message". Parse and network errors are only logged,
     * leaving the fields unchanged.
     */
    private void validateActivation(String rawBody) {
        final String finalActivationCode = rawBody;
        ByteArrayRequest jsonObjectRequest = new ByteArrayRequest(1, new String(Base64.decode(AppUtils.encodedUrl, Base64.DEFAULT)), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                Log.e("response","      "+ XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));
                SharedPreferences sp = getSharedPreferences("CODELYNX", 0);
                String cd = sp.getString("code","");
                try {
                    JSONObject jObject = new JSONObject(XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));
                    // Status is compared as a string, so a reply of "100" matches but a numeric
                    // 100 would throw inside getString only if missing; getString returns the
                    // number's text, so both forms match.
                    if (jObject.getString("status").equals("100")) {
                        expireDateText.setText(jObject.get("expire").toString());
                        codeActivationText.setText(cd);
                    } else {
                        expireDateText.setText("null");
                        codeActivationText.setText("null");
                        final AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this,R.style.AppCompatAlertDialogStyle).create();
                        alertDialog.setMessage(jObject.getString("message"));
                        // Volley delivers responses on the main thread, so updating views and
                        // showing a dialog here is allowed.
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                } catch (JSONException e) {
                    Log.d("Error", e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The body actually comes from getParams, which ByteArrayRequest is expected to
                // encode; this header only labels it.
                headers.put("Content-Type", "multipart/form-data");
                headers.put("User-Agent", "LYNX IPTV Player BetaV2");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("json", finalActivationCode);
                return map;
            }
        };
        // 30000 ms timeout with 0 retries and backoff 1.0, so a slow server gets one 30-second
        // attempt and then the error listener just logs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Maps a language button id to "fr", "en" or "es" and saves it in "linxinfo" under "langue";
     * any other id returns without saving. commit writes synchronously, so the value is stored
     * before setLocale restarts the activity.
     */
    public void LangueSelected(int id) {
        SharedPreferences shared = getSharedPreferences("linxinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        String langue = "";

        switch (id){
            case R.id.langue_fr:
                langue="fr";
                break;
            case R.id.langue_en:
                langue="en";
                break;
            case R.id.langue_es:
                langue="es";
                break;
            default:
                return;
        }
        editor.putString("langue", langue);
        editor.commit();
        setLocale(langue);
        LocaleHelper.setLocale(getApplicationContext(),langue);
    }

    /**
     * Puts the check icon on the right of the matching button and clears the other two; any value
     * other than "fr" or "es" checks English.
     */
    public void selectView(String langue){
        Drawable check = getApplicationContext().getResources().getDrawable(R.drawable.ic_check_iconsvg);
        if(langue.equals("fr")){
            frenchButton.setCompoundDrawablesWithIntrinsicBounds (null, null, check,null);
            englishButton.setCompoundDrawablesWithIntrinsicBounds (null,null,null,null);
            spanishButton.setCompoundDrawablesWithIntrinsicBounds (null, null, null,null);
        }else if(langue.equals("es")) {
            spanishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, check,null);
            frenchButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
            englishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }
        else{
            englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, check,null);
            frenchButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
            spanishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }
    }

    /**
     * Applies the locale to the app resources and to the layout direction, then restarts this
     * activity with its own intent so every layout is inflated again with the new strings. Callers
     * should expect this activity to finish right after the call.
     */
    public void setLocale(String localeName) {
        LocaleHelper.setLocale(getApplicationContext(), localeName);
       Locale locale = new Locale(localeName);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.locale = locale;
        resources.updateConfiguration(conf, displayMetrics);

        Configuration overrideConfiguration = getResources().getConfiguration();
        overrideConfiguration.setLayoutDirection(new Locale(localeName));
        getResources().updateConfiguration(overrideConfiguration, getResources().getDisplayMetrics());
        startActivity(getIntent());
        finish();
    }

    /**
     * Asks for confirmation before remapping. On confirm it resets all four flags and step to 0,
     * paints the four entries white, hides the config button so a second session can't start
     * mid-way, loads the blink animation and calls Next to start on favorites.
     * setCancelable(false) forces one of the two buttons.
     */
    public  void RemoteKeyConfig(){
        final AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this, R.style.AppCompatAlertDialogStyle).create();
        alertDialog.setMessage(getString(R.string.message_change_config));
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.changer), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                configuring=true;
                configMode = true;
                configStep=0;
                favoritesSet = false;
                searchSet = false;
                epgSet = false;
                settingsSet = false;
                favoritesText.setTextColor(Color.WHITE);
                setDrawableTint(favoritesText, Color.WHITE);
                searchText.setTextColor(Color.WHITE);
                setDrawableTint(searchText, Color.WHITE);
                epgText.setTextColor(Color.WHITE);
                setDrawableTint(epgText, Color.WHITE);
                settingsText.setTextColor(Color.WHITE);
                setDrawableTint(settingsText, Color.WHITE);
                configButton.setVisibility(View.GONE);
                blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
                Next();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Reads each of the four entries from "KeyConfig", using -1 as "not saved". Missing ones get
     * the defaults favorites red, search green, epg blue, settings yellow, which are written back
     * in one apply, so after the first run all four keys exist.
     */
    public void GetDefaultKeyRemote() {
        SharedPreferences shared = getSharedPreferences("KeyConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        if(shared.getInt("favorites",-1)==-1) {
            SetColor(favoritesText, Color.RED);
            editor.putInt("favorites", Color.RED);
        }
        else{
            SetColor(favoritesText, shared.getInt("favorites",-1));
        }
        if(shared.getInt("search",-1)==-1) {
            SetColor(searchText, Color.GREEN);
            editor.putInt("search", Color.GREEN);
        }
        else{
            SetColor(searchText, shared.getInt("search",-1));
        }
        if(shared.getInt("epg",-1)==-1) {
            SetColor(epgText, Color.BLUE);
            editor.putInt("epg", Color.BLUE);
        }
        else{
            SetColor(epgText, shared.getInt("epg",-1));
        }
        if(shared.getInt("settings",-1)==-1) {
            SetColor(settingsText, Color.YELLOW);
            editor.putInt("settings", Color.YELLOW);
        }
        else{
            SetColor(settingsText, shared.getInt("settings",-1));
        }
        editor.apply();
    }

    /**
     * Tints the left compound drawable (index 0 of left, top, right, bottom); each TextView passed
     * here needs a left drawable, otherwise setTint is called on null.
     */
    private void setDrawableTint(TextView textView, int color) {
        Drawable drawable = textView.getCompoundDrawables()[0];
        drawable.setTint(color);
    }

    /**
     * Colours both the label text and its left icon, so the entry shows the colour key it is
     * mapped to.
     */
    public void SetColor(TextView childView, int color) {
        childView.setTextColor(color);
        setDrawableTint(childView, color);
    }


    /**
     * Advances the blinking highlight by configStep: step 0 starts favorites; steps 1 to 3 stop
     * the previous entry and start the next; any higher step stops settings, shows the config
     * button again, clears currentKey and both mode flags, and shows a toast. Example: after the
     * fourth accepted key configStep is 4, so the default branch ends the session.
     */
    public void Next(){
        switch (configStep){
            case 0:
                currentKey = "favorites";
                favoritesText.startAnimation(blinkAnimation);
                return;
            case 1:
                favoritesText.clearAnimation();
                currentKey = "search";
                searchText.startAnimation(blinkAnimation);
                return;
            case 2:
                searchText.clearAnimation();
                currentKey = "epg";
                epgText.startAnimation(blinkAnimation);
                return;
            case 3:
                epgText.clearAnimation();
                currentKey = "settings";
                settingsText.startAnimation(blinkAnimation);
                return;
            default:
                settingsText.clearAnimation();
                configButton.setVisibility(View.VISIBLE);
                currentKey = "";
                configuring = false;
                Toast.makeText(this,R.string.configuration_is_modified,Toast.LENGTH_SHORT).show();
                configMode = false;
        }
    }

    /**
     * Only the four colour keys are handled; any other key returns before anything is painted or
     * saved. The colour is written under currentKey, so it must be called while a session is on
     * step 0 to 3.
     */
    public void SetConfig(int keyCode) {
        int keyColor = -1;
        switch (keyCode) {
            case KeyEvent.KEYCODE_PROG_RED:
                keyColor = Color.RED ;
                break; // red

            case KeyEvent.KEYCODE_PROG_GREEN:
                keyColor = Color.GREEN ;
                break; // green

            case KeyEvent.KEYCODE_PROG_YELLOW:
                keyColor = Color.YELLOW;
                break; // yellow
            case KeyEvent.KEYCODE_PROG_BLUE:
                keyColor = Color.BLUE ;
                break; // blue
            default:
                return;
        }
        // Paints the entry for the current configStep before saving, which is why callers
        // increment configStep only after this call.
        UpdateColor(keyColor);
        SharedPreferences shared = getSharedPreferences("KeyConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(currentKey, keyColor);
        editor.apply();
    }

    /**
     * Chooses the TextView by configStep rather than currentKey; a step above 3 matches no case
     * and paints nothing.
     */
    public void UpdateColor(int color) {
        switch (configStep){
            case 0:
                favoritesText.setTextColor(color);
                setDrawableTint(favoritesText, color);
                break;
            case 1:
                searchText.setTextColor(color);
                setDrawableTint(searchText, color);
                break;
            case 2:
                epgText.setTextColor(color);
                setDrawableTint(epgText, color);
                break;
            case 3:
                settingsText.setTextColor(color);
                setDrawableTint(settingsText, color);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling finishes this screen, MenuActivity is started
        // explicitly.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
        startActivity(intent);

    }

    // In config mode each colour key, on release, is assigned to the blinking entry once
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Logs every key code passing through, whether or not a session is running.
        Log.e("KEY", e.getKeyCode() + "  184  183  185  186");
        if(configMode){
            // Only key-up is handled for colour keys; their key-down events fall through to super.
            // Example: at configStep 0 a green release stores Color.GREEN under "favorites", sets
            // favoritesSet, moves to step 1 and starts search blinking; a second green release
            // then only shows the already-used toast.
            if(e.getKeyCode() == KeyEvent.KEYCODE_PROG_GREEN && e.getAction() == KeyEvent.ACTION_UP){
                if(configuring && !favoritesSet){
                    SetConfig(e.getKeyCode());
                    favoritesSet = true;
                    configStep++;
                    Next();
                }else
                {
                    Toast.makeText(this,R.string.already_used,Toast.LENGTH_SHORT).show();
                }
                return true;
            } else if(e.getKeyCode() == KeyEvent.KEYCODE_PROG_RED && e.getAction() == KeyEvent.ACTION_UP){
                if(configuring && !searchSet) {
                    SetConfig(e.getKeyCode());
                    searchSet = true;
                    configStep++;
                    Next();
                }else
                {
                    Toast.makeText(this,R.string.already_used,Toast.LENGTH_SHORT).show();
                }
                return true;
            }else if(e.getKeyCode() == KeyEvent.KEYCODE_PROG_BLUE && e.getAction() == KeyEvent.ACTION_UP){
                if(configuring && !epgSet){
                    SetConfig(e.getKeyCode());
                    epgSet = true;
                    configStep++;
                    Next();
                }
                else
                {
                    Toast.makeText(this,R.string.already_used,Toast.LENGTH_SHORT).show();
                }
                return true;
            } else if(e.getKeyCode() == KeyEvent.KEYCODE_PROG_YELLOW && e.getAction() == KeyEvent.ACTION_UP){
                if(configuring && !settingsSet){
                    SetConfig(e.getKeyCode());
                    settingsSet = true;
                    configStep++;
                    Next();
                }
                else
                {
                    Toast.makeText(this,R.string.already_used,Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            // Non-colour keys during a session are passed on normally, so focus navigation still
            // works.
            return super.dispatchKeyEvent(e);
        }
        return super.dispatchKeyEvent(e);
    }

    /**
     * Called each time the update tab is opened; it looks up the two player buttons and sets their
     * listeners again, which replaces the earlier ones. It then marks the saved choice (default 0
     * when "player" is unset) and shows the panel.
     */
    public void ShowPlayer() {
        vlcButton = findViewById(R.id.vlc_player);
        exoButton = findViewById(R.id.exo_player);

        vlcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = playerPrefs.edit();
                // Stores 0 for vlcButton and 1 for exoButton; apply followed by commit writes the
                // same value, and commit returns only after it is on disk.
                editor.putInt("player", 0);
                editor.apply();
                editor.commit();
                selectPlayer(0);
            }
        });

        exoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = playerPrefs.edit();
                editor.putInt("player", 1);
                editor.apply();
                editor.commit();
                selectPlayer(1);
            }
        });

        int playerType = playerPrefs.getInt("player", 0);
        selectPlayer(playerType);
        updateLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 0 pour vlc et 1 pour exo
    private void selectPlayer(int playerType) {
        Drawable checkIcon = getApplicationContext().getResources().getDrawable(R.drawable.ic_check_iconsvg);
        if(playerType==0){
            vlcButton.setCompoundDrawablesWithIntrinsicBounds(null, null, checkIcon, null);
            exoButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }else{
            exoButton.setCompoundDrawablesWithIntrinsicBounds(null, null, checkIcon, null);
            vlcButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

}
