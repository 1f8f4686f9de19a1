/*
 * Shows the user's past nights under three tabs: a list in this activity, and month and year
 * fragments swapped into a container. onCreate binds the views, wires the clicks and loads the
 * nights. Guests get the single stored night from API. Others get a first server page from
 * GetSleepsTask, then a further page from LoadMoreSleepsTask, keyed by the last night's id,
 * whenever the list scrolls to its end. Tapping a row turns that night's (minute, state) graph
 * into phase totals and percentages and passes them to HistoryDetail in an Intent, and each resume
 * loads the banner ad unless the remove-ads purchase is recorded.
 */
package com.zalrirex.sleeptracker.Main.History;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.Main.Start.Home;
import com.zalrirex.sleeptracker.R;
import com.zalrirex.sleeptracker.Request.Callback.GetSleepsCallback;
import com.zalrirex.sleeptracker.Request.Callback.LoadMoreSleepsCallback;
import com.zalrirex.sleeptracker.Request.Parsers.GetSleeps;
import com.zalrirex.sleeptracker.Request.Task.GetSleepsTask;
import com.zalrirex.sleeptracker.Request.Task.LoadMoreSleepsTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * History: the nights list (the server's sleeps, or the guest's stored night), the month page
 * (HistoryMonthly) and the year page (HistoryYearly) under three tabs. A night opens HistoryDetail.
 */
public class HistoryHolder extends FragmentActivity {

    /**
     * Static and reassigned in every findViewById, so it refers to the banner of the History
     * screen created last; the resume and ad-listener code reaches it through this field.
     */
    public static AdView mAdView;

    public RelativeLayout historyHeader, rel_back_history, rel_tab_nights, rel_tab_month, rel_tab_year;
    public TextView txt_history, txt_back_history, txt_tab_nights, txt_tab_month, txt_tab_year;
    public ListView list_nights;
    public View history_container;
    public NightsAdapter nightsAdapter;
    /**
     * The adapter reads this field on every call, so both replacing it with the first server page
     * and appending later pages show up once notifyDataSetChanged runs; openNight indexes it by
     * the tapped row.
     */
    public ArrayList<GetSleeps> arraySleeps = new ArrayList<>();
    /**
     * True while a page is being loaded, and for good once a page comes back empty.
     */
    public boolean loadingMore = false;

    /**
     * Parses Start and Stop in the device's default time zone; the two formats below render the
     * parsed Date as the row and title date and as bed and rise times.
     */
    SimpleDateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, otherwise
        // requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.history_holder);

