/*
 * Shows a year of sleep statistics as a list whose header carries the year, four yearly averages
 * and a bar graph, with one row per month below it. onCreateView wires up the views, sizes them
 * from the screen dimensions and chooses the portrait list or the landscape graph container. It
 * then either fills in guest placeholders or starts an asynchronous fetch for the current year.
 * The fetch callback replaces getArrayYearMonthAverages, refreshes the adapter and loads both year
 * graphs. YearlyAdapter reads that same list to build each month row.
 */
package com.zalrirex.sleeptracker.Main.History;

import android.content.Context;
import android.content.res.Configuration;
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

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.CustomControls.BarGraph;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.R;
import com.zalrirex.sleeptracker.Request.Callback.GetMWDSleepsCallback;
import com.zalrirex.sleeptracker.Request.Parsers.AveragesArray;
import com.zalrirex.sleeptracker.Request.Parsers.GetAllStats;
import com.zalrirex.sleeptracker.Request.Parsers.YearMonthAverages;
import com.zalrirex.sleeptracker.Request.Task.GetMWDSleepsTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Keeps every view reference in fields, so ui() must run before any method that touches the header
 * views.
 */
public class HistoryYearly extends Fragment {

    public ListView list_yearlyHistory;
    public RelativeLayout rel_loadermex;
    public ViewGroup header;
    public View gv;
    public YearlyAdapter yearlyAdapter;
    /**
     * Starts empty, so the list shows only its header until the fetch callback swaps in a new
     * list. The adapter always reads this field directly, so replacing the reference is enough
     * once notifyDataSetChanged is called.
     */
    public ArrayList<YearMonthAverages> getArrayYearMonthAverages = new ArrayList<>();
    public String currentYear;
    /**
     * Static, so the value is shared by all instances; it is passed into
     * API.getCurrentTimezoneOffset and overwritten with the result on every onCreateView.
     */
    public static String offset;
    public RelativeLayout ContainerYearly,rel_graphContainerYearly,change_date_Yearly,
            rel_average_efficiency_Yearly,rel_average_bed_time_Yearly,rel_average_rise_Yearly,
            rel_duration_Yearly;

    public TextView average_efficiency_value_Yearly,average_bed_time_Yearly_value,average_rise_Yearly_value,
            txt_duration_Yearly_content,txt_average_efficiency_Yearly,txt_average_bed_time_Yearly,
            txt_average_rise_Yearly,txt_duration_Yearly,year_txt;
    public BarGraph graphContainerYearly_LANDSCAPE,graphContainerYearly;

    /**
     * Placeholder graph data used when a duration reads "00:00": tmpData1 has 12 rows, matching
     * labels, for the year graphs, and tmpData2 has 31 rows for a month row.
     */
    float[][] tmpData1;
    float[][] tmpData2;

    /**
     * Twelve labels, one for each row of the year matrix that is handed to loadDataSet alongside
     * them.
     */
    String[] labels = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

