/*
 * Turns the calendar object into 42 date strings and draws them as day cells. refreshDays puts the
 * calendar on day 1, computes firstDay and refills month_list. getView reads both to grey days
 * outside the month, compares each date with selectedDate for the background, and asks hasEntries
 * for the mark. month_list is static, so all adapters share it and the last refreshDays wins.
 * After the calendar moves, refreshDays must run before notifyDataSetChanged, or the cells keep
 * the old month.
 */
package de.prilarex.zeiterfassung1;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.prilarex.zeiterfassung1.util.CalendarCollection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Month grid of PerformanceSelectionActivity: six weeks from Monday to Sunday around the month of
 * the calendar object the activity moves. Days of the neighbouring months fill the cells before
 * day 1 and after the last day. A day with entries in the collection shows a mark, the chosen day
 * a background.
 */
public class CalendarAdapter extends BaseAdapter {
    /**
     * Six weeks of seven days: at most six leading cells plus 31 days make 37, so the whole month
     * always fits.
     */
    private static final int CELLS = 42;

    /** The grid's dates as yyyy-MM-dd, by position. */
    public static List<String> month_list = new ArrayList<String>();

    /** 1-based grid position of day 1 of the month. */
    public int firstDay;

    private final Context context;
    private final GregorianCalendar month;
    private final ArrayList<CalendarCollection> items;
    /**
     * Locale.US keeps the digits ASCII, which the substring and parseInt in getView rely on.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private String selectedDate;

    public CalendarAdapter(Context context, GregorianCalendar month, ArrayList<CalendarCollection> items) {
        this.context = context;
        this.month = month;
        this.items = items;
        // Today is selected at first, held as a date string rather than a position.
        this.selectedDate = df.format(new Date());
        refreshDays();
    }

    /**
     * Rebuilds month_list for the month the calendar object now stands on. The calendar is put on
     * day 1, so that moving it by a month never overflows into the month after.
     */
    public void refreshDays() {
        month.set(Calendar.DAY_OF_MONTH, 1);
        // Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) onto a Monday-first 1..7. A Wednesday gives
        // (4+5)%7+1 = 3, a Monday 1 and a Sunday 7.
        firstDay = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        GregorianCalendar day = (GregorianCalendar) month.clone();
        // Steps back firstDay-1 days to the Monday on or before day 1; with firstDay 3 the grid
        // starts two days into the previous month.
        day.add(Calendar.DAY_OF_MONTH, 1 - firstDay);
        month_list = new ArrayList<String>();
        for (int i = 0; i < CELLS; i++) {
            month_list.add(df.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public int getTotalDaysInMonth() {
        return month.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** The number of cells before day 1, plus one: the caller's position of day 1 is this less one. */
    public int getDaysBeforeCurrentMonth() {
        return firstDay;
    }

    public void setSelected(int position) {
        // Storing the date rather than the position lets the highlight follow that day across
        // refreshDays and vanish when the day is outside the grid.
        selectedDate = month_list.get(position);
        notifyDataSetChanged();
    }

    public int getPositionFromDate(String date) {
        return month_list.indexOf(date);
    }

    @Override
    public int getCount() {
        return month_list.size();
    }

    @Override
    public Object getItem(int position) {
        return month_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            cell = LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
        }
        String date = month_list.get(position);
        TextView dayView = (TextView) cell.findViewById(R.id.calendarDay);
        // Characters 8 and 9 are the day; parseInt drops the leading zero, so 05 shows as 5.
        dayView.setText(Integer.toString(Integer.parseInt(date.substring(8, 10))));
        // Positions firstDay-1 through firstDay+days-2 belong to the month; with firstDay 3 and 30
        // days that is positions 2 to 31.
        boolean inMonth = position + 1 >= firstDay && position + 1 < firstDay + getTotalDaysInMonth();
        dayView.setTextColor(inMonth ? Color.BLACK : ContextCompat.getColor(context, R.color.ColorCalendarOtherMonth));
        cell.setBackgroundColor(date.equals(selectedDate) ? ContextCompat.getColor(context, R.color.ColorCalendarSelected) : Color.TRANSPARENT);
        cell.findViewById(R.id.calendarMark).setVisibility(hasEntries(date) ? View.VISIBLE : View.INVISIBLE);
        return cell;
    }

    private boolean hasEntries(String date) {
        for (CalendarCollection entry : items) {
            // startsWith also matches entry dates that carry more after the day. Entries without a
            // date are skipped, and every cell scans the whole list.
            if (entry.date != null && entry.date.startsWith(date)) {
                return true;
            }
        }
        return false;
    }
}
