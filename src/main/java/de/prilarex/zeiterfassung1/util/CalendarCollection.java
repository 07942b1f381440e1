/*
 * Holds a date string with an optional event message, collected in one shared static list.
 */
package de.prilarex.zeiterfassung1.util;

import java.util.ArrayList;

public class CalendarCollection {


    public String date;
    public String event_message = "";

    /**
     * Shared by all instances; this class never fills or clears it.
     */
    public static ArrayList<CalendarCollection> date_collection_arr=new ArrayList<CalendarCollection>();

    public CalendarCollection(String date) {

        this.date = date;
    }
}
