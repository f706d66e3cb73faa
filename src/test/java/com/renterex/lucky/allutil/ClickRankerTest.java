/*
 * Checks that ClickRanker returns apps ordered by recorded clicks, most first, without reordering
 * its input, and that refresh re-sorts the list it returned.
 */
package com.renterex.lucky.allutil;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ClickRankerTest {

    private Context context = RuntimeEnvironment.getApplication();

    /**
     * Label followed by click count, e.g. "b2 " for b clicked twice, so one string shows both
     * order and counts.
     */
    private static String shown(List<NPacBean> apps) {
        StringBuilder out = new StringBuilder();
        for (NPacBean app : apps) {
            out.append(app.getLabel()).append(app.getClickCount()).append(' ');
        }
        return out.toString();
    }

    private void click(String pkg, int times) {
        for (int i = 0; i < times; i++) {
            ClickRanker.recordClick(context, pkg);
        }
    }

    @Test
    public void ranksMostClickedFirstAndRefreshResortsTheSameList() {
        List<NPacBean> apps = Arrays.asList(new NPacBean("a", null, "p.a"),
                new NPacBean("b", null, "p.b"), new NPacBean("c", null, "p.c"));
        click("p.b", 2);
        click("p.c", 1);
        ClickRanker ranker = new ClickRanker();
        List<NPacBean> ranked = ranker.rank(context, apps);
        assertEquals("b2 c1 a0 ", shown(ranked));
        // The input keeps its order, so rank sorts a separate list.
        assertEquals("a0 b2 c1 ", shown(apps));

        click("p.a", 3);
        // After a gets three clicks, refresh moves it to the front of ranked itself, giving a3 b2
        // c1.
        ranker.refresh(context);
        assertEquals("a3 b2 c1 ", shown(ranked));
    }
}
