/*
 * Shows football fixtures fetched from a remote endpoint as a list, plus a detail panel for the
 * selected fixture and a search by team name. onCreate checks the VPN condition, reads the saved
 * login code, binds the views and posts an encoded request. The reply is decoded with the same key
 * string, parsed into Event objects and handed to MatchAdapter. Two lists are shared: allEvents
 * keeps every fetched fixture, while events is the subset the adapter currently shows. Adapter
 * positions index into events, so showEvent must read the list the adapter was last given.
 */
package com.zenlafen.iptv.Activities;

import android.app.Service;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.adapter.MatchAdapter;
import com.zenlafen.iptv.util.AppUtils;
import com.zenlafen.iptv.util.XorCipher;
import com.zenlafen.iptv.util.ByteArrayRequest;
import com.zenlafen.iptv.objects.Foot.Event;
import com.zenlafen.iptv.objects.Foot.Status;
import com.zenlafen.iptv.objects.RequestObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchesActivity extends AppCompatActivity
{
    TextView leagueName, round, leagueCountry, leagueSeason, referee, country, stadium, firstHalf, secondHalf, scoreHome, scoreAway, statusName, elapsedMatch, statusMatch, homeName, awayName, dateMatch, halfScoreHome, halfScoreAway;
    TextView fullScoreHome, fullScoreAway, extraScoreHome, extraScoreAway, penaltyScoreHome, penaltyScoreAway;
    LinearLayout halfTimeLayout, extraTimeLayout, fullTimeLayout, penaltyLayout, homeTeamLayout, awayTeamLayout;
    ImageView leagueImage, countryImage, homeImage, awayImage, statusImage;
    ScrollView scroll;
    SearchView search;
    RecyclerView matchesRecycler;
    MatchAdapter adapter;
    /**
     * List currently displayed by the adapter. filterEvents replaces it with a new list, and
     * clearing or closing the search points it back at allEvents itself.
     */
    ArrayList<Event> events = new ArrayList<>();
    /**
     * Every fixture from the fetch, never filtered; filterEvents reads it as its source.
     */
    ArrayList<Event> allEvents = new ArrayList<>();
    private RequestQueue requestQueue;
    /**
     * Login code from the "LoginType" preferences, or an empty string when none was saved; it goes
     * into the request body.
     */
    String code;
    /**
     * Tracks focus of the query text field through its listener, because focus sits on the
     * SearchView's inner field rather than the SearchView itself.
     */
    private boolean searchFocused = false;


    /**
     * Looks up every view once and wires the search listeners. It must run after setContentView
     * and before the fetch response arrives, since that callback uses matchesRecycler, scroll and
     * all the detail views.
     */
    private void bindViews() {
        leagueName = (TextView) findViewById(R.id.league);
        round = (TextView) findViewById(R.id.round);
        leagueCountry = (TextView) findViewById(R.id.country_league);
       // setSelected(true) lets these TextViews run a marquee when their layout declares one; the
       // same applies to the later calls.
       leagueCountry.setSelected(true);
        leagueSeason = (TextView) findViewById(R.id.season_league);
        leagueSeason.setSelected(true);
        referee = (TextView) findViewById(R.id.referee_name);
        referee.setSelected(true);
        country = (TextView) findViewById(R.id.country);
        country.setSelected(true);
        stadium = (TextView) findViewById(R.id.stade);
        stadium.setSelected(true);
        search = (SearchView) findViewById(R.id.search);
        leagueImage = findViewById(R.id.img_league);
        countryImage = findViewById(R.id.img_country);
        homeImage = findViewById(R.id.img_home);
        awayImage = findViewById(R.id.img_away);
        halfTimeLayout = findViewById(R.id.l_half);
        extraTimeLayout = findViewById(R.id.l_extra);
        fullTimeLayout = findViewById(R.id.l_full);
        penaltyLayout = findViewById(R.id.l_penalty);
        matchesRecycler = findViewById(R.id.recyclerMatches);
        firstHalf = findViewById(R.id.first_half);
        secondHalf = findViewById(R.id.second_half);
        scroll=findViewById(R.id.scroll);
        // The detail panel stays hidden until a fixture has been filled in.
        scroll.setVisibility(View.INVISIBLE);
        // Highlights the panel while it holds D-pad focus and clears the highlight when focus
        // leaves.
        scroll.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus)
            {
                view.setBackgroundResource(R.drawable.hovered_match);
            }
            else
            {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        homeName = findViewById(R.id.home_name);
        homeName.setSelected(true);
        awayName = findViewById(R.id.away_name);
        awayName.setSelected(true);
        scoreAway = findViewById(R.id.score_away);
        scoreHome = findViewById(R.id.score_home);
        statusImage = findViewById(R.id.status);
        statusImage.setSelected(true);
        statusName = findViewById(R.id.status_name);
        statusName.setSelected(true);
        elapsedMatch = findViewById(R.id.elapsed_match);
        statusMatch = findViewById(R.id.status_match);
        statusMatch.setSelected(true);
        homeTeamLayout = findViewById(R.id.team_home);
        awayTeamLayout = findViewById(R.id.team_away);
        dateMatch = findViewById(R.id.date_match);
        dateMatch.setSelected(true);
        halfScoreHome = findViewById(R.id.half_score_home);
        halfScoreAway = findViewById(R.id.half_score_away);
        fullScoreHome = findViewById(R.id.full_score_home);
        fullScoreAway = findViewById(R.id.full_score_away);
        extraScoreHome = findViewById(R.id.extra_score_home);
        extraScoreAway = findViewById(R.id.extra_score_away);
        penaltyScoreHome = findViewById(R.id.penalty_score_home);
        penaltyScoreAway = findViewById(R.id.penalty_score_away);
        LinearLayoutManager matchesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        matchesRecycler.setLayoutManager(matchesLayoutManager);

        search.setOnQueryTextFocusChangeListener((view, hasFocus) -> searchFocused = hasFocus);
        // Starts with no focus on the search so D-pad navigation does not begin inside the text
        // field.
        search.clearFocus();
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {

                // No adapter exists until the response arrives, so typing before then changes
                // nothing.
                if (adapter == null)
                    return false;
                if (s.equals(""))
                {
                    // An empty query restores the full list by sharing the allEvents object rather
                    // than copying it.
                    events = allEvents;
                    adapter.setEvents(events);
                }
                else
                {
                    filterEvents(s);
                }

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {

                // Submit runs the same filter, then drops focus so the D-pad can move on to the
                // list; filterEvents does its own adapter null check.
                filterEvents(s);
                search.clearFocus();
                return false;
            }

        });

        // Restores the full list when the search closes. Returning false keeps SearchView's
        // default close behaviour of clearing the text and collapsing.
        search.setOnCloseListener(() -> {

            if (adapter == null)
                return false;
            events = allEvents;

            adapter.setEvents(events);

            return false;

        });

    }

    /**
     * Fills the detail panel from events.get(position). The position must be valid for the list
     * the adapter currently shows, which is why filtering and this method share the same field.
     */
    private void showEvent(final int position) {
        Event event = events.get(position);
        leagueName.setText(event.getLeague().getName());
        round.setText(event.getLeague().getRound());
        leagueCountry.setText(event.getLeague().getCountry());
        leagueSeason.setText(event.getLeague().getSeason());
        referee.setText(event.getFixture().getReferee());
        stadium.setText(event.getFixture().getVenue().getName());
        country.setText(event.getFixture().getVenue().getCity());
        Log.e("FIRST"+event.getFixture().getPeriods().getFirst(),"SECOND"+event.getFixture().getPeriods().getSecond());
        Log.e("EVENT",event.toString());

        firstHalf.setText(AppUtils.formatTime(event.getFixture().getPeriods().getFirst()));


        secondHalf.setText(AppUtils.formatTime(event.getFixture().getPeriods().getSecond()));
        homeName.setText(event.getTeams().getHome().getName());
        awayName.setText(event.getTeams().getAway().getName());
        // The "NS" brief status shows dashes in place of goals; every other status shows the goal
        // values.
        if (event.getFixture().getStatus().getBrief().equals("NS"))
        {
            scoreHome.setText("-");
            scoreAway.setText("-");
        }
        else
        {
            scoreHome.setText("" + event.getGoal().getHome());
            scoreAway.setText("" + event.getGoal().getAway());
        }
        // Maps the brief status to a marker: "FT" gets rouge, "1H", "HT" and "2H" get vert, and
        // anything else, such as "NS", gets violet.
        if (event.getFixture().getStatus().getBrief().equals("FT"))
            statusImage.setImageResource(R.drawable.rouge);
        else if (event.getFixture().getStatus().getBrief().equals("HT") || event.getFixture().getStatus().getBrief().equals("2H") || event.getFixture().getStatus().getBrief().equals("1H"))
            statusImage.setImageResource(R.drawable.vert);
        else
            statusImage.setImageResource(R.drawable.violet);
        // Both labels show the long status text.
        statusName.setText(event.getFixture().getStatus().getLength());
        statusMatch.setText(event.getFixture().getStatus().getLength());
        // elapsed was stored as a String in fetchMatches, so setText treats it as text rather than
        // as a resource id.
        elapsedMatch.setText(event.getFixture().getStatus().getElapsed());
        dateMatch.setText(AppUtils.formatDateTime(event.getFixture().getTimestamp()));

        // A null home winner flag leaves both teams fully opaque. Otherwise a team whose flag is
        // false is dimmed to 30%, which assumes the away flag is set whenever the home flag is.
        if (event.getTeams().getHome().isWinner() != null)
        {
            if (!event.getTeams().getHome().isWinner())
                homeTeamLayout.setAlpha(0.3f);
            else
                homeTeamLayout.setAlpha(1f);
            if (!event.getTeams().getAway().isWinner())
                awayTeamLayout.setAlpha(0.3f);
            else
                awayTeamLayout.setAlpha(1f);
        }
        else
            {
                homeTeamLayout.setAlpha(1f);
                awayTeamLayout.setAlpha(1f);
            }
        // Each score section appears only when its value is present. Halftime tests the home value
        // and the other three sections test the away value; views are hidden with GONE so the
        // layout closes the gap.
        if (event.getScore().getHalftime().getHome() != null)
        {
            halfTimeLayout.setVisibility(View.VISIBLE);
            halfScoreAway.setText(event.getScore().getHalftime().getAway() + "");
            halfScoreHome.setText(event.getScore().getHalftime().getHome() + "");
        }
        else
            halfTimeLayout.setVisibility(View.GONE);
        if (event.getScore().getFulltime().getAway() != null)
        {
            fullTimeLayout.setVisibility(View.VISIBLE);
            fullScoreAway.setText(event.getScore().getFulltime().getAway() + "");
            fullScoreHome.setText(event.getScore().getFulltime().getHome() + "");
        }
        else
            fullTimeLayout.setVisibility(View.GONE);
        if (event.getScore().getExtratime().getAway() != null)
        {
            extraTimeLayout.setVisibility(View.VISIBLE);
            extraScoreAway.setText(event.getScore().getExtratime().getAway() + "");
            extraScoreHome.setText(event.getScore().getExtratime().getHome() + "");
        }
        else
            extraTimeLayout.setVisibility(View.GONE);
        if (event.getScore().getPenalty().getAway() != null)
        {
            penaltyLayout.setVisibility(View.VISIBLE);
            penaltyScoreAway.setText(event.getScore().getPenalty().getAway() + "");
            penaltyScoreHome.setText(event.getScore().getPenalty().getHome() + "");
        }
        else
            penaltyLayout.setVisibility(View.GONE);

        // Image URLs drop the 's' at index 4 (https -> http) before loading
        if (event.getLeague().getLogo() != null && !event.getLeague().getLogo().isEmpty())
        {
            String img_league =event.getLeague().getLogo();
            if(img_league.length() > 4 && img_league.charAt(4)=='s')
            {
                img_league =img_league.substring( 0, 4 ) + img_league.substring( 5 );
            }

            // Glide shows the placeholder while loading and the error drawable on failure. When a
            // logo is null or empty, the view keeps the image from the previously shown fixture.
            Glide.with(this).load(img_league).fitCenter()
                    .error(R.drawable.placeholder_oops).placeholder(R.drawable.placeholder).into(leagueImage);
        }
        if (event.getLeague().getFlag() != null && !event.getLeague().getFlag().isEmpty())
        {
            String img_flag = event.getLeague().getFlag();
            if(img_flag.length() > 4 && img_flag.charAt(4)=='s')
            {
                img_flag = img_flag.substring( 0, 4 ) + img_flag.substring( 5 );
            }

            Glide.with(this).load(img_flag).fitCenter()
                    .error(R.drawable.placeholder_oops).placeholder(R.drawable.placeholder).into(countryImage);
        }
        if (event.getTeams().getHome().getLogo() != null && !event.getTeams().getHome().getLogo().isEmpty())
        {
            String img_home = event.getTeams().getHome().getLogo();
            if(img_home.length() > 4 && img_home.charAt(4)=='s')
            {
                img_home = img_home.substring( 0, 4 ) + img_home.substring( 5 );
            }

            Glide.with(this).load(img_home).fitCenter()
                    .error(R.drawable.placeholder_oops).placeholder(R.drawable.placeholder).into(homeImage);
        }
        if (event.getTeams().getAway().getLogo() != null && !event.getTeams().getAway().getLogo().isEmpty())
        {
            String img_away = event.getTeams().getAway().getLogo();
            if(img_away.length() > 4 && img_away.charAt(4)=='s')
            {
                img_away = img_away.substring( 0, 4 ) + img_away.substring( 5 );
            }

            Glide.with(this).load(img_away).fitCenter()
                    .error(R.drawable.placeholder_oops).placeholder(R.drawable.placeholder).into(awayImage);
        }

        // The panel becomes visible only after every field is set; the click handler hides it
        // before refilling.
        scroll.setVisibility(View.VISIBLE);

    }

    /**
     * Asks for the soft keyboard on the given view with no flags; a missing input method service
     * is skipped.
     */
    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(view, 0);
    }

    /**
     * Keeps the fixtures whose home or away name contains s, ignoring case, in a new list so
     * allEvents is untouched. Example: "mad" upper-cases to "MAD" and matches "REAL MADRID". An
     * empty s matches every fixture because indexOf("") is 0.
     */
    private void filterEvents(String s) {

        if (adapter == null)
            return;
        events = new ArrayList<>();

        for (int i = 0; i < allEvents.size(); i++)
        {
            if (allEvents.get(i).getTeams().getHome().getName().toUpperCase().indexOf(s.toUpperCase()) != -1 || allEvents.get(i).getTeams().getAway().getName().toUpperCase().indexOf(s.toUpperCase()) != -1)
                events.add(allEvents.get(i));
        }

        adapter.setEvents(events);

    }

    /**
     * POSTs data, an already encoded request, as the "json" form field. On success the "response"
     * array replaces the list and the first fixture is shown; on network or parse failure only a
     * toast appears.
     */
    private void fetchMatches(String data) {
        ByteArrayRequest req = new ByteArrayRequest(Request.Method.POST, new String(android.util.Base64.decode(AppUtils.encodedUrl,Base64.DEFAULT)),
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(final byte[] response) {
                        // Decodes the body once just for logging; the parse below decodes it
                        // again.
                        Log.e("response", "      " + XorCipher.xorToString(response, new String(android.util.Base64.decode(AppUtils.encodedTokenA,Base64.DEFAULT))));

                            try
                            {
                                JSONObject obj = new JSONObject(XorCipher.xorToString(response, new String(android.util.Base64.decode(AppUtils.encodedTokenA,Base64.DEFAULT))));
                                JSONArray arr = obj.getJSONArray("response");
                                Gson gson = new Gson();

                                for (int i = 0; i < arr.length(); i++) {

                                    // Gson fills the Event from the whole object, then the Status
                                    // is rebuilt by hand from fixture.status's "long", "short" and
                                    // "elapsed" keys, replacing whatever Gson set there.
                                    Event event = gson.fromJson(arr.getJSONObject(i).toString(), Event.class);
                                    Status status = new Status();
                                    status.setLength(arr.getJSONObject(i).getJSONObject("fixture").getJSONObject("status").getString("long"));
                                    status.setBrief(arr.getJSONObject(i).getJSONObject("fixture").getJSONObject("status").getString("short"));
                                    status.setElapsed(arr.getJSONObject(i).getJSONObject("fixture").getJSONObject("status").getString("elapsed"));
                                    event.getFixture().setStatus(status);
                                    // Each event goes into both lists, which are still separate
                                    // objects, so later filtering never alters allEvents.
                                    events.add(event);
                                    allEvents.add(event);

                                    Log.e("FIXTURE", event.toString());

                                }

                                Log.e("SIZE EVENTS", "" + events.size());
                                adapter = new MatchAdapter(MatchesActivity.this, events, 0);
                                // A click hides the panel, refills it for that position and marks
                                // the row as selected in the adapter.
                                adapter.setOnItemClickListener((view, position) -> {
                                    scroll.setVisibility(View.INVISIBLE);
                                    showEvent(position);

                                    adapter.setSelectedPosition(position);
                                });
                                matchesRecycler.setAdapter(adapter);
                                // Shows the first fixture automatically when the list is not
                                // empty.
                                if (!events.isEmpty())
                                    showEvent(0);
                            }
                            catch (JSONException e)
                            {
                                Log.d("Error", e.toString());
                                // A malformed body or a missing "response" key gives the same
                                // toast as a network failure.
                                Toast.makeText(MatchesActivity.this, R.string.error_download_data, Toast.LENGTH_SHORT).show();
                            }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                Toast.makeText(MatchesActivity.this, R.string.error_download_data, Toast.LENGTH_SHORT).show();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Headers are fixed: a multipart Content-Type and a fixed User-Agent string.
                headers.put("Content-Type", "multipart/form-data");
                headers.put("User-Agent", "LYNX 1000plus 2.1.1");
                return headers;
            }

            /**
             * Passing the request params
             */
            @Override
            public Map<String, String> getParams() {
                // The encoded payload travels as the single form field "json".
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("json", data);
                return params;
            }
        };

        // set retry policy
        int socketTimeout = 30000;
        // Allows a 30-second timeout with zero retries, so a failed POST is never resent; the
        // backoff multiplier has no effect without retries.
        RetryPolicy policy = new DefaultRetryPolicy(
                socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);

        // Adding request to volley request queue
        requestQueue.add(req);
    }

    /**
     * While the search box or its field has focus, D-pad center is taken over. On key up it
     * expands the SearchView and asks for the keyboard, consuming the event. The matching key down
     * still goes to the default handler.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Left at the connection check, onCreate set up no views: keys go on as usual.
        if (search == null) return super.dispatchKeyEvent(event);
        if ((searchFocused || search.isFocused()) && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                search.setFocusable(true);
                search.setIconified(false);
                // findFocus returns the focused descendant, the inner text field, which is the
                // view the keyboard must attach to.
                showKeyboard(search.findFocus());
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acticity_matches);

        // When the check fails, onCreate returns before the queue and views exist. Those fields
        // stay null, which is why dispatchKeyEvent and onDestroy check for null.
        if (!AppUtils.checkVpnAndWarn(this)) {
            return;
        }

        requestQueue = Volley.newRequestQueue(this);

        SharedPreferences logType = getSharedPreferences("LoginType", MODE_PRIVATE);
        code = logType.getString("code", "");

        bindViews();

        // RequestObject builds the "events" request JSON with the login code, and it is encoded
        // with the same key string later used to decode the reply.
        fetchMatches(XorCipher.encodeToBase64(new RequestObject(this, "events", code).getJson(),new String(android.util.Base64.decode(AppUtils.encodedTokenA,Base64.DEFAULT))));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Cancels every pending request, since the filter always matches, so no response
            // callback touches the views of a destroyed activity; stop then ends the queue's
            // dispatcher threads.
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
    }
}
