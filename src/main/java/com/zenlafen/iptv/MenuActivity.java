/*
 * Runs the main menu screen: it shows today's date, a language badge and a news dialog, plus six
 * content tiles (live, radio, quran, learn, movies, series), each paired with a download or update
 * button. Pressing download or update calls fetchCategories with a type number, which posts an
 * encoded request, stores the decoded category JSON in cachePrefs under a CAT_* key and then calls
 * the matching load method. That method sends one list request per sub-category through a
 * downloadXData method, and each response saves its list and adds to the shared downloadProgress
 * counter. The request enqueued last drives the indicator to 100 and schedules hideProgressTask.
 * Tile clicks open the browse screens only when the device was online at creation and the tile's
 * CAT_* key is non-empty.
 */
package com.zenlafen.iptv;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.obtenor.tileprogressview.TiledProgressView;
import com.zenlafen.iptv.Activities.MatchesActivity;
import com.zenlafen.iptv.Activities.SwipeView;
import com.zenlafen.iptv.Radio.SwipeViewRadio;
import com.zenlafen.iptv.util.XorCipher;
import com.zenlafen.iptv.util.AppUtils;
import com.zenlafen.iptv.util.LocaleHelper;
import com.zenlafen.iptv.util.ByteArrayRequest;
import com.zenlafen.iptv.objects.Category;
import com.zenlafen.iptv.objects.News;
import com.zenlafen.iptv.objects.RequestObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends AppCompatActivity {

    /**
     * Content tiles and their update buttons; updateButtonStates keeps each update button and its
     * matching download button mutually exclusive, based on whether that kind's CAT_* key is
     * stored.
     */
    ImageButton moviesButton, seriesButton, liveButton, radioButton, learnButton, quranButton, eventsButton, settingsButton,
            updateTvButton, updateVodButton, updateSeriesButton, updateRadioButton, updateLearnButton, updateQuranButton;
    TextView dateText, newsText, downloadTitle, languageText;
    LinearLayout downloadLayout;
    Button downloadTvButton, downloadVodButton, downloadSeriesButton, downloadRadioButton, downloadLearnButton, downloadQuranButton;
    /**
     * Preferences file "CACHELYNX", bound in onCreate. It holds the decoded category JSON under
     * CAT_LIVE, CAT_RADIOS, CAT_QURAN, CAT_LEARN, CAT_VOD and CAT_SERIES, and each sub-category
     * list under CAT_<subId>_<KIND>. An empty or missing category key is what marks a kind as not
     * downloaded.
     */
    SharedPreferences cachePrefs;
    /**
     * Progress bar inside downloadLayout, driven on a 0 to 100 scale. Category responses set it to
     * a fixed value, list responses set it to the running downloadProgress, and the last list
     * response forces 100.
     */
    TiledProgressView downloadIndicator;
    /**
     * Network state read once in onCreate and never refreshed, so every click handler gates on
     * that snapshot rather than the current connection.
     */
    private boolean online;
    /**
     * Single Volley queue created in onCreate and shared by the category, list and news requests;
     * Volley delivers their listeners on the main thread, so they can touch views directly.
     */
    private RequestQueue requestQueue;
    /**
     * Login code read from the "LoginType" preferences under "code", empty when absent; it is
     * passed into every RequestObject this screen builds.
     */
    String userCode;
    /**
     * Category list for the download in progress, replaced on each category response. Index 0 is
     * always the local favorites entry, and every later entry has at least one sub-category, which
     * the load methods rely on when dividing progress.
     */
    ArrayList<Category> categories;
    /**
     * Double-back-to-exit flag: set by the first back press and cleared by a delayed task 2
     * seconds later.
     */
    boolean backPressedOnce = false;
    /**
     * Running total of per-sub-category increments across the current download; only
     * hideProgressTask resets it to 0, so a download started before that task runs continues from
     * the old total.
     */
    int downloadProgress;

    /**
     * Created with the activity on the main thread, so posted tasks run on the main thread; it
     * carries only hideProgressTask, which onDestroy removes.
     */
    final Handler handler = new Handler();

    /**
     * Closes a finished download: posted with a 2 second delay after the last list response, or
     * after a category result with no real categories, so the full bar stays visible briefly
     * before the panel hides and counters reset.
     */
    public Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            downloadLayout.setVisibility(View.GONE);
            downloadProgress = 0;
            downloadIndicator.setProgress(0);
            Toast.makeText(MenuActivity.this, R.string.success_download, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * News items appended by the loadNews response and read by showNewsDialog at click time;
     * before the response arrives the dialog shows only its header row.
     */
    ArrayList<News> newsList = new ArrayList<>();

    /**
     * Splits 100 percent evenly across all categories, favorites included, then across each real
     * category's sub-categories, using integer division at both steps. Example: favorites plus 3
     * categories gives 100 / 4 = 25; a category with 3 sub-categories gives 25 / 3 = 8 per
     * request. The increments therefore sum to less than 100, and the last request jumps the bar
     * to 100.
     */
    private void loadLiveChannels() {
        // Never divides by zero: fetchCategories always puts favorites at index 0, so the size is
        // at least 1.
        int perCategoryIncrement = 100 / categories.size();
        // index 0 is the local favorites entry
        for (int i = 1; i < categories.size(); i++) {
            // Safe because fetchCategories drops categories whose sub-category list is empty.
            int perSubCategoryIncrement = perCategoryIncrement / categories.get(i).getSub_cats().size();
            for (int j = 0; j < categories.get(i).getSub_cats().size(); j++) {
                // One "live_list" request per sub-category, keyed by its sub id; that id also
                // names the cache key the response is stored under.
                RequestObject obj = new RequestObject(this, "live_list", userCode, categories.get(i).getSub_cats().get(j).getSub_id());
                // The request JSON is encoded with XorCipher.encodeToBase64 using the key decoded
                // from AppUtils.encodedTokenA; responses are decoded with the same key.
                String liveJson = XorCipher.encodeToBase64(obj.getJson(), new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT)));
                // Marks the last request in enqueue order, the final sub-category of the final
                // category. That request, not the last one to answer, completes the bar and
                // schedules the hide.
                if (j == categories.get(i).getSub_cats().size() - 1 && i == categories.size() - 1) {
                    downloadLiveData(liveJson, categories.get(i).getSub_cats().get(j).getSub_id(), perSubCategoryIncrement, true);
                } else {
                    downloadLiveData(liveJson, categories.get(i).getSub_cats().get(j).getSub_id(), perSubCategoryIncrement, false);
                }
            }
        }

    }

    // type: 0 live, 1 radios, 2 quran, 3 learn, 4 movies, 5 series
    private void fetchCategories(int type) {
        // The panel is shown before the request is built, so it stays visible until a success, a
        // parse failure or a network error hides it. Callers in this screen pass only types 0 to
        // 5, each mapped to its category action below.
        downloadLayout.setVisibility(View.VISIBLE);
        RequestObject requestObject = null;
        switch (type) {
            case 0: {
                requestObject = new RequestObject(this, "live_cat", userCode);
                break;
            }
            case 5: {
                requestObject = new RequestObject(this, "series_cat", userCode);
                break;
            }
            case 4: {
                requestObject = new RequestObject(this, "movies_cat", userCode);
                break;
            }
            case 1: {
                requestObject = new RequestObject(this, "radios_cat", userCode);
                break;
            }
            case 2: {
                requestObject = new RequestObject(this, "quran_cat", userCode);
                break;
            }
            case 3: {
                requestObject = new RequestObject(this, "udemy_cat", userCode);
                break;
            }
        }
        // The category request body is encoded with the same XorCipher key used for every request
        // on this screen.
        String categoryJson = XorCipher.encodeToBase64(requestObject.getJson(), new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT)));

        // POSTs to the address decoded from AppUtils.encodedUrl; ByteArrayRequest hands back raw
        // bytes, which the listener decodes with XorCipher.xorToString.
        ByteArrayRequest categoriesRequest = new ByteArrayRequest(Request.Method.POST, new String(Base64.decode(AppUtils.encodedUrl, Base64.DEFAULT)), new Response.Listener<byte[]>() {

            @Override
            public void onResponse(byte[] response) {
                // A fresh list on every response, so a new download never reuses categories from
                // the previous type or run.
                MenuActivity.this.categories = new ArrayList<Category>();
                try {
                    // The decoded text must be a JSON array of category objects; anything else
                    // throws JSONException and goes to the catch below.
                    JSONArray response_array = new JSONArray(XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));
                    // Synthetic favorites entry with id "0". It is never requested from the
                    // server, which is why every load loop starts at index 1.
                    Category favorites = new Category();
                    favorites.setCat_id("0");
                    favorites.setCat_name(getString(R.string.favorites));
                    MenuActivity.this.categories.add(favorites);
                    for (int i = 0; i < response_array.length(); i++) {
                        // Each array element is re-serialized and mapped onto Category by Gson, so
                        // the server field names must match Category's properties.
                        Gson gson = new Gson();
                        Category category = gson
                                .fromJson(response_array.getJSONObject(i)
                                                .toString(),
                                        Category.class);
                        // a category without sub-categories has no lists to download
                        if (!category.getSub_cats().isEmpty())
                            MenuActivity.this.categories.add(category);
                    }

                } catch (JSONException e) {
                    // On a parse failure the method returns before the editor is created, so the
                    // previous cached category JSON and the button states stay as they were.
                    Log.e("Error", e.toString());
                    Toast.makeText(MenuActivity.this, R.string.error_download_data, Toast.LENGTH_SHORT).show();
                    downloadLayout.setVisibility(View.GONE);
                    return;
                }
                // Stores the whole decoded response, not the filtered list, so the cached category
                // JSON still contains categories that have no sub-categories.
                SharedPreferences.Editor editor = cachePrefs.edit();
                switch (type) {
                    case 0: {
                        editor.putString("CAT_LIVE", XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));
                        // Displayed value only; downloadProgress keeps its own total, so the first
                        // list response replaces this 50 (or the 30 used by the other types) with
                        // that total.
                        downloadIndicator.setProgress(50);
                        // Runs before the editor commits; it reads only the in-memory categories
                        // list, and its requests are enqueued now while their responses arrive
                        // later.
                        loadLiveChannels();
                        break;
                    }
                    case 1: {
                        editor.putString("CAT_RADIOS", XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));
                        downloadIndicator.setProgress(30);
                        loadRadios();
                        break;
                    }
                    case 2: {
                        editor.putString("CAT_QURAN", XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));
                        downloadIndicator.setProgress(30);
                        loadQuran();
                        break;
                    }
                    case 3: {
                        editor.putString("CAT_LEARN", XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));
                        downloadIndicator.setProgress(30);
                        loadLearn();
                        break;
                    }
                    case 4: {
                        editor.putString("CAT_VOD", XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));
                        downloadIndicator.setProgress(30);
                        loadMovies();
                        break;
                    }
                    case 5: {
                        editor.putString("CAT_SERIES", XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));
                        downloadIndicator.setProgress(30);
                        loadSeries();
                        break;
                    }

                }
                // With only favorites there are no list requests, so this response itself
                // completes the bar and schedules the hide.
                if (MenuActivity.this.categories.size() == 1) {
                    // only the favorites entry: no list requests, nothing else to wait for
                    downloadIndicator.setProgress(100);
                    handler.postDelayed(hideProgressTask, 2000);
                }
                // Saves before updateButtonStates reads the CAT_* keys, so the download button
                // turns into an update button as soon as the category data lands, while list
                // requests may still be running.
                editor.commit();
                editor.apply();
                updateButtonStates();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A category failure hides the panel and writes nothing, leaving the previous
                // cache and button states untouched.
                VolleyLog.e("Error: ", error.getMessage());
                Toast.makeText(MenuActivity.this, R.string.error_download_data, Toast.LENGTH_SHORT).show();
                downloadLayout.setVisibility(View.GONE);
            }
        }) {
            // Every request on this screen sends the same two fixed headers; the encoded payload
            // always goes as the single form field "json".
            @Override
            public java.util.Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "multipart/form-data");
                params.put("User-Agent", "LYNX IPTV Player BetaV2");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("json", categoryJson);
                return params;
            }
        };
        // A 30 second timeout with zero retries: a request that times out or fails is reported
        // once through the error listener and never re-sent.
        categoriesRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(categoriesRequest);
    }

    /**
     * Requests the user's news list with an already encoded "news_user" payload. A success appends
     * to newsList; a failure is only logged, so the user just sees an empty news table.
     */
    private void loadNews(String userJson) {
        ByteArrayRequest newsRequest = new ByteArrayRequest(Request.Method.POST, new String(Base64.decode(AppUtils.encodedUrl, Base64.DEFAULT)), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {

                // The response is decoded with the same key as every other response before it is
                // parsed.
                String newStr = XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT)));
                try {
                    JSONObject obj = new JSONObject(newStr);
                    // Expects a JSON object holding an array named "New"; a missing key throws and
                    // skips every item.
                    JSONArray newsArray = obj.getJSONArray("New");
                    Gson gson = new Gson();
                    for (int i = 0; i < newsArray.length(); i++) {
                        // Items parsed before a failing element stay in newsList, because each one
                        // is added as soon as it is parsed.
                        News news = gson.fromJson(newsArray.getJSONObject(i)
                                .toString(), News.class);
                        newsList.add(news);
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
            public java.util.Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "multipart/form-data");
                params.put("User-Agent", "LYNX IPTV Player BetaV2");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("json", userJson);
                return params;
            }
        };
        newsRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(newsRequest);
    }

    /**
     * Fetches one radio sub-category's list and caches it under CAT_<catId>_RADIO, which is
     * distinct from the CAT_RADIOS key that holds the category JSON.
     */
    private void downloadRadioData(String radiosJson, String catId, int perCatSize, boolean isLast) {
        ByteArrayRequest getRadio = new ByteArrayRequest(Request.Method.POST, new String(Base64.decode(AppUtils.encodedUrl, Base64.DEFAULT)), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                SharedPreferences.Editor editor = cachePrefs.edit();
                // Each sub-category gets its own key, so a later download of the same sub id
                // overwrites only that entry.
                editor.putString("CAT_" + catId + "_RADIO", XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));
                editor.commit();
                editor.apply();
                // Adds this request's share to the running total. Responses can arrive in any
                // order, and each one moves the bar forward.
                downloadProgress += perCatSize;
                downloadIndicator.setProgress(downloadProgress);
                // Only the request flagged by loadRadios completes the bar; other requests may
                // still be answering after the hide is scheduled.
                if (isLast) {
                    downloadIndicator.setProgress(100);
                    handler.postDelayed(hideProgressTask, 2000);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failed radio sub-category hides the panel at once. The other queued requests
                // keep running and still write their lists.
                VolleyLog.e("Error: ", error.getMessage());
                Toast.makeText(MenuActivity.this, R.string.error_download_data, Toast.LENGTH_SHORT).show();
                downloadLayout.setVisibility(View.GONE);
            }
        }) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "multipart/form-data");
                params.put("User-Agent", "LYNX IPTV Player BetaV2");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("json", radiosJson);
                return params;
            }
        };
        getRadio.setRetryPolicy(new DefaultRetryPolicy(
                30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(getRadio);
    }

    /**
     * Same progress split as loadLiveChannels, using "radios_list" requests. Example: favorites
     * plus 1 category with 4 sub-categories gives 100 / 2 = 50, then 50 / 4 = 12 per request, so
     * the bar reads 12, 24, 36 and 48 before the last response forces 100.
     */
    private void loadRadios() {
        int perCatSize = 100 / categories.size();
        // index 0 is the local favorites entry
        for (int i = 1; i < categories.size(); i++) {
            int perSubCatSize = perCatSize / categories.get(i).getSub_cats().size();
            for (int j = 0; j < categories.get(i).getSub_cats().size(); j++) {
                RequestObject requestObject = new RequestObject(this, "radios_list", userCode, categories.get(i).getSub_cats().get(j).getSub_id());
                String radiosJson = XorCipher.encodeToBase64(requestObject.getJson(), new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT)));
                // The last flag depends on both indexes, so only the final sub-category of the
                // final category is marked.
                if (j == categories.get(i).getSub_cats().size() - 1 && i == categories.size() - 1) {
                    downloadRadioData(radiosJson, categories.get(i).getSub_cats().get(j).getSub_id(), perSubCatSize, true);
                } else {
                    downloadRadioData(radiosJson, categories.get(i).getSub_cats().get(j).getSub_id(), perSubCatSize, false);
                }
            }
        }
    }

    /**
     * Fetches one learn sub-category's list and caches it under CAT_<catId>_LEARN, with the same
     * progress and completion handling as the other list downloads.
     */
    private void downloadLearnData(String learnJson, String catId, int perCatSize, boolean isLast) {
        ByteArrayRequest getLearnList = new ByteArrayRequest(Request.Method.POST, new String(Base64.decode(AppUtils.encodedUrl, Base64.DEFAULT)), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {

                SharedPreferences.Editor editor = cachePrefs.edit();
                editor.putString("CAT_" + catId + "_LEARN", XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));
                editor.commit();
                editor.apply();
                downloadProgress += perCatSize;
                downloadIndicator.setProgress(downloadProgress);
                if (isLast) {
                    downloadIndicator.setProgress(100);
                    handler.postDelayed(hideProgressTask, 2000);
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                Toast.makeText(MenuActivity.this, R.string.error_download_data, Toast.LENGTH_SHORT).show();
                // As with live, radio and series, any single failure here hides the panel even
                // while other requests are still in flight.
                downloadLayout.setVisibility(View.GONE);
            }
        }) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "multipart/form-data");
                params.put("User-Agent", "LYNX IPTV Player BetaV2");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("json", learnJson);
                return params;
            }
        };
        getLearnList.setRetryPolicy(new DefaultRetryPolicy(
                30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(getLearnList);
    }

    /**
     * Learn downloads use the "udemy_list" action; the progress split and the last-request rule
     * match the other load methods.
     */
    private void loadLearn() {
        int perCategoryIncrement = 100 / categories.size();
        // Starts at 1 to skip the favorites entry, which has no sub-categories to request.
        for (int i = 1; i < categories.size(); i++) {
            int perSubCategoryIncrement = perCategoryIncrement / categories.get(i).getSub_cats().size();
            for (int j = 0; j < categories.get(i).getSub_cats().size(); j++) {
                RequestObject obj = new RequestObject(this, "udemy_list", userCode, categories.get(i).getSub_cats().get(j).getSub_id());
                String learnJson = XorCipher.encodeToBase64(obj.getJson(), new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT)));
                if (j == categories.get(i).getSub_cats().size() - 1 && i == categories.size() - 1) {
                    downloadLearnData(learnJson, categories.get(i).getSub_cats().get(j).getSub_id(), perSubCategoryIncrement, true);
                } else {
                    downloadLearnData(learnJson, categories.get(i).getSub_cats().get(j).getSub_id(), perSubCategoryIncrement, false);
                }
            }
        }
    }

    /**
     * Fetches one quran sub-category's list into CAT_<catId>_QURAN. Its error handling differs
     * from the live, radio, learn and series downloads, as noted below.
     */
    private void downloadQuranData(String quranJson, String catId, int perCatSize, boolean isLast) {
        ByteArrayRequest getQuranList = new ByteArrayRequest(Request.Method.POST, new String(Base64.decode(AppUtils.encodedUrl, Base64.DEFAULT)), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {

                SharedPreferences.Editor editor = cachePrefs.edit();
                editor.putString("CAT_" + catId + "_QURAN", XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));
                editor.commit();
                editor.apply();
                downloadProgress += perCatSize;
                downloadIndicator.setProgress(downloadProgress);
                if (isLast) {
                    downloadIndicator.setProgress(100);
                    handler.postDelayed(hideProgressTask, 2000);
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                Toast.makeText(MenuActivity.this, R.string.error_download_data, Toast.LENGTH_SHORT).show();
                // A failure hides the panel only if this was the last enqueued request; earlier
                // failures show the toast but leave the panel visible.
                if (isLast) {
                    downloadLayout.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "multipart/form-data");
                params.put("User-Agent", "LYNX IPTV Player BetaV2");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("json", quranJson);
                return params;
            }
        };
        getQuranList.setRetryPolicy(new DefaultRetryPolicy(
                30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(getQuranList);
    }

    /**
     * Quran downloads use "quran_list" requests with the same integer progress split as the other
     * load methods.
     */
    private void loadQuran() {
        int perCategoryIncrement = 100 / categories.size();
        for (int i = 1; i < categories.size(); i++) {
            int perSubCategoryIncrement = perCategoryIncrement / categories.get(i).getSub_cats().size();
            for (int j = 0; j < categories.get(i).getSub_cats().size(); j++) {
                RequestObject obj = new RequestObject(this, "quran_list", userCode, categories.get(i).getSub_cats().get(j).getSub_id());
                String quranJson = XorCipher.encodeToBase64(obj.getJson(), new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT)));
                if (j == categories.get(i).getSub_cats().size() - 1 && i == categories.size() - 1) {
                    downloadQuranData(quranJson, categories.get(i).getSub_cats().get(j).getSub_id(), perSubCategoryIncrement, true);
                } else {
                    downloadQuranData(quranJson, categories.get(i).getSub_cats().get(j).getSub_id(), perSubCategoryIncrement, false);
                }


            }
        }
    }

    /**
     * Fetches one movie sub-category's list into CAT_<catId>_VOD; like the quran downloads, a
     * failure hides the panel only for the last enqueued request.
     */
    private void downloadVodData(String movieJson, String catId, int perCatSize, boolean isLast) {
        ByteArrayRequest getMovies = new ByteArrayRequest(Request.Method.POST, new String(Base64.decode(AppUtils.encodedUrl, Base64.DEFAULT)), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {

                SharedPreferences.Editor editor = cachePrefs.edit();
                // Movie lists use the VOD suffix, matching the CAT_VOD category key checked by the
                // movies tile.
                editor.putString("CAT_" + catId + "_VOD", XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));
                editor.commit();
                editor.apply();
                downloadProgress += perCatSize;
                downloadIndicator.setProgress(downloadProgress);
                if (isLast) {
                    downloadIndicator.setProgress(100);
                    handler.postDelayed(hideProgressTask, 2000);
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                Toast.makeText(MenuActivity.this, R.string.error_download_data, Toast.LENGTH_SHORT).show();
                if (isLast) {
                    downloadLayout.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "multipart/form-data");
                params.put("User-Agent", "LYNX IPTV Player BetaV2");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("json", movieJson);
                return params;
            }
        };
        getMovies.setRetryPolicy(new DefaultRetryPolicy(
                30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(getMovies);
    }

    /**
     * Series downloads send "series_list" per sub-category and are handled by downloadSeriesData,
     * which stores CAT_<catId>_SERIES.
     */
    private void loadSeries() {
        int perCategoryIncrement = 100 / categories.size();
        for (int i = 1; i < categories.size(); i++) {
            int perSubCategoryIncrement = perCategoryIncrement / categories.get(i).getSub_cats().size();
            for (int j = 0; j < categories.get(i).getSub_cats().size(); j++) {
                RequestObject obj = new RequestObject(this, "series_list", userCode, categories.get(i).getSub_cats().get(j).getSub_id());
                String seriesJson = XorCipher.encodeToBase64(obj.getJson(), new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT)));
                if (j == categories.get(i).getSub_cats().size() - 1 && i == categories.size() - 1) {
                    downloadSeriesData(seriesJson, categories.get(i).getSub_cats().get(j).getSub_id(), perSubCategoryIncrement, true);
                } else {
                    downloadSeriesData(seriesJson, categories.get(i).getSub_cats().get(j).getSub_id(), perSubCategoryIncrement, false);
                }


            }
        }
    }

    /**
     * Fetches one series sub-category's list into CAT_<catId>_SERIES; it is the only list download
     * that also logs the running progress total.
     */
    private void downloadSeriesData(String seriesJson, String catId, int perCatSize, boolean isLast) {
        ByteArrayRequest getSeries = new ByteArrayRequest(Request.Method.POST, new String(Base64.decode(AppUtils.encodedUrl, Base64.DEFAULT)), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {

                SharedPreferences.Editor editor = cachePrefs.edit();
                editor.putString("CAT_" + catId + "_SERIES", XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));
                editor.commit();
                editor.apply();
                downloadProgress += perCatSize;
                Log.e("total_progress", downloadProgress + "");
                downloadIndicator.setProgress(downloadProgress);
                if (isLast) {
                    downloadIndicator.setProgress(100);
                    handler.postDelayed(hideProgressTask, 2000);
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                Toast.makeText(MenuActivity.this, R.string.error_download_data, Toast.LENGTH_SHORT).show();
                // Any series failure hides the panel, as with the live, radio and learn downloads.
                downloadLayout.setVisibility(View.GONE);
            }
        }) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "multipart/form-data");
                params.put("User-Agent", "LYNX IPTV Player BetaV2");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("json", seriesJson);
                return params;
            }
        };
        getSeries.setRetryPolicy(new DefaultRetryPolicy(
                30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(getSeries);
    }

    /**
     * Movie downloads send "movies_list" per sub-category through downloadVodData, with the same
     * progress split and last-request rule.
     */
    private void loadMovies() {
        int perCategoryIncrement = 100 / categories.size();
        for (int i = 1; i < categories.size(); i++) {
            int perSubCategoryIncrement = perCategoryIncrement / categories.get(i).getSub_cats().size();
            for (int j = 0; j < categories.get(i).getSub_cats().size(); j++) {
                RequestObject obj = new RequestObject(this, "movies_list", userCode, categories.get(i).getSub_cats().get(j).getSub_id());
                String movieJson = XorCipher.encodeToBase64(obj.getJson(), new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT)));
                if (j == categories.get(i).getSub_cats().size() - 1 && i == categories.size() - 1) {
                    downloadVodData(movieJson, categories.get(i).getSub_cats().get(j).getSub_id(), perSubCategoryIncrement, true);
                } else {
                    downloadVodData(movieJson, categories.get(i).getSub_cats().get(j).getSub_id(), perSubCategoryIncrement, false);
                }
            }
        }
    }

    /**
     * For each of the six kinds, an empty or missing CAT_* key shows the download button and hides
     * the update button; stored data does the reverse. It runs once in onCreate and again after
     * every successfully parsed category response.
     */
    private void updateButtonStates() {
        String tvData = cachePrefs.getString("CAT_LIVE", "");
        if (tvData.isEmpty()) {
            downloadTvButton.setVisibility(View.VISIBLE);
            updateTvButton.setVisibility(View.GONE);
        } else {
            downloadTvButton.setVisibility(View.GONE);
            updateTvButton.setVisibility(View.VISIBLE);
        }
        String quranData = cachePrefs.getString("CAT_QURAN", "");
        if (quranData.isEmpty()) {
            downloadQuranButton.setVisibility(View.VISIBLE);
            updateQuranButton.setVisibility(View.GONE);
        } else {
            downloadQuranButton.setVisibility(View.GONE);
            updateQuranButton.setVisibility(View.VISIBLE);
        }
        String learnData = cachePrefs.getString("CAT_LEARN", "");
        if (learnData.isEmpty()) {
            downloadLearnButton.setVisibility(View.VISIBLE);
            updateLearnButton.setVisibility(View.GONE);
        } else {
            downloadLearnButton.setVisibility(View.GONE);
            updateLearnButton.setVisibility(View.VISIBLE);
        }
        String vodData = cachePrefs.getString("CAT_VOD", "");
        if (vodData.isEmpty()) {
            downloadVodButton.setVisibility(View.VISIBLE);
            updateVodButton.setVisibility(View.GONE);
        } else {
            downloadVodButton.setVisibility(View.GONE);
            updateVodButton.setVisibility(View.VISIBLE);
        }
        String seriesData = cachePrefs.getString("CAT_SERIES", "");
        if (seriesData.isEmpty()) {
            downloadSeriesButton.setVisibility(View.VISIBLE);
            updateSeriesButton.setVisibility(View.GONE);
        } else {
            downloadSeriesButton.setVisibility(View.GONE);
            updateSeriesButton.setVisibility(View.VISIBLE);
        }
        String radioData = cachePrefs.getString("CAT_RADIOS", "");
        if (radioData.isEmpty()) {
            downloadRadioButton.setVisibility(View.VISIBLE);
            updateRadioButton.setVisibility(View.GONE);
        } else {
            downloadRadioButton.setVisibility(View.GONE);
            updateRadioButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a two-column table from a freshly inflated layout on each call, so rows never pile up
     * across dialogs. It starts with a header row styled with the bundled font, followed by one
     * row per news item, with date and info weighted 0.7 and 0.3.
     */
    private void showNewsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.dialog_news, null);
        TableLayout tableInfo = v.findViewById(R.id.tableInfo);
        TableRow row = new TableRow(this);
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        TextView date = new TextView(this);
        // The custom typeface is applied only to the two header cells; item rows use the default
        // font, with yellow dates and white info text.
        Typeface tf = ResourcesCompat.getFont(this, R.font.angrycyborg);
        date.setTypeface(tf, Typeface.BOLD);
        date.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.7f));
        date.setText("Date");
        date.setTextSize(17);
        date.setTextColor(Color.WHITE);
        date.setGravity(Gravity.CENTER);
        row.addView(date);
        TextView info = new TextView(this);
        info.setTypeface(tf, Typeface.BOLD);
        info.setTextColor(Color.WHITE);
        info.setTextSize(17);
        info.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.3f));
        info.setText("Info");
        info.setGravity(Gravity.CENTER);
        row.addView(info);
        tableInfo.addView(row, layoutParams);
        // Reads newsList at the moment of the click, so items that arrive later appear only the
        // next time the dialog is opened.
        for (int i = 0; i < newsList.size(); i++) {
            TextView dateCell = new TextView(this);
            dateCell.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.7f));
            dateCell.setGravity(Gravity.CENTER);
            dateCell.setPadding(5, 15, 0, 15);
            dateCell.setText(newsList.get(i).getDtime());
            dateCell.setTextSize(14);
            dateCell.setTextColor(Color.YELLOW);
            TextView infoCell = new TextView(this);
            infoCell.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.3f));
            infoCell.setGravity(Gravity.START);
            infoCell.setTextColor(Color.WHITE);
            infoCell.setTextSize(14);
            infoCell.setPadding(5, 15, 0, 15);
            infoCell.setText(newsList.get(i).getInfo());
            TableRow tr = new TableRow(this);
            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            tr.addView(dateCell);
            tr.addView(infoCell);
            tableInfo.addView(tr, lp);

        }

        builder.setView(v);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Fetches one live sub-category's channel list into CAT_<catId>_LIVE; the progress increment
     * and the last-request rule work exactly as in the other download methods.
     */
    public void downloadLiveData(String json, String catId, int perSubCatSize, boolean isLast) {
        ByteArrayRequest getChannelList = new ByteArrayRequest(Request.Method.POST, new String(Base64.decode(AppUtils.encodedUrl, Base64.DEFAULT)), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                SharedPreferences.Editor editor = cachePrefs.edit();
                editor.putString("CAT_" + catId + "_LIVE", XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));
                editor.commit();
                editor.apply();
                // perSubCatSize comes from loadLiveChannels, for example 8 when 25 is shared by 3
                // sub-categories.
                downloadProgress += perSubCatSize;
                downloadIndicator.setProgress(downloadProgress);
                if (isLast) {
                    downloadIndicator.setProgress(100);
                    handler.postDelayed(hideProgressTask, 2000);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                Toast.makeText(MenuActivity.this, R.string.error_download_data, Toast.LENGTH_SHORT).show();
                // Any single live failure hides the panel, while the other channel requests
                // continue.
                downloadLayout.setVisibility(View.GONE);
            }
        }) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "multipart/form-data");
                params.put("User-Agent", "LYNX IPTV Player BetaV2");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("json", json);
                return params;
            }
        };
        getChannelList.setRetryPolicy(new DefaultRetryPolicy(
                30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(getChannelList);
    }

    /**
     * The first press arms the flag and shows a hint. A second press within 2 seconds falls
     * through to the default behaviour, and after that the delayed task disarms the flag.
     */
    @Override
    public void onBackPressed() {

        if (backPressedOnce) {

            super.onBackPressed();
            return;
        }

        this.backPressedOnce = true;
        Toast.makeText(this, R.string.press_back, Toast.LENGTH_SHORT).show();

        // Uses a new Handler rather than the field, so onDestroy's removeCallbacks does not cancel
        // this reset.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the persisted language before setContentView, so the inflated layout picks up
        // that language's strings and layout direction.
        setLocale(LocaleHelper.getPersistedLanguage(getApplicationContext()));
        setContentView(R.layout.activity_menu);

        // The queue is created first. When AppUtils.checkVpnAndWarn returns false, onCreate stops
        // here, leaving the views unbound, the listeners unset and the news request unsent.
        requestQueue = Volley.newRequestQueue(this);
        if (!AppUtils.checkVpnAndWarn(this)) return;
        online = AppUtils.isNetworkConnected(this);
        cachePrefs = getSharedPreferences("CACHELYNX", MODE_PRIVATE);
        // The offline dialog only informs the user: setup continues, and each tile click later
        // shows the connection toast instead of opening a screen.
        if (!online) {
            AlertDialog alertDialog = new AlertDialog.Builder(MenuActivity.this, R.style.AppCompatAlertDialogStyle).create();
            alertDialog.setMessage(getString(R.string.check_connection));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();

        }

        SharedPreferences loginPrefs = getSharedPreferences("LoginType", MODE_PRIVATE);
        userCode = loginPrefs.getString("code", "");


        dateText = (TextView) findViewById(R.id.date);
        eventsButton = (ImageButton) findViewById(R.id.events);
        newsText = (TextView) findViewById(R.id.news);
        // Glide loads the events tile image with placeholder and error drawables.
        Glide.with(this)
                .load(R.drawable.ballon)
                .fitCenter()
                .error(R.drawable.placeholder_oops)
                .placeholder(R.drawable.placeholder)
                .into(eventsButton);
        eventsButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        languageText = (TextView) findViewById(R.id.langue);
        // Language badge: "en" and "es" get their own label and background, and every other
        // language code falls back to the French label.
        String currentLang = Locale.getDefault().getLanguage();
        Log.e("LANGUE   ",currentLang);
        if (currentLang.equals("en")) {
            languageText.setText(R.string.english);
            languageText.setBackgroundResource(R.drawable.eng_selected);
        } else if (currentLang.equals("es")){
            languageText.setText(R.string.espagnol);
            languageText.setBackgroundResource(R.drawable.sp_selected);
        }else{
            languageText.setText(R.string.french);
            languageText.setBackgroundResource(R.drawable.fr_selected);
        }


        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Shows today's date as two-digit day, two-digit month and four-digit year, separated by
        // slashes.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String time = simpleDateFormat.format(new Date());
        dateText.setText(time);

        liveButton = (ImageButton) findViewById(R.id.live);
        downloadIndicator = findViewById(R.id.download_indicator);
        downloadTitle = findViewById(R.id.title_download);
        downloadLayout = findViewById(R.id.download_l);
        downloadTvButton = findViewById(R.id.download_tv);
        downloadRadioButton = findViewById(R.id.download_radio);
        downloadVodButton = findViewById(R.id.download_vod);
        downloadSeriesButton = findViewById(R.id.download_series);
        downloadQuranButton = findViewById(R.id.download_quran);
        downloadLearnButton = findViewById(R.id.download_learn);
        updateTvButton = findViewById(R.id.update_tv);
        updateRadioButton = findViewById(R.id.update_radio);
        updateVodButton = findViewById(R.id.update_vod);
        updateSeriesButton = findViewById(R.id.update_series);
        updateQuranButton = findViewById(R.id.update_quran);
        updateLearnButton = findViewById(R.id.update_learn);
        radioButton = (ImageButton) findViewById(R.id.radio);
        moviesButton = (ImageButton) findViewById(R.id.movies);
        seriesButton = (ImageButton) findViewById(R.id.series);
        learnButton = (ImageButton) findViewById(R.id.learn);
        quranButton = (ImageButton) findViewById(R.id.quraan);
        settingsButton = (ImageButton) findViewById(R.id.settings);
        // Opens the matches screen only when the snapshot says online; offline it shows the
        // connection toast.
        eventsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (online) {
                    Intent intent = new Intent(getApplicationContext(), MatchesActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MenuActivity.this, getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
        newsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (online) {
                    showNewsDialog();
                } else {
                    Toast.makeText(MenuActivity.this, getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Opens SwipeView with "type" 0, the same number fetchCategories uses for live, but only
        // when online and CAT_LIVE holds data; otherwise it asks the user to download first.
        liveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (online) {
                    String data = cachePrefs.getString("CAT_LIVE", "");
                    if (!data.isEmpty()) {
                        Intent intent = new Intent(
                                getApplicationContext(),
                                SwipeView.class);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MenuActivity.this, R.string.click_download, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(MenuActivity.this, getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Mirrors the tile's focus into the selected state of its label and download button, so
        // the three can react together while moving between tiles on a remote.
        liveButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    findViewById(R.id.textTV).setSelected(true);
                    downloadTvButton.setSelected(true);
                } else {
                    findViewById(R.id.textTV).setSelected(false);
                    downloadTvButton.setSelected(false);
                }

            }
        });
        // Every tile label starts selected and stays so until its tile gains and then loses focus.
        findViewById(R.id.textTV).setSelected(true);
        // Download and update both start the same full fetch for their kind; the two buttons
        // differ only in which one updateButtonStates shows.
        downloadTvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCategories(0);

            }
        });
        updateTvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCategories(0);
            }
        });
        moviesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (online) {
                    String data = cachePrefs.getString("CAT_VOD", "");

                    if (!data.isEmpty()) {
                        Intent intent = new Intent(
                                getApplicationContext(),
                                SwipeView.class);
                        intent.putExtra("type", 4);
                        startActivity(intent);
                    } else {
                        // Unlike the live tile, the movies, series, radio, learn and quran tiles
                        // show a fixed English message instead of a string resource when nothing
                        // is cached.
                        Toast.makeText(MenuActivity.this, "No data Available\nPlease click on download", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MenuActivity.this, getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }

            }
        });
        moviesButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    findViewById(R.id.textFilm).setSelected(true);
                    downloadVodButton.setSelected(true);
                } else {
                    findViewById(R.id.textFilm).setSelected(false);
                    downloadVodButton.setSelected(false);
                }

            }
        });
        findViewById(R.id.textFilm).setSelected(true);
        downloadVodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCategories(4);
            }
        });
        updateVodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCategories(4);
            }
        });
        seriesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (online) {
                    String data = cachePrefs.getString("CAT_SERIES", "");
                    if (!data.isEmpty()) {
                        Intent intent = new Intent(
                                getApplicationContext(),
                                SwipeView.class);
                        intent.putExtra("type", 5);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MenuActivity.this, "No data Available\nPlease click on download", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MenuActivity.this, getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
        seriesButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    findViewById(R.id.textSeries).setSelected(true);
                    downloadSeriesButton.setSelected(true);
                } else {
                    findViewById(R.id.textSeries).setSelected(false);
                    downloadSeriesButton.setSelected(false);
                }
            }
        });
        findViewById(R.id.textSeries).setSelected(true);
        downloadSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCategories(5);
            }
        });
        updateSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCategories(5);
            }
        });
        // Radio is the only kind opened in SwipeViewRadio, with "type" 1.
        radioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (online) {
                    String data = cachePrefs.getString("CAT_RADIOS", "");
                    if (!data.isEmpty()) {
                        Intent intent = new Intent(
                                getApplicationContext(),
                                SwipeViewRadio.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MenuActivity.this, "No data Available\nPlease click on download", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MenuActivity.this, getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }

            }
        });
        radioButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    findViewById(R.id.textRadio).setSelected(true);
                    downloadRadioButton.setSelected(true);
                } else {
                    findViewById(R.id.textRadio).setSelected(false);
                    downloadRadioButton.setSelected(false);
                }
            }
        });
        findViewById(R.id.textRadio).setSelected(true);
        downloadRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCategories(1);
            }
        });
        updateRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCategories(1);
            }
        });
        learnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (online) {
                    String data = cachePrefs.getString("CAT_LEARN", "");
                    if (!data.isEmpty()) {
                        Intent intent = new Intent(
                                getApplicationContext(),
                                SwipeView.class);
                        intent.putExtra("type", 3);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MenuActivity.this, "No data Available\nPlease click on download", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MenuActivity.this, getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
        learnButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    findViewById(R.id.textApprendre).setSelected(true);
                    downloadLearnButton.setSelected(true);
                } else {
                    findViewById(R.id.textApprendre).setSelected(false);
                    downloadLearnButton.setSelected(false);
                }
            }
        });
        findViewById(R.id.textApprendre).setSelected(true);
        downloadLearnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCategories(3);
            }
        });
        updateLearnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCategories(3);
            }
        });
        quranButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (online) {
                    String data = cachePrefs.getString("CAT_QURAN", "");
                    if (!data.isEmpty()) {
                        Intent intent = new Intent(
                                getApplicationContext(),
                                SwipeView.class);
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MenuActivity.this, "No data Available\nPlease click on download", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MenuActivity.this, getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
        quranButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    findViewById(R.id.textQuran).setSelected(true);
                    downloadQuranButton.setSelected(true);
                } else {
                    findViewById(R.id.textQuran).setSelected(false);
                    downloadQuranButton.setSelected(false);
                }
            }
        });
        findViewById(R.id.textQuran).setSelected(true);
        downloadQuranButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCategories(2);
            }
        });
        updateQuranButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCategories(2);
            }
        });
        // Starts settings and finishes this activity, so leaving settings does not return to this
        // instance through the back stack.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (online) {
                    Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(MenuActivity.this, getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The news request is sent on every creation of this activity and appends to the field
        // list.
        RequestObject newsObject = new RequestObject(this, "news_user", userCode);
        String newsCode = XorCipher.encodeToBase64(newsObject.getJson(), new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT)));
        loadNews(newsCode);
        // Sets the initial download or update visibility from whatever is already cached.
        updateButtonStates();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending hide so it cannot touch the views after the activity is destroyed.
        handler.removeCallbacks(hideProgressTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Persists the language through LocaleHelper, then pushes the locale into this activity's
     * resource configuration so resources loaded afterwards use it.
     */
    public void setLocale(String lang) {
        LocaleHelper.setLocale(getApplicationContext(), lang);
        Locale locale = new Locale(lang);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        // A second configuration pass sets the layout direction from the same language, so a
        // right-to-left language mirrors the layout.
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection (new Locale(lang));
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }

}