        // Order matters: findViewById creates and attaches nightsAdapter, which loadNights then
        // notifies, and onClickListener needs the views bound first.
        findViewById();
        onClickListener();
        loadNights();
    }

    void findViewById() {
        mAdView = (AdView) findViewById(R.id.adView);

        historyHeader = (RelativeLayout) findViewById(R.id.historyHeader);
        rel_back_history = (RelativeLayout) findViewById(R.id.rel_back_history);
        rel_tab_nights = (RelativeLayout) findViewById(R.id.rel_tab_nights);
        rel_tab_month = (RelativeLayout) findViewById(R.id.rel_tab_month);
        rel_tab_year = (RelativeLayout) findViewById(R.id.rel_tab_year);

        txt_history = (TextView) findViewById(R.id.txt_history);
        txt_back_history = (TextView) findViewById(R.id.txt_back_history);
        txt_tab_nights = (TextView) findViewById(R.id.txt_tab_nights);
        txt_tab_month = (TextView) findViewById(R.id.txt_tab_month);
        txt_tab_year = (TextView) findViewById(R.id.txt_tab_year);

        list_nights = (ListView) findViewById(R.id.list_nights);
        history_container = findViewById(R.id.history_container);

        API.setFont(txt_history);
        API.setFont(txt_back_history);
        API.setFont(txt_tab_nights);
        API.setFont(txt_tab_month);
        API.setFont(txt_tab_year);

        // Text sizes are pixel fractions of the screen height stored by SplashScreenActivity: at
        // 1920 px the title gets (int) 59.52 = 59 px and each tab (int) 48.0 = 48 px.
        txt_history.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.031F));
        txt_back_history.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.025F));
        txt_tab_nights.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.025F));
        txt_tab_month.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.025F));
        txt_tab_year.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.025F));

        nightsAdapter = new NightsAdapter(this);
        list_nights.setAdapter(nightsAdapter);
    }

    void onClickListener() {
        rel_back_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transition is overridden right after finish so the closing screen slides out
                // to the right.
                finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });

        rel_tab_nights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(rel_tab_nights, null);
            }
        });

        rel_tab_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new fragment, so returning to a tab recreates its page rather
                // than restoring the earlier one.
                selectTab(rel_tab_month, new HistoryMonthly());
            }
        });

        rel_tab_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(rel_tab_year, new HistoryYearly());
            }
        });

        list_nights.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNight(position);
            }
        });
    }

    /**
     * Marks the tab and shows the nights list (no fragment) or the given page in the container.
     */
    void selectTab(RelativeLayout tab, Fragment page) {
        // The chosen tab gets the field colour and the other two the panel colour; tabs are
        // compared by reference.
        rel_tab_nights.setBackgroundResource(tab == rel_tab_nights ? R.color.field : R.color.panel);
        rel_tab_month.setBackgroundResource(tab == rel_tab_month ? R.color.field : R.color.panel);
        rel_tab_year.setBackgroundResource(tab == rel_tab_year ? R.color.field : R.color.panel);

        if (page == null) {
            list_nights.setVisibility(View.VISIBLE);
            history_container.setVisibility(View.GONE);
        } else {
            // replace drops whatever page the container held, so only one of the month or year
            // pages lives there at a time.
            getSupportFragmentManager().beginTransaction().replace(R.id.history_container, page).commit();
            list_nights.setVisibility(View.GONE);
            history_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Guests (neither logged in nor logged with Facebook, as the pages check it) see their stored
     * night; others the server's nights, page after page as the list reaches its end.
     */
    void loadNights() {
        // A user is a guest only when both checks are false; openNight repeats the same expression
        // for its imGuest extra, so the two must change together.
        if (!API.isLoggedIn() && !API.getBoolean("ImLoggedWithFacebook", true)) {
            // An empty string means no night is stored; a string that is not valid JSON is logged
            // and the list stays empty.
            if (!API.getGuestSleep().equals("")) {
                try {
                    arraySleeps.add(new GetSleeps(new JSONObject(API.getGuestSleep())));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Notified even when nothing was added, so the empty list is drawn.
            nightsAdapter.notifyDataSetChanged();
        } else {
            GetSleepsTask task = new GetSleepsTask(new GetSleepsCallback() {
                @Override
                public void onGetSleeps(boolean success, String err, ArrayList<GetSleeps> arrayList) {
                    // On failure err is ignored and the list stays as it was.
                    if (success) {
                        // Replaces the reference instead of copying it; the adapter reads the
                        // field, so it sees the new list.
                        arraySleeps = arrayList;
                        nightsAdapter.notifyDataSetChanged();
                    }
                }
            }, this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Paging is wired only for signed-in users; the guest list never asks for more.
            list_nights.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Fires when the last row is on screen: with 15 rows, the first visible at 10
                    // and 5 visible, 10 + 5 >= 15 triggers. totalItemCount > 0 keeps loadMore from
                    // indexing an empty list, and loadingMore blocks a second request while one is
                    // pending.
                    if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !loadingMore) {
                        loadMore();
                    }
                }
            });
        }
    }

    void loadMore() {
        // Set before the task starts, since onScroll keeps firing while the request is out.
        loadingMore = true;
        // The id of the last loaded night is the cursor for the next page, so the list must be
        // non-empty here, which the onScroll guard ensures.
        LoadMoreSleepsTask task = new LoadMoreSleepsTask(arraySleeps.get(arraySleeps.size() - 1).getId(), new LoadMoreSleepsCallback() {
            // Only a successful, non-empty page clears loadingMore; a failed request leaves it
            // true as well, so no further page is requested on this screen.
            @Override
            public void onLoadMoreSleeps(boolean success, String err, ArrayList<GetSleeps> arrayList) {
                // An empty page is the end: loadingMore stays true, so no more pages are asked.
                if (success && arrayList.size() > 0) {
                    arraySleeps.addAll(arrayList);
                    nightsAdapter.notifyDataSetChanged();
                    loadingMore = false;
                }
            }
        }, this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens HistoryDetail with the night's values: bed and rise time from Start and Stop, the
     * minutes of each phase from its Graph of (minute, state) pairs.
     */
    void openNight(int position) {
        GetSleeps sleep = arraySleeps.get(position);
        // Copied into a plain int[] so it can travel in the Intent.
        int[] graph = new int[sleep.getGraph().size()];
        for (int i = 0; i < graph.length; i++) {
            graph[i] = sleep.getGraph().get(i);
        }

        // The graph is a flat run of (minute, state) pairs, and each pair lasts until the next
        // pair's minute, so n pairs give n - 1 segments and the final pair adds no time. Example:
        // [0,0, 10,1, 40,2, 70,0] gives awake 10, light 30, deep 30 and startAfter 10.
        int awake = 0, light = 0, deep = 0, startAfter = 0;
        // One slot per segment, filled at index i / 2 and left 0 for the other phases; Math.max
        // keeps a graph of fewer than two pairs from asking for a negative array length.
        float[] lightArray = new float[Math.max(0, graph.length / 2 - 1)];
        float[] deepArray = new float[lightArray.length];
        // i + 3 < length ensures pair i has a following minute at i + 2; an odd trailing value is
        // ignored.
        for (int i = 0; i + 3 < graph.length; i += 2) {
            int minutes = graph[i + 2] - graph[i];
            // State 0 counts as awake, 1 as light, and any other value as deep.
            if (graph[i + 1] == 0) {
                awake += minutes;
                // startAfter grows only until the first light or deep minute has been counted.
                if (light + deep == 0) startAfter += minutes;
            } else if (graph[i + 1] == 1) {
                light += minutes;
                lightArray[i / 2] = minutes;
            } else {
                deep += minutes;
                deepArray[i / 2] = minutes;
            }
        }
        // Kept at least 1, so an empty graph gives 0% for each phase instead of dividing by zero.
        int total = Math.max(1, awake + light + deep);

        Date start = parse(sleep.getStart());
        Date stop = parse(sleep.getStop());

        Intent i = new Intent(HistoryHolder.this, HistoryDetail.class);
        i.putExtra("title", dateFormat.format(start));
        i.putExtra("position", position);
        i.putExtra("graphArray", graph);
        i.putExtra("BedTime", timeFormat.format(start));
        i.putExtra("RiseTime", timeFormat.format(stop));
        i.putExtra("Interrupt", sleep.getInterruptions());
        // Wall-clock length from Start to Stop in whole minutes. For example, 23:00 to 06:30 the
        // next day is 450 minutes, shown as 07:30. It can differ from EfficientSleep, which sums
        // graph minutes.
        i.putExtra("Duration", hoursMinutes((int) ((stop.getTime() - start.getTime()) / 60000)));
        i.putExtra("Dept", sleep.getDebt());
        i.putExtra("Efficiency", efficiency(sleep));
        i.putExtra("EfficientSleep", hoursMinutes(light + deep));
        i.putExtra("StartAfter", hoursMinutes(startAfter));
        // Extras are looked up by key, so the receiving screen finds each value only under exactly
        // these spellings.
        i.putExtra("ligtSleepArray", lightArray);
        i.putExtra("deepSleepArray", deepArray);
        // Integer percentages truncate: awake 10, light 30 and deep 30 of 70 minutes come out as
        // 14%, 42% and 42%, which need not add up to 100.
        i.putExtra("Awake", (100 * awake / total) + "%");
        i.putExtra("Light", (100 * light / total) + "%");
        i.putExtra("Deep", (100 * deep / total) + "%");
        i.putExtra("YouWokUp", sleep.getYouWokeUp());
        i.putExtra("YouDreamt", sleep.getYouDreamt());
        i.putExtra("Location", sleep.getLocation());
        i.putExtra("Notes", sleep.getNotes());
        // Sent as the string "true" or "false", not as a boolean extra.
        i.putExtra("imGuest", "" + (!API.isLoggedIn() && !API.getBoolean("ImLoggedWithFacebook", true)));
        startActivity(i);
    }

    /**
     * Start and Stop are local times yyyy-MM-dd'T'HH:mm:ss.
     */
    Date parse(String time) {
        // A string that does not parse is logged and becomes the epoch, so the row and title show
        // that date instead of the screen failing.
        try {
            return startFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date(0);
        }
    }

    static String hoursMinutes(int minutes) {
        // Hours are not capped: 450 gives "07:30" and 1500 gives "25:00".
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * The night's efficiency percent with two decimals, as the month and year pages show theirs.
     */
    static String efficiency(GetSleeps sleep) {
        // Double.parseDouble throws on a null or non-numeric value. "87.456" becomes "87.46", and
        // the decimal separator follows the default locale.
        return String.format("%.2f", Double.parseDouble(sleep.getEfficiency()));
    }

    /**
     * One row a night: its date and efficiency.
     */
    class NightsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public NightsAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // Reads the outer field each time, so a replaced list is picked up without rebuilding
            // the adapter.
            return arraySleeps.size();
        }

        public Object getItem(int position) {
            return arraySleeps.get(position);
        }

        public long getItemId(int position) {
            // Ids are positions; rows have no stable id of their own.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Fonts and sizes are set only when a row is first inflated; recycled rows keep them
            // and carry their Holder in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.history_nights_row, parent, false);
                holder = new Holder();
                holder.txt_night_date = (TextView) convertView.findViewById(R.id.txt_night_date);
                holder.txt_night_efficiency = (TextView) convertView.findViewById(R.id.txt_night_efficiency);

                API.setFont(holder.txt_night_date);
                API.setFontLight(holder.txt_night_efficiency);
                holder.txt_night_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.028F));
                holder.txt_night_efficiency.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.028F));

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Both texts are rebound on every call, since a recycled row may have shown another
            // night.
            holder.txt_night_date.setText(dateFormat.format(parse(arraySleeps.get(position).getStart())));
            holder.txt_night_efficiency.setText(efficiency(arraySleeps.get(position)) + " %");

            return convertView;
        }

        public class Holder {
            public TextView txt_night_date, txt_night_efficiency;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private void setupBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // A new request is sent on every resume; the banner is shown only from onAdLoaded, so a
        // failed load leaves its visibility as it was.
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning after a purchase hides the banner without
        // recreating the screen.
        if (Home.userHasPurchasedForRemoveAds()) {
            mAdView.setVisibility(View.GONE);
        } else {
            setupBannerAd();
        }
    }
}
