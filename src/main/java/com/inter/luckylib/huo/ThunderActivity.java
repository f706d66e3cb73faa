/*
 * Builds a three-page weather screen in two phases. onCreate starts a worker thread that downloads
 * the forecast text and parses it into three buckets, then hands the buckets to the main thread
 * with runOnUiThread. showPages stores them in days and only then creates the ForecastFragment
 * pages, each told its index through the "day" argument. createPageAdapter reads days at that
 * index, so it must not be called before showPages has run.
 */
package com.inter.luckylib.huo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.inter.luckylib.R;
import com.inter.luckylib.surfactivity.ForecastFragment;
import com.inter.luckylib.surfactivity.ForecastViewHolder;
import com.inter.luckylib.surfactivity.FragmentListPagerAdapter;
import com.inter.luckylib.surfactivity.WeatherInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Weather screen. Fetches the forecast JSON (OpenWeatherMap 5-day format) from the weather_url
 * setting on a worker thread, sorts the readings into today, tomorrow and later, and then shows
 * one ForecastFragment page for each. A failed fetch shows the three pages with no rows.
 */
public class ThunderActivity extends AppCompatActivity {
    /**
     * Its length sets both the number of buckets the worker creates and the number of pages, so
     * indexes 0, 1 and 2 line up with the day values readForecast assigns.
     */
    private static final String[] TITLES = {"Today", "Tomorrow", "Later"};
    private ViewPager viewPager;
    /**
     * The readings of day 0 (today), 1 (tomorrow) and 2 (later), set on the main thread just
     * before the pages are shown.
     */
    private List<List<WeatherInfo>> days;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thunder);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Read on the main thread before the worker starts; the worker only gets the plain string.
        final String url = getString(R.string.weather_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The buckets exist before the fetch, so even when it fails showPages receives
                // three lists and every page has a list to read.
                final List<List<WeatherInfo>> readings = new ArrayList<>();
                for (int i = 0; i < TITLES.length; i++) {
                    readings.add(new ArrayList<WeatherInfo>());
                }
                try {
                    readForecast(download(url), readings);
                } catch (Exception e) {
                    Log.e("ThunderActivity", "forecast fetch failed", e);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPages(readings);
                    }
                });
            }
        }).start();
    }

    private static String download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Lines are read and joined with '\n' until readLine returns null, so the result is
            // the whole body decoded as UTF-8.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
            reader.close();
            return body.toString();
        } finally {
            // Runs whether reading succeeded or threw.
            connection.disconnect();
        }
    }

    // Adds each reading of list[] to readings.get(0), (1) or (2) by its calendar days from now.
    private static void readForecast(String json, List<List<WeatherInfo>> readings) throws Exception {
        // Each getJSONObject, getJSONArray or getString here throws on a missing key, which stops
        // the loop at that reading.
        JSONObject forecast = new JSONObject(json);
        // The city's sunset is read once and given to every reading.
        String sunset = forecast.getJSONObject("city").getString("sunset");
        JSONArray list = forecast.getJSONArray("list");
        Date now = new Date();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            JSONObject main = item.getJSONObject("main");
            // Only the first entry of each weather array is used, for both summary and icon.
            JSONObject weather = item.getJSONArray("weather").getJSONObject(0);
            WeatherInfo reading = new WeatherInfo();
            reading.setDateFromString(item.getString("dt"));
            reading.setTemperature(main.getString("temp"));
            reading.setPressure(main.getString("pressure"));
            reading.setHumidity(main.getString("humidity"));
            reading.setSummary(weather.getString("description"));
            reading.setIcon(weather.getString("icon"));
            reading.setWindDegree(item.getJSONObject("wind").getDouble("deg"));
            reading.setVisibility(item.getString("visibility"));
            reading.setCloudiness(item.getJSONObject("clouds").getString("all"));
            reading.setSunset(sunset);
            // A reading from an earlier day gives a negative count, matches no branch and is
            // dropped; days 2, 3, 4 and beyond all go to the "Later" bucket.
            long day = reading.daysBetween(now);
            if (day == 0) {
                readings.get(0).add(reading);
            } else if (day == 1) {
                readings.get(1).add(reading);
            } else if (day > 1) {
                readings.get(2).add(reading);
            }
        }
    }

    private void showPages(List<List<WeatherInfo>> readings) {
        // Set before the fragments exist, since each of them reads it through createPageAdapter.
        days = readings;
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        for (int day = 0; day < TITLES.length; day++) {
            ForecastFragment fragment = new ForecastFragment();
            Bundle args = new Bundle();
            args.putInt("day", day);
            fragment.setArguments(args);
            adapter.addFragment(fragment, TITLES[day]);
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Called by ForecastFragment for its page: the rows of the readings of that day.
     */
    public RecyclerView.Adapter<ForecastViewHolder> createPageAdapter(int day) {
        // The bucket is taken once; days must already have been set by showPages.
        final List<WeatherInfo> readings = days.get(day);
        // The pattern gives the short weekday and 24-hour time in the device locale, such as "Mon
        // 15:00" in English.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE HH:mm", Locale.getDefault());
        return new RecyclerView.Adapter<ForecastViewHolder>() {
            @Override
            public ForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ForecastViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_row, parent, false));
            }

            @Override
            public void onBindViewHolder(ForecastViewHolder holder, int position) {
                WeatherInfo reading = readings.get(position);
                WeatherInfo.WindDirection wind = reading.getWindDirection();
                holder.dateText.setText(dateFormat.format(reading.getDate()));
                // Values stay the strings taken from the JSON and only a unit is appended: temp
                // "21.5" shows as "21.5°", pressure "1013" as "1013 hPa".
                holder.temperatureText.setText(reading.getTemperature() + "°");
                holder.descriptionText.setText(reading.getSummary());
                // Wind text is the direction's localized name followed by its arrow, both taken
                // from WeatherInfo.WindDirection.
                holder.windText.setText(wind.getLocalizedName(ThunderActivity.this) + " " + wind.getArrow(ThunderActivity.this));
                holder.pressureText.setText(reading.getPressure() + " hPa");
                holder.humidityText.setText(reading.getHumidity() + "%");
                holder.iconText.setText(reading.getIcon());
            }

            @Override
            public int getItemCount() {
                // Follows the captured bucket, so an empty bucket gives a page with no rows.
                return readings.size();
            }
        };
    }
}
