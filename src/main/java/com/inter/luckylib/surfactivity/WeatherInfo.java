/*
 * Holds one weather reading, mostly as string fields with setters and getters, and adds a few
 * conversions. A wind bearing in degrees becomes a compass sector and then a WindDirection
 * constant, which gives a localized name and an arrow from string-array resources. The date can be
 * parsed from epoch seconds or from a timestamp string, and daysBetween counts whole calendar days
 * to another date. The wind methods need windDegree to be set, and daysBetween needs date to be
 * set.
 */
package com.inter.luckylib.surfactivity;

import android.content.Context;

import com.inter.luckylib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeatherInfo {
    private Date date;
    private String sunset;
    private String icon;
    private String summary;
    private String temperature;
    private String humidity;
    private Double windDegree;
    private String pressure;
    private String visibility;
    private String cloudiness;

    // Maps a bearing in degrees to one of numDirections equal sectors, with north centred on sector 0.
    public static int getWindSector(final double degrees, final int numDirections) {
        double degree = degrees % 360;
        if (degree < 0) {
            degree += 360;
        }
        // The half-sector shift uses integer division, so with 16 sectors it adds 11 rather than
        // 11.25. For example, 350 degrees becomes 361, and floor(361*16/360) = 16 wraps to sector
        // 0.
        degree += 180 / numDirections;
        return (int) Math.floor(degree * numDirections / 360) % numDirections;
    }

    /**
     * numDirections is the sector count. windDegree must be set, since unboxing a null Double
     * throws NullPointerException.
     */
    public WindDirection getWindDirection(int numDirections) {
        return WindDirection.fromDegrees(windDegree, numDirections);
    }

    /**
     * Sixteen compass points in clockwise order from north. getLocalizedName indexes the
     * windDirections array by ordinal, so that array's entries must follow this same order.
     */
    public enum WindDirection {
        NORTH,
        NORTH_NORTH_EAST,
        NORTH_EAST,
        EAST_NORTH_EAST,
        EAST,
        EAST_SOUTH_EAST,
        SOUTH_EAST,
        SOUTH_SOUTH_EAST,
        SOUTH,
        SOUTH_SOUTH_WEST,
        SOUTH_WEST,
        WEST_SOUTH_WEST,
        WEST,
        WEST_NORTH_WEST,
        NORTH_WEST,
        NORTH_NORTH_WEST;

        public static WindDirection fromDegrees(double degrees) {
            return fromDegrees(degrees, WindDirection.values().length);
        }

        public static WindDirection fromDegrees(double degrees, int numValues) {
            final WindDirection[] values = WindDirection.values();
            // Rescales a sector index out of numValues onto the 16 constants. With 8 sectors, 100
            // degrees becomes 122 after the shift of 22, floor(122*8/360) = 2, and 16*2/8 picks
            // index 4, which is EAST.
            return values[values.length * WeatherInfo.getWindSector(degrees, numValues) / numValues];
        }

        public String getLocalizedName(Context context) {
            String[] directions = context.getResources().getStringArray(R.array.windDirections);
            return directions[ordinal()];
        }

        public String getArrow(Context context) {
            String[] arrows = context.getResources().getStringArray(R.array.windDirectionArrows);
            // Each pair of neighbouring constants shares one arrow: NORTH and NORTH_NORTH_EAST
            // both read entry 0, and EAST reads entry 2.
            return arrows[ordinal() / 2];
        }
    }

    public String getSummary() {
        return summary;
    }

    public void setWindDegree(Double degree) {
        this.windDegree = degree;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Both dates are cut back to local midnight in the default time zone before subtracting. The
     * result is positive when the stored date is after d1, and rounding absorbs a daylight-saving
     * day of 23 or 25 hours.
     */
    public long daysBetween(Date d1) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d1);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date);
        cal2.set(Calendar.MILLISECOND, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        return Math.round((cal2.getTimeInMillis() - cal.getTimeInMillis()) / (1000d * 60 * 60 * 24));
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public WindDirection getWindDirection() {
        return WindDirection.fromDegrees(windDegree);
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getPressure() {
        return pressure;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setCloudiness(String cloudiness) {
        this.cloudiness = cloudiness;
    }

    public String getCloudiness() {
        return cloudiness;
    }

    public void setDateFromString(String dateString) {
        try {
            // The first attempt treats the string as epoch seconds, so "10" becomes 10000
            // milliseconds after the epoch. Any failure, including a non-numeric string, falls
            // through to the pattern parse.
            Date date = new Date(Long.parseLong(dateString) * 1000L);
            setDate(date);
        } catch (Exception e) {
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            try {
                Date dt2 = simpleDateFormat.parse(dateString);
                setDate(dt2);
            } catch (ParseException e1) {
                // An unparseable string leaves the reading stamped with the current time rather
                // than null.
                setDate(new Date());
                e1.printStackTrace();
            }
        }
    }

    public Date getDate() {
        return date;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
