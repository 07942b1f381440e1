package de.prilarex.zeiterfassung1;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {
    /**
     * Parses with the old pattern and formats with the new one, for example "yyyy-MM-dd" to
     * "dd.MM.yyyy". If parsing fails, the current date and time are formatted instead.
     */
    public String DateStringConverter(String dateString, String dateStringOldFormat, String dateStringNewFormat){
        String output ="";

        //SimpleDateFormats for the input and the output format
        SimpleDateFormat inputFormat = new SimpleDateFormat(dateStringOldFormat);
        SimpleDateFormat outputFormat = new SimpleDateFormat(dateStringNewFormat);

        Date date=new Date();

        try {
            //parse the date out of the given dateString in its format
            date = inputFormat.parse(dateString);
        } catch (ParseException e) {
            //cant get the date, so he should take the current date as string
            e.printStackTrace();
        }
        //format into the new format
        output = outputFormat.format(date);

        return output;
    }

    //Hochkommas für SQL maskieren
    private String escapeSql(String value){
        // Doubles single quotes so the value stays inside a '...' literal; it's becomes it''s.
        // null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    //Methode um Settings aufzurufen
    public String getSettings(String v1, Context context){
        DbAdapter tdbHelper = new DbAdapter(context);
        tdbHelper.open();
        Cursor settings = tdbHelper.sqlquery("Select * from settings where v1='"+escapeSql(v1)+"'");
        tdbHelper.close();
        String c1 = settings.getCount()==0 ? "" : settings.getString(settings.getColumnIndexOrThrow("c1"));
        settings.close();
        return c1;
    }

    //Methode um Settings zu updaten/einzutragen
    public String updateSettings(String v1, String c1, Context context){
        DbAdapter tdbHelper = new DbAdapter(context);
        tdbHelper.open();
        tdbHelper.sqlquery("delete from settings where v1='"+escapeSql(v1)+"'");
        tdbHelper.sqlquery("insert into settings (v1,c1) VALUES ('"+escapeSql(v1)+"','"+escapeSql(c1)+"')");
        tdbHelper.close();
        return getSettings(v1, context);
    }

    //Methode zum Skalieren von Bildern
    public Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                            boolean filter) {
        // The smaller ratio makes both sides fit. 4000x3000 with a maximum of 1000 gives 0.25, so
        // 1000x750. Images smaller than the maximum are enlarged.
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height,
                filter);
        return newBitmap;
    }

    //Returns the Userpermissions of the current user that is set in the overview table
    public Cursor getUserPermission(Context context){
        DbAdapter tdbHelper = new DbAdapter(context);
        tdbHelper.open();
        // Both the subquery and the outer query filter by the current client number.
        Cursor cursor = tdbHelper.sqlquery("Select * from users where cnr=(Select lastuser from overview where client='"+getSettings("clientnr",context)+"' limit 1) and client='"+getSettings("clientnr", context)+"'");
        tdbHelper.close();
        return cursor;
    }
}
