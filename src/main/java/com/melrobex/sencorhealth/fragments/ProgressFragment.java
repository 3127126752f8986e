/*
 * Shows a user's weighing history as seven line charts (weight, body fat, visceral fat, body
 * water, muscle mass and two kcal charts) over a week, month or year chosen in a three-page header
 * pager. Picking a page sets mDateMode to a Calendar field, and setUserData steps the current time
 * back by one unit of it to get a cutoff. getWeighingsFromDb then loads the user and weighings
 * once through LiveData, keeps those after the cutoff and sorts them by date. initLineCharts
 * builds shared date labels and passes each chart container to a per-metric method, which turns
 * weighings into entries and label colours and calls initChart to style and fill the chart.
 * mDateOfBirth, taken from the loaded user, must be set before the age-dependent colour methods
 * run.
 */
package com.melrobex.sencorhealth.fragments;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.melrobex.sencorhealth.R;
import com.melrobex.sencorhealth.graphics.PagerContainer;
import com.melrobex.sencorhealth.model.Sex;
import com.melrobex.sencorhealth.model.persistance.Settings;
import com.melrobex.sencorhealth.model.persistance.UserAndWeighings;
import com.melrobex.sencorhealth.model.persistance.UserRepository;
import com.melrobex.sencorhealth.model.persistance.Weighing;
import com.melrobex.sencorhealth.utils.ConstantValues;
import com.melrobex.sencorhealth.utils.OnVocabularyItemSelectedListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ProgressFragment extends Fragment {

    /**
     * Calendar field (WEEK_OF_MONTH, MONTH or YEAR) used as the step unit in setUserData; it stays
     * MONTH until the header pager selects another page.
     */
    private int mDateMode;
    private int mUserId;
    private View mRootView;
    private ViewPager mPager;
    /**
     * Header labels and indicator dots, both indexed by pager position; onPageSelected recolours
     * them so only the selected one is highlighted.
     */
    private List<TextView> textViews;
    private List<ImageView> dots;
    /**
     * Set from each loaded user before the charts are built; the body composition charts use it to
     * work out the user's age at each weighing.
     */
    private Date mDateOfBirth;


    /**
     * Sets the current user and reloads the weighings
     *
     * @param currentId
     */
    public void loadUser(int currentId) {
        // The current range is kept, so switching users redraws the charts for the same week,
        // month or year.
        mUserId = currentId;
        setUserData();
    }

    /**
     * Calls to Db, and to display weighings from given date
     */
    public void setUserData() {
        Calendar cal = Calendar.getInstance();
        // Stepping back one unit gives the cutoff: with MONTH on the 15th of a month it is the
        // 15th of the previous month at the current time, and WEEK_OF_MONTH steps back seven days.
        cal.add(mDateMode, -1);
        getWeighingsFromDb(mUserId, cal.getTime());
    }

    /**
     * This method has to be called outside of onCreate(),
     * because it hasn't mRootView at this time;
     */
    private void initDatePager() {

        mPager = ((PagerContainer) mRootView.findViewById(R.id.date_header_progress)).getViewPager();
        // init Week/Month/Year
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Page order matches the MyPagerAdapter labels: 0 week, 1 month, 2 year; any other
                // position leaves the mode unchanged but still reloads.
                if (position == 0) {
                    mDateMode = Calendar.WEEK_OF_MONTH;
                } else if (position == 1) {
                    mDateMode = Calendar.MONTH;

                } else if (position == 2) {
                    mDateMode = Calendar.YEAR;
                }
                // Every page change reloads from the database and redraws all charts for the new
                // range.
                setUserData();
                //Dots settings
                if (textViews != null && dots != null) {
                    // Every label and dot is first reset to inactive, so only the selected one
                    // ends up highlighted.
                    for (int i = 0; i < textViews.size(); i++) {
                        textViews.get(i).setTextColor(getResources().getColor(R.color.inactive_color));
                        dots.get(i).setImageDrawable(getResources().getDrawable(R.drawable.inactive_dot));
                    }
                    // The size checks skip highlighting when no label or dot exists yet for this
                    // position.
                    if (position < textViews.size() && position < dots.size()) {
                        textViews.get(position).setTextColor(getResources().getColor(R.color.colorPrimary));
                        dots.get(position).setImageDrawable(getResources().getDrawable(R.drawable.active_dot));
                    }
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        MyPagerAdapter adapter = new MyPagerAdapter();
        // Must exist before setAdapter below, because instantiateItem appends each page label to
        // this list.
        textViews = new ArrayList<>();


        LinearLayout linearLayout = mRootView.findViewById(R.id.slider_dots);

        // One dot per page, added in position order, so dots.get(i) belongs to page i.
        int dotsCount = adapter.getCount();

        dots = new ArrayList<>();

        for (int i = 0; i < dotsCount; i++) {

            ImageView dot = new ImageView(getActivity());
            dot.setImageDrawable(getResources().getDrawable(R.drawable.inactive_dot));
            dots.add(dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Margins are in raw pixels, 8 on each side.
            params.setMargins(8, 0, 8, 0);
            linearLayout.addView(dot, params);


        }

        mPager.setAdapter(adapter);
        // A limit equal to the page count keeps every page alive, so labels are not destroyed and
        // added to textViews again.
        mPager.setOffscreenPageLimit(adapter.getCount());
        mPager.setPageMargin(15);
        // Disabling clipping lets neighbouring pages draw outside the pager's own bounds beside
        // the centred page.
        mPager.setClipChildren(false);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_progress, container, false);
        //Default Month
        mDateMode = Calendar.MONTH;
        Bundle args = getArguments();
        // get user
        if (args != null) {
            // A missing userId key reads as 0; without arguments nothing loads here until loadUser
            // is called.
            mUserId = args.getInt("userId");
            // The load runs before initDatePager, but the observer draws later into mRootView,
            // which is already inflated.
            setUserData();
        }
        initDatePager();
        return mRootView;
    }

    /**
     * Get weighings with given range from DB
     *
     * @param id
     * @param afterDate
     */
    public void getWeighingsFromDb(int id, Date afterDate) {
        // The observer is bound to this fragment's lifecycle and removes itself after the first
        // non-null delivery, so each call draws the charts once. A null result leaves it attached
        // until data arrives.
        final LiveData<UserAndWeighings> userAndWeighingsLiveData =
                UserRepository.getInstance(getContext()).getUserAndWeighings(id);

        // Without an activity nothing is drawn.
        if (getActivity() == null) {
            return;
        }

        userAndWeighingsLiveData.observe(this, new Observer<UserAndWeighings>() {
            @Override
            public void onChanged(UserAndWeighings userAndWeighings) {
                List<Weighing> weighingList = new ArrayList<>();

                if (userAndWeighings == null || userAndWeighings.weighings == null) return;
                for (Weighing weighing : userAndWeighings.weighings) {
                    // The comparison is strict, so a weighing exactly at afterDate is left out.
                    if (weighing.getDate().after(afterDate)) {
                        weighingList.add(weighing);
                    }
                }

                // Ascending date order is required: chart x values are list indices, the labels
                // follow the same order, and initChart's header change is last value minus first.
                Collections.sort(weighingList, (a, b) -> a.getDate().compareTo(b.getDate()));

                // Must be set before initLineCharts, whose age-based colour lookups read it.
                mDateOfBirth = userAndWeighings.user.getDateOfBirth();
                initLineCharts(mRootView, weighingList, userAndWeighings.user.getSex());
                userAndWeighingsLiveData.removeObservers(ProgressFragment.this);
            }
        });
    }

    /**
     * Converts Weighings to sub-list which can be send to chart initialization method
     *
     * @param weighingList - main weighings list
     * @param sex
     */
    private void initLineCharts(View v, List<Weighing> weighingList, Sex sex) {
        // One label per weighing in the same order, so label i belongs to the point at x = i in
        // every chart.
        List<String> xAxisLabelList = new ArrayList<>();

        // Day and month only, so the fifth of March shows as 05.03 and the year is not shown.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM");

        for (Weighing weighing : weighingList) {
            xAxisLabelList.add(sdf.format(weighing.getDate()));
        }

        // Each id is a container holding the title, icon, header value, question mark and line
        // chart views that the chart methods look up inside it.
        View l = v.findViewById(R.id.weightChart);
        initWeight(l, weighingList, xAxisLabelList);

        l = v.findViewById(R.id.bodyFatChart);
        initBodyFat(l, weighingList, xAxisLabelList, sex);

        initVisceralFat(v.findViewById(R.id.visceralFatChart), weighingList, xAxisLabelList, sex);

        l = v.findViewById(R.id.bodyWaterChart);
        initBodyWater(l, weighingList, xAxisLabelList, sex);

        l = v.findViewById(R.id.muscleChart);
        initMuscle(l, weighingList, xAxisLabelList, sex);

        l = v.findViewById(R.id.amrChart);
        initBmr(l, weighingList, xAxisLabelList);

        l = v.findViewById(R.id.bmrChart);
        initAmr(l, weighingList, xAxisLabelList);
    }

    public void initWeight(View view, List<Weighing> weighings, List<String> labelsList) {

        // Without an activity it returns before building anything, leaving this chart as it was.
        if (getActivity() == null) {
            return;
        }

        List<Entry> entries = new ArrayList<>();
        List<Integer> colorsList = new ArrayList<>();

        // The unit depends on stored settings, so entries are filled only once the settings
        // arrive.
        final LiveData<Settings> settingsLiveData = UserRepository.getInstance(getActivity()).getSettings();

        settingsLiveData.observe(this, new Observer<Settings>() {
            @Override
            public void onChanged(Settings settings) {
                // Removed before the null check, so a null settings value ends the wait and this
                // chart is not drawn for this load.
                settingsLiveData.removeObservers(ProgressFragment.this);

                if (settings == null) {
                    return;
                }
                for (int i = 0; i < weighings.size(); i++) {
                    double val = 0;
                    // Weight is passed on as stored unless settings are non-metric, in which case
                    // convertKgToLbs turns it into pounds.
                    if (settings.isMetric()) {
                        val = weighings.get(i).getWeight();
                    } else {
                        val = ConstantValues.convertKgToLbs(weighings.get(i).getWeight());
                    }
                    entries.add(new Entry(i, (float) val));
                    // The label colour comes from the weighing's BMI band, not from the weight
                    // value.
                    colorsList.add(getResources().getColor(ConstantValues.getColorOfBMI(weighings.get(i).getBmi())));
                }

                TextView tv = view.findViewById(R.id.question_mark);
                // The weight chart has no explanation entry, so its question mark is hidden; the
                // other charts wire theirs to changeToVocabularyItem.
                tv.setVisibility(View.GONE);

                String title = getResources().getString(R.string.weight);
                initChart(R.drawable.ic_weight, title, settings.isMetric() ? "kg" : "lbs", view, entries, labelsList, colorsList);
            }
        });
    }

    /**
     * Each point's colour depends on the value, the sex, and the user's age at the weighing date.
     */
    public void initBodyFat(View view, List<Weighing> weighings, List<String> labelsList, Sex sex) {
        List<Entry> entries = new ArrayList<>();
        List<Integer> colorsList = new ArrayList<>();

        for (int i = 0; i < weighings.size(); i++) {
            double val = weighings.get(i).getBodyFat();
            entries.add(new Entry(i, (float) val));
            // Age at the weighing date from mDateOfBirth; together with sex it selects the colour
            // band for this value.
            int age = ConstantValues.getDiffYears(mDateOfBirth, weighings.get(i).getDate());
            colorsList.add(getResources().getColor(ConstantValues.getColorOfBodyFat(val, age, sex)));
        }

        TextView tv = view.findViewById(R.id.question_mark);
        // Tapping the question mark opens this metric's explanation through the host activity.
        tv.setOnClickListener(v -> {
            changeToVocabularyItem(getString(R.string.body_fat), getString(R.string.body_fat_description));
        });

        String title = getResources().getString(R.string.body_fat);
        initChart(R.drawable.ic_fat, title, "%", view, entries, labelsList, colorsList);
    }

    public void initVisceralFat(View view, List<Weighing> weighings, List<String> labelsList, Sex sex) {
        List<Entry> entries = new ArrayList<>();
        List<Integer> colorsList = new ArrayList<>();

        for (int i = 0; i < weighings.size(); i++) {
            double val = weighings.get(i).getVisceralFat();
            // -1 marks a weighing without a visceral fat value; it gets no point, but later points
            // keep x = i so they stay above their own date labels.
            if (val != -1) {
                entries.add(new Entry(i, (float) val));
                int age = ConstantValues.getDiffYears(mDateOfBirth, weighings.get(i).getDate());

                colorsList.add(getResources().getColor(ConstantValues.getColorOfVisceralFat(val, age, sex)));
            }
        }

        TextView tv = view.findViewById(R.id.question_mark);
        tv.setOnClickListener(v -> {
            changeToVocabularyItem(getString(R.string.body_visceral_fat), getString(R.string.body_visceral_fat_description));
        });

        String title = getResources().getString(R.string.body_visceral_fat);
        initChart(R.drawable.ic_fat, title, "%", view, entries, labelsList, colorsList);
    }

    public void initBodyWater(View view, List<Weighing> weighings, List<String> labelsList, Sex sex) {
        List<Entry> entries = new ArrayList<>();
        List<Integer> colorsList = new ArrayList<>();

        for (int i = 0; i < weighings.size(); i++) {
            double val = weighings.get(i).getBodyWater();
            entries.add(new Entry(i, (float) val));
            int age = ConstantValues.getDiffYears(mDateOfBirth, weighings.get(i).getDate());
            // Coloured like body fat, by value, age and sex, but with the body water bands.
            colorsList.add(getResources().getColor(ConstantValues.getColorOfBodyWater(val, age, sex)));
        }

        TextView tv = view.findViewById(R.id.question_mark);
        tv.setOnClickListener(v -> {
            changeToVocabularyItem(getString(R.string.body_water), getString(R.string.body_water_description));
        });

        String title = getResources().getString(R.string.body_water);
        initChart(R.drawable.ic_water, title, "%", view, entries, labelsList, colorsList);
    }

    public void initMuscle(View view, List<Weighing> weighings, List<String> labelsList, Sex sex) {
        List<Entry> entries = new ArrayList<>();
        List<Integer> colorsList = new ArrayList<>();

        for (int i = 0; i < weighings.size(); i++) {
            double val = weighings.get(i).getMuscleMass();
            entries.add(new Entry(i, (float) val));
            int age = ConstantValues.getDiffYears(mDateOfBirth, weighings.get(i).getDate());
            // Muscle mass uses the same age and sex colouring with its own bands.
            colorsList.add(getResources().getColor(ConstantValues.getColorOfMuscleMass(val, age, sex)));
        }

        TextView tv = view.findViewById(R.id.question_mark);
        tv.setOnClickListener(v -> {
            changeToVocabularyItem(getString(R.string.muscle_mass), getString(R.string.muscle_mass_description));
        });

        String title = getResources().getString(R.string.muscle_mass);
        initChart(R.drawable.ic_muscle, title, "%", view, entries, labelsList, colorsList);
    }

    public void initBmr(View view, List<Weighing> weighings, List<String> labelsList) {
        List<Entry> entries = new ArrayList<>();
        List<Integer> colorsList = new ArrayList<>();

        for (int i = 0; i < weighings.size(); i++) {
            double val = weighings.get(i).getBmr();
            entries.add(new Entry(i, (float) val));

            // No band lookup is made for BMR; every label uses the same colour.
            colorsList.add(getResources().getColor(R.color.colorGoodFont));
        }

        TextView tv = view.findViewById(R.id.question_mark);
        tv.setOnClickListener(v -> {
            changeToVocabularyItem(getString(R.string.bmr), getString(R.string.bmr_description));
        });

        String title = getResources().getString(R.string.bmr);
        initChart(R.drawable.ic_bmr, title, "kcal", view, entries, labelsList, colorsList);
    }

    public void initAmr(View view, List<Weighing> weighings, List<String> labelsList) {
        List<Entry> entries = new ArrayList<>();
        List<Integer> colorsList = new ArrayList<>();

        for (int i = 0; i < weighings.size(); i++) {
            double val = weighings.get(i).getAmr();
            entries.add(new Entry(i, (float) val));

            // AMR labels likewise all share one colour.
            colorsList.add(getResources().getColor(R.color.colorGoodFont));
        }

        TextView tv = view.findViewById(R.id.question_mark);
        tv.setOnClickListener(v -> {
            changeToVocabularyItem(getString(R.string.amr), getString(R.string.amr_description));
        });

        String title = getResources().getString(R.string.amr);
        initChart(R.drawable.ic_amr, title, "kcal", view, entries, labelsList, colorsList);
    }

    private void initChart(int iconId, String title, String unit, View view, List<Entry> entries, List<String> labelsList, List<Integer> colorsList) {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(getResources().getConfiguration().locale);
        decimalFormat.applyPattern("#0.#");
        LineChart chart = view.findViewById(R.id.progress_line_chart);

        // view is one metric's container; the title, icon and header value views are found inside
        // it.
        TextView tv = view.findViewById(R.id.chartName);
        tv.setText(title);
        ImageView iv = view.findViewById(R.id.graph_icon);
        iv.setImageResource(iconId);

        // Extra offsets in dp (left, top, right, bottom) add space around the plotted line.
        chart.setExtraOffsets(30f, 40.f, 30f, 30f);

        // Styling runs even for an empty range, so the no-data text gets the fragment's font and
        // colour.
        styleChart(chart);

        // clear() drops data left from an earlier range, so a range with no weighings shows the
        // no-data text instead of an old line and change.
        if (entries.isEmpty()) {
            chart.invalidate();
            chart.clear();
            ((TextView) view.findViewById(R.id.chartHeaderValue)).setText("");
            return;
        }

        // Header change is last minus first point: from 80.0 to 78.46 it is -1.54.
        float diff = entries.get(entries.size() - 1).getY() - entries.get(0).getY();

        String diffString = "";
        // The pattern keeps at most one decimal, so -1.54 shows as -1.5 and then the unit, giving
        // -1.5kg.
        DecimalFormat df = new DecimalFormat("#0.#");
        // Zero counts as a gain, so no change shows as +0 followed by the unit.
        if (diff >= 0) {
            diffString += "+";
        }
        diffString += df.format(diff) + unit;
        tv = view.findViewById(R.id.chartHeaderValue);
        tv.setText(diffString);

        // Only this set is handed to the chart; its point labels are formatted by
        // MyValueFormatter.
        LineDataSet set = new LineDataSet(entries, "A");
        set.setValueFormatter(new MyValueFormatter());
        set.setCircleColor(Color.parseColor("#C0C0C0"));
        set.setCircleColor(Color.parseColor("#C8C8C8"));

        set.setCircleRadius(3f);
        set.setCircleHoleRadius(0f);
        set.setCircleColorHole(Color.parseColor("#C0C0C0"));
        set.setLineWidth(53f);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setColor(Color.rgb(255, 255, 255));

        int[] colors = new int[]{
                Color.parseColor("#D13385"),
                Color.parseColor("#37D04E"),
                Color.parseColor("#33D1D1"),
                Color.parseColor("#D1C933")
        };

        LineDataSet set2 = new LineDataSet(entries, "");
        set2.setColors(colors);
        set2.setLineWidth(100f);

        if (getActivity() != null) {
            set.setValueTypeface(ResourcesCompat.getFont(getActivity(), R.font.unisansbold));
        }

        // Label colours are taken in entry order, so colorsList must follow the same order as
        // entries.
        set.setValueTextColors(colorsList);
        set.setValueTextSize(15f);

        set2.setDrawValues(true);
        set2.setDrawHighlightIndicators(false);
        set2.setDrawFilled(false);
        set2.setFillAlpha(20);
        set2.setHighlightLineWidth(500f);
        set2.setValueTextSize(2000f);
        LineData lineData = new LineData(set);

        // Replaces any earlier data on the chart with this set.
        chart.setData(lineData);
        // Granularity 1 keeps x-axis labels on whole indices, so each label maps to one weighing.
        chart.getXAxis().setGranularity(1);

        XAxis a = new XAxis();
        a.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        // Maps each integer x to labelsList at that index, putting the date under each point.
        chart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labelsList));

    }

    private void styleChart(LineChart chart) {
        // Charts are display only; touch and drag are turned off.
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);

        if (getActivity() != null) {
            chart.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.chart_good_backgroud));

            Typeface typeface = ResourcesCompat.getFont(getActivity(), R.font.unisansbook);
            chart.getXAxis().setTypeface(typeface);
            chart.setNoDataTextTypeface(typeface);
            chart.setNoDataTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        }
        chart.getXAxis().setTextSize(12f);
        chart.getXAxis().setTextColor(Color.BLACK);

        // Both y axes are hidden entirely; values are read from the point labels instead.
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setDrawLabels(false);
        chart.getAxisLeft().setDrawAxisLine(false);

        chart.getAxisRight().setDrawAxisLine(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setDrawGridLines(false);

        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setDrawAxisLine(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        chart.getDescription().setEnabled(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getLegend().setEnabled(false);
        // Shown when initChart clears a chart because the range has no weighings.
        chart.setNoDataText(getString(R.string.progress_no_data));
    }

    /**
     * Builds the three text labels of the date header; each page object is its TextView itself.
     */
    private class MyPagerAdapter extends PagerAdapter {

        MyPagerAdapter() {
        }

        @Override
        public int getCount() {
            // Three pages (week, month, year), matching the mode mapping in onPageSelected and the
            // number of dots.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view as the page key, so identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView textView = new TextView(getActivity());
            textView.setText((position == 0) ? getString(R.string.week) :
                    ((position == 1) ? getString(R.string.month) : getString(R.string.year)));
            if (getActivity() != null) {
                textView.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.unisansbook));
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.header_font_size));
            textView.setGravity(Gravity.CENTER);
            // Appended in creation order; onPageSelected reads this list by page position.
            textViews.add(textView);

            container.addView(textView);


            if (position == 2) {
                // Once the last page exists, the pager moves to the middle page, so the header
                // opens on month like the default mDateMode.
                mPager.setCurrentItem(1);
            }


            return textView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the TextView added in instantiateItem.
            container.removeView((View) object);
        }
    }

    public class MyValueFormatter implements IValueFormatter {


        public MyValueFormatter() {

        }

        @Override
        public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {

            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(getResources().getConfiguration().locale);
            decimalFormat.applyPattern("#0.#");
            return decimalFormat.format(value);
        }
    }

    private void changeToVocabularyItem(String title, String description) {
        // The host activity must implement OnVocabularyItemSelectedListener or the cast fails;
        // nothing happens while the fragment has no activity.
        if (getActivity() != null) {
            OnVocabularyItemSelectedListener listener = (OnVocabularyItemSelectedListener) getActivity();
            listener.onVocabularyItemClicked(title, description);
        }
    }
}
