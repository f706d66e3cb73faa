/*
 * Unit checks of WeatherInfo's helpers. Bearings map to compass sectors and direction constants,
 * date strings are read as Unix seconds or as a date pattern with a fallback to the current time,
 * and day differences are counted in calendar days rather than in elapsed time.
 */
package com.inter.luckylib.surfactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inter.luckylib.surfactivity.WeatherInfo.WindDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WeatherInfoTest {

    @Test
    public void windSectorsWrapNegativeBearingsAndScaleCoarseCompasses() {
        // 350 plus the 11° half-sector passes 360 and wraps to sector 0.
        assertEquals(0, WeatherInfo.getWindSector(350, 16));
        // -30 is lifted to 330.
        assertEquals(15, WeatherInfo.getWindSector(-30, 16));
        assertEquals(WindDirection.NORTH_NORTH_WEST, WindDirection.fromDegrees(-30));
        // With 8 sectors 30° falls in sector 1, scaled to the northeast constant; with 16 it is
        // north-northeast.
        assertEquals(1, WeatherInfo.getWindSector(30, 8));
        assertEquals(WindDirection.NORTH_EAST, WindDirection.fromDegrees(30, 8));
        assertEquals(WindDirection.NORTH_NORTH_EAST, WindDirection.fromDegrees(30));
    }

    @Test
    public void dateStringIsUnixSecondsOrPatternOrElseNow() {
        WeatherInfo info = new WeatherInfo();
        info.setDateFromString("1500000000");
        // A plain number is read as seconds and multiplied by 1000 to give milliseconds.
        assertEquals(1500000000000L, info.getDate().getTime());

        info.setDateFromString("2020-01-02 03:04:05");
        // clear() zeroes the milliseconds and the other fields, so the expected value matches a
        // parse with no fraction. The pattern is read in the default time zone.
        Calendar expected = Calendar.getInstance();
        expected.clear();
        expected.set(2020, Calendar.JANUARY, 2, 3, 4, 5);
        assertEquals(expected.getTime(), info.getDate());

        long before = System.currentTimeMillis();
        info.setDateFromString("tomorrow");
        // A string that is neither form gives roughly the current time. The 5 s margin allows for
        // a slow test run.
        assertTrue(Math.abs(info.getDate().getTime() - before) < 5000);
    }

    @Test
    public void daysBetweenCountsCalendarDaysAcrossMidnight() {
        Calendar lateEvening = Calendar.getInstance();
        lateEvening.set(2021, Calendar.MARCH, 10, 23, 50, 0);
        Calendar afterMidnight = Calendar.getInstance();
        afterMidnight.set(2021, Calendar.MARCH, 11, 0, 10, 0);
        Calendar sameDayMorning = Calendar.getInstance();
        sameDayMorning.set(2021, Calendar.MARCH, 10, 0, 10, 0);

        WeatherInfo info = new WeatherInfo();
        info.setDate(afterMidnight.getTime());
        // Twenty minutes apart, but on the next calendar day.
        assertEquals(1, info.daysBetween(lateEvening.getTime()));
        info.setDate(sameDayMorning.getTime());
        assertEquals(0, info.daysBetween(lateEvening.getTime()));
        // The sign follows the order: the argument is a later day than the stored date, so the
        // result is -1.
        assertEquals(-1, info.daysBetween(afterMidnight.getTime()));
    }
}
