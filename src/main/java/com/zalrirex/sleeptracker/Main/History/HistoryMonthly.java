/*
 * Shows a monthly sleep history page: a header with the current month's averages and a dense bar
 * graph, followed by one list row per week with a seven-day sparse graph. onCreateView binds and
 * sizes the header views through ui() and setLayoutParams(), then either fills guest placeholders
 * or starts GetMWDSleepsTask for the current year. The request callback takes the per-month
 * averages and collects the day rows of the previous, current and next month. GetWeeksOfMonth and
 * GetCalendar turn those rows into the per-day list and the weekData rows. The header graphs and
 * MonthlyAdapter both read the list and weekData fields, so week rows only appear after the
 * callback sets them and calls notifyDataSetChanged().
 */
package com.zalrirex.sleeptracker.Main.History;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Class.calendar.GetCalendar;
import com.zalrirex.sleeptracker.Class.calendar.GetWeeksOfMonth;
import com.zalrirex.sleeptracker.Class.calendar.Weeks;
import com.zalrirex.sleeptracker.CustomControls.BarGraph;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.R;
import com.zalrirex.sleeptracker.Request.Callback.GetMWDSleepsCallback;
import com.zalrirex.sleeptracker.Request.Parsers.AveragesArray;
import com.zalrirex.sleeptracker.Request.Parsers.GetAllStats;
import com.zalrirex.sleeptracker.Request.Parsers.YearMonthAverages;
import com.zalrirex.sleeptracker.Request.Task.GetMWDSleepsTask;