    public HistoryYearly() {
        tmpData2 = new float[][]{{100,0,0},{100,0,0},{100,0,0},{100,0,0},{100,0,0},{100,0,0},
                {100,0,0},{100,0,0},{100,0,0},{100,0,0},{100,0,0},{100,0,0},{100,0,0},{100,0,0},
                {100,0,0},{100,0,0},{100,0,0},{100,0,0},{100,0,0},{100,0,0},{100,0,0},{100,0,0},
                {100,0,0},{100,0,0},{100,0,0},{100,0,0},{100,0,0},{100,0,0},{100,0,0},{100,0,0},
                {100,0,0}};

        tmpData1 = new float[][]{{100,0,0},{100,0,0},{100,0,0},{100,0,0},{100,0,0},{100,0,0},
                {100,0,0},{100,0,0},{100,0,0},{100,0,0},{100,0,0},{100,0,0}};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
// Main layout view
        gv = inflater.inflate(R.layout.history_yearly, container, false);

        // The header is inflated against the list as parent, with attach set to false, so its
        // layout params resolve as list params before addHeaderView adds it.
        LayoutInflater headerInflater = getActivity().getLayoutInflater();

        graphContainerYearly_LANDSCAPE = (BarGraph) gv.findViewById(R.id.graphContainerYearly_LANDSCAPE);
        ContainerYearly = (RelativeLayout) gv.findViewById(R.id.ContainerYearly);
        rel_loadermex = ((RelativeLayout) gv.findViewById(R.id.rel_loadermex));
        list_yearlyHistory = (ListView) gv.findViewById(R.id.list_yearlyHistory);

        header = (ViewGroup)headerInflater.inflate(R.layout.history_yearly_header, list_yearlyHistory, false);
        // The header is added before setAdapter, which older Android releases require for
        // addHeaderView to work.
        list_yearlyHistory.addHeaderView(header);
        yearlyAdapter = new YearlyAdapter(getActivity());
        list_yearlyHistory.setAdapter(yearlyAdapter);


        // Order matters here: ui assigns the header fields that setLayoutParams and the year and
        // guest texts below rely on.
        ui(header);
        setLayoutParams();
        offset = API.getCurrentTimezoneOffset(offset);

        // Both layouts are inflated either way; the orientation only decides which one is visible.
        int display_mode = HistoryYearly.this.getResources().getConfiguration().orientation;
        // Portrait shows the scrolling list
        // with its header, and any other orientation shows only the landscape graph container.
        if(display_mode == Configuration.ORIENTATION_PORTRAIT) {
            list_yearlyHistory.setVisibility(View.VISIBLE);
            ContainerYearly.setVisibility(View.GONE);
        } else {
            list_yearlyHistory.setVisibility(View.GONE);
            ContainerYearly.setVisibility(View.VISIBLE);
        }

        //get current year and show it
        Calendar c = Calendar.getInstance();
        // Pattern "yyyy" gives the four-digit year in the default time zone; this same string is
        // both displayed and sent to the fetch task.
        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        currentYear = df.format(c.getTime());
        year_txt.setText(currentYear);

        //guest: neither logged in nor logged with facebook
        if (!API.isLoggedIn() && !API.getBoolean("ImLoggedWithFacebook", true)) {
            // Guest users get zeroed text and a static background image in place of graph data.
            average_efficiency_value_Yearly.setText("0.0 %");
            average_bed_time_Yearly_value.setText("00:00");
            average_rise_Yearly_value.setText("00:00");
            txt_duration_Yearly_content.setText("00:00");
            graphContainerYearly.setBackgroundResource(R.mipmap.guest_graph);

        } else {
            // The callback only acts when status is true; on failure the header keeps its layout
            // defaults and the list stays empty.
            GetMWDSleepsTask task = new GetMWDSleepsTask(new GetMWDSleepsCallback() {
                @Override
                public void onGetMWDSleeps(boolean status, String Msg, GetAllStats user) {
                    if (status) {
                        // The parsed stats are kept in the shared API.userStats, so other screens can
                        // read the last loaded user.
                        API.userStats = user;

                        // The efficiency goes through String.valueOf and back to a double, so a
                        // non-numeric value throws NumberFormatException. "%.2f" rounds in the
                        // default locale, so 87.456 becomes "87.46" and some locales print a comma
                        // instead of a point.
                        double value = Double.parseDouble(String.valueOf(user.getYearEfficiency()));
                        String result = String.format("%.2f", value);
                        // The list is replaced and the adapter notified in the same step, so
                        // getCount and getView see the new month rows together.
                        getArrayYearMonthAverages = user.getArrayYearMonthAverages();
                        yearlyAdapter.notifyDataSetChanged();
                        average_efficiency_value_Yearly.setText(result + " %");
                        average_bed_time_Yearly_value.setText(""+user.getYearBedTime());
                        average_rise_Yearly_value.setText(""+user.getYearRiseTime());
                        txt_duration_Yearly_content.setText(""+user.getYearDuration());

                        // This compares the text set on the previous line, so a yearly duration of
                        // exactly "00:00" selects the 12-row placeholder instead of real averages.
                        if(txt_duration_Yearly_content.getText().equals("00:00")) {
                            graphContainerYearly_LANDSCAPE.loadDataSet(tmpData1,labels, BarGraph.GraphType.DENSE);
                            graphContainerYearly.loadDataSet(tmpData1, labels, BarGraph.GraphType.DENSE);
                        }else{
                            // Each year graph gets a matrix built from the month list: one row per
                            // month, holding the mean of that month's averages.
                            graphContainerYearly_LANDSCAPE.loadDataSet(yearMonthArrayList2Matrix(getArrayYearMonthAverages),labels, BarGraph.GraphType.DENSE);
                            graphContainerYearly.loadDataSet(yearMonthArrayList2Matrix(getArrayYearMonthAverages), labels, BarGraph.GraphType.DENSE);
                        }
                    }
                }
            }, currentYear, offset, getActivity());
            // THREAD_POOL_EXECUTOR lets this task run in parallel, rather than queueing behind
            // other AsyncTasks on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
        return gv;
    }

    /**
     * Row adapter over getArrayYearMonthAverages of the enclosing fragment; it holds no data of
     * its own.
     */
    class YearlyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public YearlyAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return getArrayYearMonthAverages.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder;
            // View-holder pattern: a new row is inflated and its views looked up once and stored
            // in the tag, and a recycled convertView reuses them through getTag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.history_yearly_row, parent, false);
                holder = new Holder();
                holder.rel_all_yearly_row = (RelativeLayout) convertView.findViewById(R.id.rel_all_yearly_row);
                holder.month_yearly = (TextView) convertView.findViewById(R.id.month_yearly);
                holder.value_yearly = (TextView) convertView.findViewById(R.id.value_yearly);
                holder.avg_duration_value = (TextView) convertView.findViewById(R.id.avg_duration_value);
                holder.graphContainerRowYearly = (BarGraph) convertView.findViewById(R.id.graphContainerRowYearly);

                API.setFont(holder.month_yearly);
                API.setFont(holder.value_yearly);
                API.setFontLight(holder.avg_duration_value);

                // Sizes are in raw pixels as fractions of screen height. With a 1920 px screen,
                // 0.017 gives 32 px and 0.033 gives 63 px, after the int cast truncates.
                holder.month_yearly.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.017f));
                holder.value_yearly.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.033f));
                holder.avg_duration_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.033f));

                // The row height is 0.253 of screen height; for 1920 px that is 485.76, truncated
                // to 485.
                RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, (int) (SplashScreenActivity.screenHeight * .253f));
                holder.rel_all_yearly_row.setLayoutParams(rowParams);

                convertView.setTag(holder);
            } else {

                holder = (Holder) convertView.getTag();
            }

            // Months 1 to 12 map to English names; any other value sets no text, so the TextView
            // keeps what it showed before.
            int month = getArrayYearMonthAverages.get(position).getMonth();
            switch (month){
                case 1: holder.month_yearly.setText("January");
                    break;
                case 2: holder.month_yearly.setText("February");
                    break;
                case 3: holder.month_yearly.setText("March");
                    break;
                case 4: holder.month_yearly.setText("April");
                    break;
                case 5: holder.month_yearly.setText("May");
                    break;
                case 6: holder.month_yearly.setText("June");
                    break;
                case 7: holder.month_yearly.setText("July");
                    break;
                case 8: holder.month_yearly.setText("August");
                    break;
                case 9: holder.month_yearly.setText("September");
                    break;
                case 10: holder.month_yearly.setText("October");
                    break;
                case 11: holder.month_yearly.setText("November");
                    break;
                case 12: holder.month_yearly.setText("December");
                    break;
            }

            // The efficiency string is parsed and rounded to two decimals the same way as the
            // yearly value, so a non-numeric string throws here as well.
            double value = Double.parseDouble(getArrayYearMonthAverages.get(position).getEfficiency());
            String result = String.format("%.2f", value);

            holder.avg_duration_value.setText("Avg: "+getArrayYearMonthAverages.get(position).getDuration());
            holder.value_yearly.setText(result+" %");
            // A month whose duration is "00:00" gets the 31-row placeholder; otherwise its own
            // averages are converted one row per entry.
            if(getArrayYearMonthAverages.get(position).getDuration().equals("00:00"))
                holder.graphContainerRowYearly.loadDataSet(tmpData2, BarGraph.GraphType.DENSE);
            else
                holder.graphContainerRowYearly.loadDataSet(averagesArrayList2Matrix(getArrayYearMonthAverages.get(position).getAveragesArrays()), BarGraph.GraphType.DENSE);

            return convertView;
        }

        public class Holder {
            public RelativeLayout rel_all_yearly_row;
            public TextView month_yearly,value_yearly,avg_duration_value;
            public BarGraph graphContainerRowYearly;
        }
    }

    /**
     * Builds an n-by-3 matrix from the first three MonthAverages values of each entry, in list
     * order. An empty list gives a matrix with zero rows.
     */
    float [][] averagesArrayList2Matrix(ArrayList<AveragesArray> values){


        float [][] tmpData = new float[values.size()][3];

        for (int i = 0; i < values.size(); i++) {
            tmpData[i][0] = values.get(i).MonthAverages[0];
            tmpData[i][1] = values.get(i).MonthAverages[1];
            tmpData[i][2] = values.get(i).MonthAverages[2];
        }
        return tmpData;
    }

    /**
     * For each month, sums the three MonthAverages columns over all of its entries and divides by
     * the entry count. For example, {6,2,1} and {8,4,3} give {7,3,2}. A month with no entries
     * divides float zero by zero and yields NaN.
     */
    float [][] yearMonthArrayList2Matrix(ArrayList<YearMonthAverages> values) {
        float[][] tmpData = new float[values.size()][3];
        for (int i = 0; i < values.size(); i++) {
            for (int j = 0; j < values.get(i).getAveragesArrays().size(); j++) {
                tmpData[i][0] = tmpData[i][0] + values.get(i).getAveragesArrays().get(j).MonthAverages[0];
                tmpData[i][1] = tmpData[i][1] + values.get(i).getAveragesArrays().get(j).MonthAverages[1];
                tmpData[i][2] = tmpData[i][2] + values.get(i).getAveragesArrays().get(j).MonthAverages[2];
            }
            tmpData[i][0] = tmpData[i][0] / values.get(i).getAveragesArrays().size();
            tmpData[i][1] = tmpData[i][1] / values.get(i).getAveragesArrays().size();
            tmpData[i][2] = tmpData[i][2] / values.get(i).getAveragesArrays().size();
        }
        return tmpData;
    }


    /**
     * Binds the header views and applies fonts: labels get the regular face and values the light
     * face. Every header text is 0.028 of screen height in pixels, for example 53 px on a 1920 px
     * screen.
     */
    public void ui(ViewGroup header){

        graphContainerYearly = (BarGraph) header.findViewById(R.id.graphContainerYearly);
        rel_graphContainerYearly = (RelativeLayout) header.findViewById(R.id.rel_graphContainerYearly);
        change_date_Yearly = (RelativeLayout) header.findViewById(R.id.change_date_Yearly);
        rel_average_efficiency_Yearly = (RelativeLayout) header.findViewById(R.id.rel_average_efficiency_Yearly);
        rel_average_bed_time_Yearly = (RelativeLayout) header.findViewById(R.id.rel_average_bed_time_Yearly);
        rel_average_rise_Yearly = (RelativeLayout) header.findViewById(R.id.rel_average_rise_Yearly);
        rel_duration_Yearly = (RelativeLayout) header.findViewById(R.id.rel_duration_Yearly);

        year_txt = (TextView) header.findViewById(R.id.year_txt);
        txt_average_efficiency_Yearly = (TextView) header.findViewById(R.id.txt_average_efficiency_Yearly);
        average_efficiency_value_Yearly = (TextView) header.findViewById(R.id.average_efficiency_value_Yearly);
        txt_average_bed_time_Yearly = (TextView) header.findViewById(R.id.txt_average_bed_time_Yearly);
        average_bed_time_Yearly_value = (TextView) header.findViewById(R.id.average_bed_time_Yearly_value);
        txt_average_rise_Yearly = (TextView) header.findViewById(R.id.txt_average_rise_Yearly);
        average_rise_Yearly_value = (TextView) header.findViewById(R.id.average_rise_Yearly_value);
        txt_duration_Yearly = (TextView) header.findViewById(R.id.txt_duration_Yearly);
        txt_duration_Yearly_content = (TextView) header.findViewById(R.id.txt_duration_Yearly_content);

        API.setFont(year_txt);
        API.setFont(txt_average_efficiency_Yearly);
        API.setFontLight(average_efficiency_value_Yearly);
        API.setFont(txt_average_bed_time_Yearly);
        API.setFontLight(average_bed_time_Yearly_value);
        API.setFont(txt_average_rise_Yearly);
        API.setFontLight(average_rise_Yearly_value);
        API.setFont(txt_duration_Yearly);
        API.setFontLight(txt_duration_Yearly_content);

        year_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SplashScreenActivity.screenHeight * .028f));
        txt_average_efficiency_Yearly.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SplashScreenActivity.screenHeight * .028f));
        average_efficiency_value_Yearly.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SplashScreenActivity.screenHeight * .028f));
        txt_average_bed_time_Yearly.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SplashScreenActivity.screenHeight * .028f));
        average_bed_time_Yearly_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SplashScreenActivity.screenHeight * .028f));
        txt_average_rise_Yearly.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SplashScreenActivity.screenHeight * .028f));
        average_rise_Yearly_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SplashScreenActivity.screenHeight * .028f));
        txt_duration_Yearly.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SplashScreenActivity.screenHeight * .028f));
        txt_duration_Yearly_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SplashScreenActivity.screenHeight * .028f));
    }

    /**
     * Replaces the XML layout params of the header blocks with sizes computed from the screen, so
     * each addRule must be repeated here or the RelativeLayout positioning is lost.
     */
    public void setLayoutParams(){

        // The graph container is screenWidth by screenWidth/1.85. On a 1080 px width that is 583
        // px high, while the graph inside is 540 px high and bottom-aligned, which leaves 43 px
        // free above it.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                SplashScreenActivity.screenWidth, (int) (SplashScreenActivity.screenWidth / 1.85f));
        rel_graphContainerYearly.setLayoutParams(params1);

        RelativeLayout.LayoutParams params1_1 = new RelativeLayout.LayoutParams(
                SplashScreenActivity.screenWidth, (int) (SplashScreenActivity.screenWidth/2.0f));
        params1_1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        graphContainerYearly.setLayoutParams(params1_1);

        // Each of the five stat strips is 0.069 of screen height, for example 132 px on a 1920 px
        // screen. Each one is anchored below the graph or one of line1 to line4 in the header
        // layout.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (SplashScreenActivity.screenHeight * .069f));
        params2.addRule(RelativeLayout.BELOW, R.id.rel_graphContainerYearly);
        change_date_Yearly.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (SplashScreenActivity.screenHeight * .069f));
        params3.addRule(RelativeLayout.BELOW, R.id.line1);
        rel_average_efficiency_Yearly.setLayoutParams(params3);

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (SplashScreenActivity.screenHeight * .069f));
        params4.addRule(RelativeLayout.BELOW, R.id.line2);
        rel_average_bed_time_Yearly.setLayoutParams(params4);

        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (SplashScreenActivity.screenHeight * .069f));
        params5.addRule(RelativeLayout.BELOW, R.id.line3);
        rel_average_rise_Yearly.setLayoutParams(params5);

        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (SplashScreenActivity.screenHeight * .069f));
        params6.addRule(RelativeLayout.BELOW, R.id.line4);
        rel_duration_Yearly.setLayoutParams(params6);
    }

    /**
     * Analytics activity start and stop reports follow this fragment's onStart and onStop. They
     * are reported against the hosting activity, so the two calls stay paired.
     */
    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

}
