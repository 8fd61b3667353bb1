package com.dravivia.doorbell.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import com.ren68.rexing.R;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The month calendar's day marks, as the recordings screens pass them (cloud: 0 expired, 1 kept; SD card: one status). */
@RunWith(RobolectricTestRunner.class)
public class SignCalendarTest {
    /** The cell of the shown month's grid: day N of the month is cell N-1, with no weekday offset. */
    private static ViewGroup cell(SignCalendar calendar, int index) {
        ViewGroup grid = (ViewGroup) ((ViewGroup) calendar.getChildAt(0)).getChildAt(0);
        return (ViewGroup) ((ViewGroup) grid.getChildAt(index / 7)).getChildAt(index % 7);
    }

    private static int mark(SignCalendar calendar, int index) {
        ViewGroup cell = cell(calendar, index);
        return cell.getChildCount() < 2 ? 0 : shadowOf(((ImageView) cell.getChildAt(1)).getDrawable()).getCreatedFromResId();
    }

    private static String date(Calendar month, int day) {
        return String.format(Locale.US, "%tY-%<tm-%02d", month, day);
    }

    @Test
    public void marksFollowTheDatesAndStatuses() {
        SignCalendar calendar = new SignCalendar(RuntimeEnvironment.getApplication(), null);
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        int days = now.getActualMaximum(Calendar.DAY_OF_MONTH);

        // an expired day, a kept day, and the 2nd of next month on a trailing cell
        calendar.setExpireStatuses(Arrays.asList(date(now, 3), date(now, 17), date(next, 2)), new int[]{0, 1, 1});
        assertEquals(R.drawable.calendar_expire_bg, mark(calendar, 2));
        assertEquals(R.drawable.calendar_expire_no_bg, mark(calendar, 16));
        assertEquals(0, mark(calendar, 3));
        assertEquals(R.drawable.calendar_expire_no_bg, mark(calendar, days + 1));

        // cleared before each month's answer; the SD-card screen marks its days with one status
        calendar.clearExpireStatus();
        calendar.setExpireStatus(Arrays.asList(date(now, 17)), R.mipmap.his_event_bg);
        assertEquals(0, mark(calendar, 2));
        assertEquals(R.drawable.calendar_expire_no_bg, mark(calendar, 16));
    }
}