import java.lang.reflect.Array;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class HistoryMonthly extends Fragment {

    public View gv;
    /**
     * Static, so every instance shares it; each onCreateView passes the current value to
     * API.getCurrentTimezoneOffset and stores the result, which is then sent with the year to
     * GetMWDSleepsTask.
     */
    public static String offset;

    public RelativeLayout rel_graphContainerMonthly, change_date_Monthly, rel_average_efficiency_Monthly, rel_average_bed_time_Monthly,
            rel_average_rise_Monthly, rel_duration_Monthly, ContainerMonthly;
    public RelativeLayout rel_loadermex;
    public TextView date_txt_Monthly, txt_average_bed_time_Monthly, txt_average_efficiency_Monthly, txt_average_rise_Monthly,
            txt_duration_Monthly, average_efficiency_value_Monthly, average_bed_time_Monthly_value, average_rise_Monthly_value,
            txt_duration_Monthly_content;
    public String currentMonth, date, year;

    public ViewGroup header;
    public ListView list_monthlyHistory;
    public MonthlyAdapter monthlyAdapter;
    public BarGraph graphContainerMonthly, graphContainerMonthly_LANDSCAPE;

    /**
     * This and previousMonth are the 1-based months on either side of month, wrapping across the
     * year ends; set in the request callback and used as month - 1 indexes into arrayMonth.
     */
    public int nextMonth;
    public int previousMonth;
    /**
     * Number of calendar weeks the current month touches, from
     * Calendar.getActualMaximum(WEEK_OF_MONTH); passed to both GetWeeksOfMonth and GetCalendar.
     */
    public int maxWeekNumber;
    /**
     * Current month, 1-based because it is parsed from the two-digit "MM" format, whereas _month
     * in onCreateView is the 0-based Calendar value; both reach the same arrayMonth entry.
     */
    public int month;

    /**
     * Per-month averages from the response, read with 0-based month indexes, so it needs an entry
     * for every month touched here, including the two neighbours.
     */
    public ArrayList<YearMonthAverages> arrayMonth = new ArrayList<>();
    /**
     * Per-day rows with at least three values each, built by GetWeeksOfMonth; the header graphs
     * draw all of it, and each adapter row draws a seven-row slice.
     */
    public ArrayList<float[]> list;
    /**
     * One entry per week row; its size is the adapter's count, so the list shows no rows until the
     * callback replaces it.
     */
    public ArrayList<Weeks> weekData = new ArrayList<>();
    /**
     * Each row ends up holding a reference to one day's MonthAverages array; the one-element inner
     * arrays allocated at creation are replaced in the copy loops.
     */
    public float[][] monthArray, previousMonthArray, nextMonthArray;

    /**
     * X-axis labels for the header graphs, one per list row, most of them empty strings.
     */
    ArrayList<String> realLabels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        gv = inflater.inflate(R.layout.history_monthly, container, false);

        LayoutInflater inflater2 = getActivity().getLayoutInflater();

        ContainerMonthly = (RelativeLayout) gv.findViewById(R.id.ContainerMonthly);
        graphContainerMonthly_LANDSCAPE = (BarGraph) gv.findViewById(R.id.graphContainerMonthly_LANDSCAPE);


        rel_loadermex = (RelativeLayout) gv.findViewById(R.id.rel_loadermex);

        list_monthlyHistory = (ListView) gv.findViewById(R.id.list_monthlyHistory);

        // The header is inflated against the list so its layout params fit a ListView, and it is
        // added before setAdapter; ui() later finds every header widget inside it.
        header = (ViewGroup) inflater2.inflate(R.layout.history_monthly_header, list_monthlyHistory, false);

        list_monthlyHistory.addHeaderView(header);

        monthlyAdapter = new MonthlyAdapter(getActivity());

        list_monthlyHistory.setAdapter(monthlyAdapter);




        // ui() must run first: setLayoutParams() and the rest of this method use the fields it
        // assigns, which stay null until then.
        ui(header);
        setLayoutParams();

        // Portrait shows the list with its
        // header graph, and any other orientation shows only the landscape container.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            list_monthlyHistory.setVisibility(View.VISIBLE);
            ContainerMonthly.setVisibility(View.GONE);
        } else {
            list_monthlyHistory.setVisibility(View.GONE);
            ContainerMonthly.setVisibility(View.VISIBLE);
        }

        offset = API.getCurrentTimezoneOffset(offset);

        Calendar c = Calendar.getInstance();

        // 0-based (January is 0), used to pick the header's averages from the response.
        final int _month = c.get(Calendar.MONTH);

        SimpleDateFormat df_month = new SimpleDateFormat("MMMM");
        SimpleDateFormat df = new SimpleDateFormat("MM/yyyy");
        SimpleDateFormat df_year = new SimpleDateFormat("yyyy");
        SimpleDateFormat df_month_number = new SimpleDateFormat("MM");

        currentMonth = df_month.format(c.getTime());
        date_txt_Monthly.setText(currentMonth);


        month = Integer.parseInt(df_month_number.format(c.getTime()));
        date = df.format(c.getTime());
        year = df_year.format(c.getTime());
        // Example: a month whose days fall into five calendar weeks gives 5; the result depends on
        // the Calendar's first day of week.
        maxWeekNumber = c.getActualMaximum(Calendar.WEEK_OF_MONTH);

        // Guest path, taken only when isLoggedIn() is false and the stored "ImLoggedWithFacebook"
        // flag is false too: the header shows zero values and the graph gets a static image, with
        // no request made.
        if (!API.isLoggedIn() && !API.getBoolean("ImLoggedWithFacebook", true)) {
            average_efficiency_value_Monthly.setText("0.0 " + "%");
            average_bed_time_Monthly_value.setText("00:00");
            average_rise_Monthly_value.setText("00:00");
            txt_duration_Monthly_content.setText("00:00");

            graphContainerMonthly.setBackgroundResource(R.mipmap.guest_graph);


        } else {

            // Request path: the task fetches stats for the whole current year, and the callback
            // below fills the header, the week list and both bar graphs from the response.
            GetMWDSleepsTask task = new GetMWDSleepsTask(new GetMWDSleepsCallback() {
                @Override
                public void onGetMWDSleeps(boolean success, String message, GetAllStats user) {

                    if (success) {
                        arrayMonth = user.getArrayYearMonthAverages();

                        // The efficiency arrives as a string; parseDouble throws on non-numeric
                        // text, and %.2f rounds to two decimals in the default locale, e.g. 87.456
                        // becomes 87.46.
                        double value2 = Double.parseDouble(user.getArrayYearMonthAverages().get(_month).getEfficiency());

                        String eff_value = String.format("%.2f", value2);

                        average_efficiency_value_Monthly.setText(eff_value + " %");

                        average_bed_time_Monthly_value.setText("" + user.getArrayYearMonthAverages().get(_month)
                                .getBedTime());
                        average_rise_Monthly_value.setText("" + user.getArrayYearMonthAverages().get(_month)
                                .getRiseTime());
                        txt_duration_Monthly_content.setText("" + user.getArrayYearMonthAverages().get(_month)
                                .getDuration());


                        //special cases for previous month and next month

                        if ((month - 1) % 12 == 0) {

                            // January case: month 1 gives (1 - 1) % 12 == 0, so the previous month
                            // wraps to 12 instead of 0; any other month just subtracts one, e.g. 7
                            // gives 6.
                            previousMonth = 12;

                        } else {
                            previousMonth = ((month - 1) % 12);

                        }


                        // November gives 12 % 12 == 0, which this branch turns back into 12;
                        // December gives 13 % 12 == 1, so it wraps to January through the else
                        // branch; e.g. 5 gives 6.
                        if ((month + 1) % 12 == 0) {

                            nextMonth = 12;
                            System.out.println("");

                        } else {
                            nextMonth = ((month + 1) % 12);
                            System.out.println("");
                        }


                        // Rows are sized by the number of day entries the response holds for the
                        // month, then filled by reference in the loop below.
                        monthArray = new float[arrayMonth.get(month - 1).getAveragesArrays().size()]
                                [1];

                        for (int i = 0; i < arrayMonth.get(month - 1).getAveragesArrays().size(); i++) {

                            API.log("Month Values Current:  " + Arrays.toString(arrayMonth.get(month - 1).getAveragesArrays().get(i).MonthAverages));
                            monthArray[i] = arrayMonth.get(month - 1).getAveragesArrays().get(i).MonthAverages;
                        }


                        // The neighbouring months are gathered the same way, so GetWeeksOfMonth
                        // receives the days on both sides of the current month as well.
                        previousMonthArray = new float[arrayMonth.get(previousMonth - 1).getAveragesArrays().size()]
                                [1];
                        for (int i = 0; i < arrayMonth.get(previousMonth - 1).getAveragesArrays().size(); i++) {

                            API.log("Month Values Previous:  " + Arrays.toString(arrayMonth.get(previousMonth - 1).getAveragesArrays().get(i).MonthAverages));
                            previousMonthArray[i] = arrayMonth.get(previousMonth - 1).getAveragesArrays().get(i).MonthAverages;
                        }


                        nextMonthArray = new float[arrayMonth.get(nextMonth - 1).getAveragesArrays().size()]
                                [1];

                        for (int i = 0; i < arrayMonth.get(nextMonth - 1).getAveragesArrays().size(); i++) {

                            API.log("Month Values Next:  " + Arrays.toString(arrayMonth.get(nextMonth - 1).getAveragesArrays().get(i).MonthAverages));
                            nextMonthArray[i] = arrayMonth.get(nextMonth - 1).getAveragesArrays().get(i).MonthAverages;
                        }


                        System.out.println("muaji kaluar SIZE   " + previousMonthArray.length);
                        System.out.println("muaji tash   SIZE   " + monthArray.length);
                        System.out.println("muaji ardhshem SIZE " + nextMonthArray.length);

                        GetWeeksOfMonth getWeeksOfMonth = new GetWeeksOfMonth();

                        try {
                            // getWeeks combines the three month arrays with date and maxWeekNumber
                            // into the per-day list; on a ParseException the field keeps its old
                            // value, which is null on a first load.
                            list = getWeeksOfMonth.getWeeks(previousMonthArray, monthArray, nextMonthArray, date, maxWeekNumber);

                            for (int i = 0; i < maxWeekNumber; i++) {
                                for (int j = 0; j < list.size(); j++) {
                                }
                            }

                            for (int h = 0; h < list.size(); h++) {
                                System.out.println("-- 0 -- " + list.get(h)[0] + " -- 1 -- " + list.get(h)[1] + " -- 2 -- " +
                                        list.get(h)[2]);
                            }

                            System.out.println("mira size " + list.size());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }



                        try {
                            // weekData is built from the same list, so both come from one response
                            // and the adapter's seven-row slices line up with the week entries;
                            // notifyDataSetChanged() then redraws the rows.
                            weekData = new GetCalendar().getData(date, maxWeekNumber, list);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        monthlyAdapter.notifyDataSetChanged();



                        // Labels mark the first row, the last row and every seventh row after the
                        // first, scaled to a 30-day axis: with 35 rows, i = 8 gives (int)(8 * 30.0
                        // / 35) = 6 shown as "06", i = 15 gives 12, i = 22 gives 18, i = 29 gives
                        // 24, and i = 35 is "30".
                        realLabels = new ArrayList<>();
                        for (int i = 1; i <= list.size(); i++) {

                            // Checked before the last-row case, so a one-row list gets only "01".
                            if (i == 1) {
                                realLabels.add("01");
                                continue;
                            }
                            if (i == list.size()) {
                                realLabels.add("30");
                                continue;
                            }

                            if ((i - 1) % 7 == 0) {

                                // Values below 10 get a leading zero so every non-empty label has
                                // two digits.
                                if ((int)(i*30.0/list.size()) < 10) {
                                    realLabels.add("0" + (int)(i*30.0/list.size()));
                                } else {
                                    realLabels.add("" + (int)(i*30.0/list.size()));
                                }
                            } else {
                                realLabels.add("");
                            }
                        }


                        // A duration shown as exactly 00:00 counts as no data, and both graphs
                        // then draw the fixed tmpData rows instead of list; the labels are the
                        // same in both cases.
                        if (!txt_duration_Monthly_content.getText().equals("00:00")) {
                            graphContainerMonthly.loadDataSet(arrayList2FloatMatrix(list), realLabels.toArray
                                            (new String[realLabels.size()])
                                    , BarGraph.GraphType.DENSE);
                            graphContainerMonthly_LANDSCAPE.loadDataSet(arrayList2FloatMatrix(list), realLabels.toArray
                                            (new String[realLabels.size()])
                                    , BarGraph.GraphType.DENSE);
                        } else {
                            graphContainerMonthly.loadDataSet(tmpData, realLabels.toArray(
                                            new String[realLabels.size()])
                                    , BarGraph.GraphType.DENSE);

                            graphContainerMonthly_LANDSCAPE.loadDataSet(tmpData, realLabels.toArray(
                                            new String[realLabels.size()])
                                    , BarGraph.GraphType.DENSE);
                        }
                    } else {
                        // On failure only a toast is shown, while the page is still shown. The
                        // graphs and week rows keep whatever state they had.
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                        }
                    }


                }
            }, year, offset, getActivity());

            // Runs on the thread-pool executor, so it does not wait behind other AsyncTasks on the
            // default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // The logged-in graph gets a solid background colour, while the guest branch uses an
            // image resource.
            graphContainerMonthly.setBackgroundColor(Color.parseColor("#c163a7"));
        }

        return gv;
    }

    /**
     * Placeholder rows for the dense graphs when the month has no duration: every row is {100, 0,
     * 0}, and the row count is fixed rather than taken from list.
     */
    float[][] tmpData = {{100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},

            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},

            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0},
            {100, 0, 0}};


    /**
     * Copies the first three values of each row into a new n x 3 matrix for loadDataSet; a row
     * shorter than three throws ArrayIndexOutOfBoundsException, longer rows are cut, and an empty
     * list gives a zero-row matrix.
     */
    float[][] arrayList2FloatMatrix(ArrayList<float[]> values) {
        float[][] tmpData = new float[values.size()][3];
        for (int i = 0; i < values.size(); i++) {
            tmpData[i][0] = values.get(i)[0];
            tmpData[i][1] = values.get(i)[1];
            tmpData[i][2] = values.get(i)[2];
        }
        return tmpData;
    }

    /**
     * Same result as arrayList2FloatMatrix through a nested loop; getView uses it to get a fresh
     * copy of every day row before slicing out one week.
     */
    float[][] getWeeksData(ArrayList<float[]> data) {
        float[][] weeksData = new float[data.size()][3];
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < 3; j++) {
                weeksData[i][j] = data.get(i)[j];
            }
        }
        return weeksData;
    }

    /**
     * Averages each month's day rows column by column: sums the three values of every
     * MonthAverages array, then divides by the count, so days (8, 6, 2) and (6, 4, 0) give (7, 5,
     * 1); a month with no entries divides 0 by 0 and yields NaN.
     */
    float[][] yearMonthArrayList2Matrix(ArrayList<YearMonthAverages> values) {
        float[][] tmpData = new float[values.size()][3];
        for (int i = 0; i < values.size(); i++) {
            for (int j = 0; j < values.get(i).getAveragesArrays().size(); j++) {
                tmpData[i][0] += values.get(i).getAveragesArrays().get(j).MonthAverages[0];
                tmpData[i][1] += values.get(i).getAveragesArrays().get(j).MonthAverages[1];
                tmpData[i][2] += values.get(i).getAveragesArrays().get(j).MonthAverages[2];
            }
            tmpData[i][0] /= values.get(i).getAveragesArrays().size();
            tmpData[i][1] /= values.get(i).getAveragesArrays().size();
            tmpData[i][2] /= values.get(i).getAveragesArrays().size();
        }
        return tmpData;
    }

    /**
     * One row per weekData entry; each row reads weekData for its start and end dates and the
     * fragment's list for its graph values.
     */
    class MonthlyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MonthlyAdapter(Context _context) {
            mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Zero until the request callback replaces weekData, so no row is drawn before the first
         * response.
         */
        public int getCount() {
            return weekData.size();
        }

        /**
         * Items are not exposed: getItem returns null and getItemId returns 0 for every position.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // View holder pattern: a row is inflated and styled only when none is recycled; a
            // recycled row reuses its tagged Holder and only its data is rebound below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.history_monthly_row, parent, false);
                holder = new Holder();

                holder.rel_all_monthly_row = (RelativeLayout) convertView.findViewById(R.id.rel_all_monthly_row);


                holder.date1_monthly = (TextView) convertView.findViewById(R.id.date1_monthly);
                holder.date2_monthly = (TextView) convertView.findViewById(R.id.date2_monthly);
                holder.value_monthly = (TextView) convertView.findViewById(R.id.value_monthly);
                holder.avg_duration_value = (TextView) convertView.findViewById(R.id.avg_duration_value);

                holder.graphContainer = (BarGraph) convertView.findViewById(R.id.graphContainerRowMonthly);

                //////////  fonts ///////////
                API.setFontLight(holder.date1_monthly);
                API.setFontLight(holder.date2_monthly);
                API.setFont(holder.value_monthly);
                API.setFontLight(holder.avg_duration_value);

                ////// Text Sizes ///////////

                holder.date1_monthly.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.017F));
                // Text sizes are raw pixels derived from the screen height and truncated to int,
                // e.g. a 1920 px height gives 32 px for the dates and 63 px for the values.
                holder.date2_monthly.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.017F));
                holder.value_monthly.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.033F));
                holder.avg_duration_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.033F));



                /////// Layouts /////////

                RelativeLayout.LayoutParams params_rel_all_monthly = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) (SplashScreenActivity.screenHeight * 0.253F));
                // Each row is 25.3% of the screen height, so a 1920 px screen gives (int)(1920 *
                // 0.253) = 485 px.
                holder.rel_all_monthly_row.setLayoutParams(params_rel_all_monthly);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.date1_monthly.setText(weekData.get(position).getStartDay());
            holder.date2_monthly.setText(weekData.get(position).getEndDay());

            // Row position covers list rows position*7 to position*7 + 6, e.g. position 2 reads
            // rows 14 to 20; list needs at least seven rows per weekData entry or the copy throws
            // ArrayIndexOutOfBoundsException.
            float[][] tmp = getWeeksData(list);
            float[][] tmpData = new float[7][3];

            // copy the seven days of this row's week
            int k = 0;
            for (int i = position*7; i < position*7 + 7; i++) {
                tmpData[k][0] = tmp[i][0];
                tmpData[k][1] = tmp[i][1];
                tmpData[k][2] = tmp[i][2];
                k++;
            }

            System.out.println("print array: " + Arrays.deepToString(tmpData));

            holder.graphContainer.loadDataSet(tmpData, BarGraph.GraphType.SPARSE);


            // The average and efficiency texts are fixed here; only the dates and the graph come
            // from the data.
            holder.avg_duration_value.setText("Avg: " + "00:00");
            holder.value_monthly.setText("0.0" + " %");


            return convertView;
        }

        /**
         * Caches the row's views in the row's tag so recycled rows skip findViewById.
         */
        public class Holder {
            public RelativeLayout rel_all_monthly_row;

            public BarGraph graphContainer;

            public TextView date1_monthly, date2_monthly, value_monthly,avg_duration_value;
        }
    }

    /**
     * Looks up every header widget inside the given header rather than the fragment root, because
     * the header lives inside the list; titles get the regular font and values the light one, all
     * at 2.8% of the screen height in pixels, e.g. (int)(1920 * 0.028F) = 53.
     */
    private void ui(ViewGroup header) {


        rel_graphContainerMonthly = (RelativeLayout) header.findViewById(R.id.rel_graphContainerMonthly);

        graphContainerMonthly = (BarGraph) header.findViewById(R.id.graphContainerMonthly);

        change_date_Monthly = (RelativeLayout) header.findViewById(R.id.change_date_Monthly);


        rel_average_efficiency_Monthly = (RelativeLayout) header.findViewById(R.id.rel_average_efficiency_Monthly);
        rel_average_bed_time_Monthly = (RelativeLayout) header.findViewById(R.id.rel_average_bed_time_Monthly);
        rel_average_rise_Monthly = (RelativeLayout) header.findViewById(R.id.rel_average_rise_Monthly);
        rel_duration_Monthly = (RelativeLayout) header.findViewById(R.id.rel_duration_Monthly);

        date_txt_Monthly = (TextView) header.findViewById(R.id.date_txt_Monthly);


        txt_average_efficiency_Monthly = (TextView) header.findViewById(R.id.txt_average_efficiency_Monthly);
        average_efficiency_value_Monthly = (TextView) header.findViewById(R.id.average_efficiency_value_Monthly);


        txt_average_bed_time_Monthly = (TextView) header.findViewById(R.id.txt_average_bed_time_Monthly);
        average_bed_time_Monthly_value = (TextView) header.findViewById(R.id.average_bed_time_Monthly_value);

        txt_average_rise_Monthly = (TextView) header.findViewById(R.id.txt_average_rise_Monthly);
        average_rise_Monthly_value = (TextView) header.findViewById(R.id.average_rise_Monthly_value);


        txt_duration_Monthly = (TextView) header.findViewById(R.id.txt_duration_Monthly);
        txt_duration_Monthly_content = (TextView) header.findViewById(R.id.txt_duration_Monthly_content);


        /////fonts/////////


        API.setFont(date_txt_Monthly);

        API.setFont(txt_average_efficiency_Monthly);
        API.setFontLight(average_efficiency_value_Monthly);

        API.setFont(txt_average_bed_time_Monthly);
        API.setFontLight(average_bed_time_Monthly_value);

        API.setFont(txt_average_rise_Monthly);
        API.setFontLight(average_rise_Monthly_value);

        API.setFont(txt_duration_Monthly);
        API.setFontLight(txt_duration_Monthly_content);

        /////text sizes////

        date_txt_Monthly.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.028F));

        txt_average_efficiency_Monthly.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.028F));
        average_efficiency_value_Monthly.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.028F));


        txt_average_bed_time_Monthly.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.028F));
        average_bed_time_Monthly_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.028F));

        txt_average_rise_Monthly.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.028F));
        average_rise_Monthly_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.028F));


        txt_duration_Monthly.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.028F));
        txt_duration_Monthly_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.028F));

    }

    /**
     * Sizes the header from the screen sizes held in SplashScreenActivity, so those must already
     * be set; ui() must already have run, since every view used here is a field it assigns.
     */
    public void setLayoutParams() {


        //////////////////////////////////////////////////////////////////////  layout graphContainerMonthly

        RelativeLayout.LayoutParams params_rel_graphContainerMonthly = new RelativeLayout.LayoutParams(SplashScreenActivity.screenWidth,
                (int) (SplashScreenActivity.screenWidth / 1.85f));
        // The container is screenWidth / 1.85 high and the graph screenWidth / 2, aligned to its
        // bottom, which leaves a strip above the graph: on a 1080 px width, 583 px against 540 px
        // leaves 43 px.
        rel_graphContainerMonthly.setLayoutParams(params_rel_graphContainerMonthly);

        RelativeLayout.LayoutParams params_graphContainerMonthly = new RelativeLayout.LayoutParams(SplashScreenActivity.screenWidth,
                (int) (SplashScreenActivity.screenWidth / 2f));
        params_graphContainerMonthly.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        graphContainerMonthly.setLayoutParams(params_graphContainerMonthly);

        /////////////////////////////////////////////////////////////////////////////////////////   Change date

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (SplashScreenActivity.screenHeight * 0.069F));
        // The date bar sits under the graph container, and each stats row sits under a divider
        // view (line1 to line4) from the header layout; each is 6.9% of the screen height, e.g.
        // 132 px on a 1920 px screen.
        params3.addRule(RelativeLayout.BELOW, R.id.rel_graphContainerMonthly);
        change_date_Monthly.setLayoutParams(params3);

        //////////////////////////////////////////////////////////////////////////////////////////////////////// average efficiency

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (SplashScreenActivity.screenHeight * 0.069F));
        params4.addRule(RelativeLayout.BELOW, R.id.line1);
        rel_average_efficiency_Monthly.setLayoutParams(params4);

        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (SplashScreenActivity.screenHeight * 0.069F));
        params5.addRule(RelativeLayout.BELOW, R.id.line2);
        rel_average_bed_time_Monthly.setLayoutParams(params5);


        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (SplashScreenActivity.screenHeight * 0.069F));
        params6.addRule(RelativeLayout.BELOW, R.id.line3);
        rel_average_rise_Monthly.setLayoutParams(params6);

        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (SplashScreenActivity.screenHeight * 0.069F));
        params7.addRule(RelativeLayout.BELOW, R.id.line4);
        rel_duration_Monthly.setLayoutParams(params7);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the stop report in onStop; both pass the hosting activity rather than the
        // fragment.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }


    @Override
    public void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }
}
