/*
 * Uploads every performance and media row that is stored as not synced for the current client,
 * sending one XML request per row and counting the rows the server reports as accepted. The work
 * follows the AsyncTask order. onPreExecute runs on the UI thread: it reads the license settings,
 * loads both cursors and sizes the progress bar. doInBackground then walks the performance rows
 * and after them the media rows, publishing a running row count. onPostExecute shows the success
 * summary. The caller must supply context, dbHelper and progressBar before execute, because
 * onPreExecute already uses all three.
 */
package de.prilarex.zeiterfassung1;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParserException;

public class Sync {

    /**
     * The String parameters are not read. Progress values are the running count of rows visited in
     * both loops. The result is Void, because the summary text is passed on through cToast
     * instead.
     */
    static class UploadData extends AsyncTask<String, Integer, Void>{

        /**
         * Used for the settings lookups, the toasts and each send call, so it must be set before
         * execute.
         */
        private Context context;
        /**
         * Both totals are counted in onPreExecute before any upload. They serve as the progress
         * maximum and as the "von" figures in the summary.
         */
        int maxPerformanceValue = 0;
        int maxMediaValue = 0;
        /**
         * The cursors are opened in onPreExecute, read in doInBackground and closed only at the
         * end of doInBackground.
         */
        Cursor cursorPerformanceSync, cursorMediaSync;
        Tools tools = new Tools();
        /**
         * Nothing in this class assigns dbHelper, so the caller must set it before execute;
         * onPreExecute calls open on it.
         */
        DbAdapter dbHelper;
        /**
         * cToast starts empty. It is filled at the end of doInBackground and shown by
         * onPostExecute.
         */
        String clientNr, license, licensePw, cToast="";
        /**
         * The caller sets progressBar. It is made visible and sized here, and hidden again in
         * onPostExecute.
         */
        public ProgressBar progressBar;

        public void setContext(Context contextf){
            context = contextf;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Client, license and password are read once here and reused in every request that
            // doInBackground builds.
            clientNr = tools.getSettings("clientnr",context);
            license = tools.getSettings("license",context);
            // Escaped for XML, then URL-encoded, as it travels inside the xml= form field.
            licensePw = Uri.encode(TextUtils.htmlEncode(tools.getSettings("licensePw", context)));
            Toast.makeText(context,"Upload wird gestartet...",Toast.LENGTH_SHORT).show();
            dbHelper.open();
            //Nicht synchronisierte Leistungen laden
            cursorPerformanceSync = dbHelper.sqlquery("Select * from performance where synced='0' and client='"+tools.getSettings("clientnr",context)+"'");
            //Nicht synchronisierte Medien laden
            cursorMediaSync = dbHelper.sqlquery("Select * from media where synced='0' and client='"+tools.getSettings("clientnr",context)+"'");
            dbHelper.close();
            //Größe in der Progressbar anzeigen
            maxPerformanceValue = cursorPerformanceSync.getCount();
            maxMediaValue = cursorMediaSync.getCount();
            progressBar.setVisibility(progressBar.VISIBLE);
            progressBar.setProgress(0);
            // Progress runs on one scale across both loops. For example, 3 performances and 2
            // media give a maximum of 5; progress goes 1 to 3 in the first loop and 4 to 5 in the
            // second.
            progressBar.setMax(maxMediaValue+maxPerformanceValue);
        }


        @Override
        protected Void doInBackground(String... params) {
            String uid, mitcnr, date, date1, date2, jobcnr, salarytypecnr, freetext, amount, regie, filename, filedata, pcnr, ff1,ff2,ff3,ff4,ff5,ff6,ff7,ff8,ff9,ff10;
            XMLSend xmlSend = new XMLSend();
            // Counts every row visited, whether it was sent, skipped or failed, so the bar always
            // reaches the maximum.
            int listeLaenge = 0;
            // Holds the parsed reply of the last request; any nonzero value counts as success.
            int successful = 0;
            int successPerformanceSync = 0;
            int successMediaSync = 0;

            // Upload Leistungen
            for (cursorPerformanceSync.moveToFirst(); !cursorPerformanceSync.isAfterLast(); cursorPerformanceSync.moveToNext()) {
                listeLaenge++;
                pcnr = cursorPerformanceSync.getString(cursorPerformanceSync.getColumnIndexOrThrow("pcnr"));
                mitcnr = cursorPerformanceSync.getString(cursorPerformanceSync.getColumnIndexOrThrow("mitcnr"));
                jobcnr = cursorPerformanceSync.getString(cursorPerformanceSync.getColumnIndexOrThrow("jobcnr"));
                salarytypecnr = cursorPerformanceSync.getString(cursorPerformanceSync.getColumnIndexOrThrow("salarytypelcnr"));
                float amountValue = cursorPerformanceSync.getFloat(cursorPerformanceSync.getColumnIndexOrThrow("amount"));

                //Prüfung ob alle benötigten Daten vorhanden sind
                if (pcnr.length()>0 && mitcnr.length()>0 && amountValue>=0 && (jobcnr.length()>0 || tools.getSettings("jobsmandatory",context).equals("0")) && (salarytypecnr.length()>0 || tools.getSettings("salarytypesmandatory",context).equals("0"))){
                    try {
                        uid = cursorPerformanceSync.getString(cursorPerformanceSync.getColumnIndexOrThrow("uuid"));
                        date = cursorPerformanceSync.getString(cursorPerformanceSync.getColumnIndexOrThrow("date"));
                        date1 = cursorPerformanceSync.getString(cursorPerformanceSync.getColumnIndexOrThrow("date1"));
                        date2 = cursorPerformanceSync.getString(cursorPerformanceSync.getColumnIndexOrThrow("date2"));
                        // Float.toString renders the value in text, for example 2.5 becomes "2.5"
                        // and 3 becomes "3.0".
                        amount = Float.toString(cursorPerformanceSync.getFloat(cursorPerformanceSync.getColumnIndexOrThrow("amount")));
                        regie = Integer.toString(cursorPerformanceSync.getInt(cursorPerformanceSync.getColumnIndexOrThrow("regie")));
                        freetext = cursorPerformanceSync.getString(cursorPerformanceSync.getColumnIndexOrThrow("freetext"));
                        // With UTF-8, spaces become '+' and other special characters become %XX,
                        // for example "a&b c" becomes "a%26b+c". UnsupportedEncodingException is
                        // an IOException, so it lands in the IOException catch below.
                        freetext = URLEncoder.encode(freetext, "UTF-8");
                        ff1 = cursorPerformanceSync.getString(cursorPerformanceSync.getColumnIndexOrThrow("ff1"));
                        ff1=URLEncoder.encode(ff1,"UTF-8");
                        ff2 = cursorPerformanceSync.getString(cursorPerformanceSync.getColumnIndexOrThrow("ff2"));
                        ff2=URLEncoder.encode(ff2,"UTF-8");
                        ff3 = cursorPerformanceSync.getString(cursorPerformanceSync.getColumnIndexOrThrow("ff3"));
                        ff3=URLEncoder.encode(ff3,"UTF-8");
                        ff4 = cursorPerformanceSync.getString(cursorPerformanceSync.getColumnIndexOrThrow("ff4"));
                        ff4=URLEncoder.encode(ff4,"UTF-8");
                        ff5 = cursorPerformanceSync.getString(cursorPerformanceSync.getColumnIndexOrThrow("ff5"));
                        ff5=URLEncoder.encode(ff5,"UTF-8");
                        ff6 = cursorPerformanceSync.getString(cursorPerformanceSync.getColumnIndexOrThrow("ff6"));
                        ff6=URLEncoder.encode(ff6,"UTF-8");
                        ff7 = cursorPerformanceSync.getString(cursorPerformanceSync.getColumnIndexOrThrow("ff7"));
                        ff7=URLEncoder.encode(ff7,"UTF-8");
                        ff8 = cursorPerformanceSync.getString(cursorPerformanceSync.getColumnIndexOrThrow("ff8"));
                        ff8=URLEncoder.encode(ff8,"UTF-8");
                        ff9 = cursorPerformanceSync.getString(cursorPerformanceSync.getColumnIndexOrThrow("ff9"));
                        ff9=URLEncoder.encode(ff9,"UTF-8");
                        ff10 = cursorPerformanceSync.getString(cursorPerformanceSync.getColumnIndexOrThrow("ff10"));
                        ff10=URLEncoder.encode(ff10,"UTF-8");

                        // Each request repeats license, password and client together with one
                        // record. Values other than the password and the encoded texts are
                        // concatenated into the XML as they are.
                        String xmlStringToSend = "xml=<?xml version=\"1.0\" encoding=\"utf-8\"?><sendPerformances><license>" + license + "</license><password>" + licensePw +
                                "</password><client>" + clientNr + "</client>" +
                                "<uid>" + uid + "</uid>" +
                                "<date>" + date + "</date>" +
                                "<date1>" + date1 + "</date1>" +
                                "<date2>" + date2 + "</date2>" +
                                "<pcnr>" + pcnr + "</pcnr>" +
                                "<mitcnr>" + mitcnr + "</mitcnr>" +
                                "<jobcnr>" + jobcnr + "</jobcnr>" +
                                "<salarytypecnr>" + salarytypecnr + "</salarytypecnr>" +
                                "<amount>" + amount + "</amount>" +
                                "<regie>" + regie + "</regie>" +
                                "<freetext>" + freetext + "</freetext>" +
                                "<freeinputfield1>" + ff1 + "</freeinputfield1>" +
                                "<freeinputfield2>" + ff2 + "</freeinputfield2>" +
                                "<freeinputfield3>" + ff3 + "</freeinputfield3>" +
                                "<freeinputfield4>" + ff4 + "</freeinputfield4>" +
                                "<freeinputfield5>" + ff5 + "</freeinputfield5>" +
                                "<freeinputfield6>" + ff6 + "</freeinputfield6>" +
                                "<freeinputfield7>" + ff7 + "</freeinputfield7>" +
                                "<freeinputfield8>" + ff8 + "</freeinputfield8>" +
                                "<freeinputfield9>" + ff9 + "</freeinputfield9>" +
                                "<freeinputfield10>" + ff10 + "</freeinputfield10>" +
                                "</sendPerformances>";
                        // If sending or parsing throws, control jumps to the catches and the row
                        // is not counted as successful.
                        successful = xmlSend.parseXMLToSuccess(xmlSend.SendXMLToServer(xmlStringToSend, context));

                        //Erfolgreich übertragene Leistungen zählen
                    if (successful!=0){
                        successPerformanceSync++;
                    }

                        // Pauses one millisecond between requests; the InterruptedException this
                        // can throw is why the first catch exists.
                        Thread.sleep(1);
                }catch (InterruptedException e){
                    // Each failure is only logged, and the loop goes on with the next row.
                    e.printStackTrace();
                }catch (MalformedURLException e) {
                    e.printStackTrace();
                }catch (ProtocolException e) {
                    e.printStackTrace();
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Published once per row after the send attempt, including rows skipped by the check.
            publishProgress(listeLaenge);
        }

            // Upload Media
            for (cursorMediaSync.moveToFirst(); !cursorMediaSync.isAfterLast(); cursorMediaSync.moveToNext()) {
                listeLaenge++;
                pcnr = cursorMediaSync.getString(cursorMediaSync.getColumnIndexOrThrow("pcnr"));
                filename = cursorMediaSync.getString(cursorMediaSync.getColumnIndexOrThrow("filename"));

                //Prüfung ob alle wichtigen Daten vorhanden sind
                if (pcnr.length()>0 && filename.length()>0){
                    try {
                        //Loading the media file
                        InputStream inputStream = new FileInputStream(cursorMediaSync.getString(cursorMediaSync.getColumnIndexOrThrow("filepath")));

                        // The whole file is copied into memory in 8 KB chunks before it is
                        // encoded.
                        byte[] buffer = new byte[8192];
                        int bytesRead;

                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        try {
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                output.write(buffer, 0, bytesRead);
                            }
                        }catch (IOException e){
                            // If a read fails partway, the bytes copied so far are still encoded
                            // and sent below.
                            e.printStackTrace();
                        }
                        inputStream.close();
                        //Converting the Byte Array to Base 64
                        filedata = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);

                        //Versenden der Daten

                        String xmlStringToSend = "xml=<?xml version=\"1.0\" encoding=\"utf-8\"?><sendMedia><license>" + license + "</license><password>" + licensePw +
                                "</password><client>" + clientNr + "</client>" +
                                "<uid>" + cursorMediaSync.getString(cursorMediaSync.getColumnIndexOrThrow("uid")) + "</uid>" +
                                "<filename>" + URLEncoder.encode(cursorMediaSync.getString(cursorMediaSync.getColumnIndexOrThrow("filename"))) + "</filename>" +
                                "<filedata>" + URLEncoder.encode(filedata) + "</filedata>" +
                                "<performanceid>" + cursorMediaSync.getString(cursorMediaSync.getColumnIndexOrThrow("performanceid")) + "</performanceid>" +
                                "<pcnr>" + pcnr + "</pcnr></sendMedia>";
                        // Handled like a performance row: a nonzero parsed reply counts as one
                        // transferred medium.
                        successful = xmlSend.parseXMLToSuccess(xmlSend.SendXMLToServer(xmlStringToSend, context));

                        //Erfolgreich übertragene Medien zählen
                        if (successful != 0) {
                            successMediaSync++;
                        }

                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                publishProgress(listeLaenge);
            }

        //Anzeigen der Anzahl erfolgreich übertragener Leistungen
        cToast = Integer.toString(successPerformanceSync)+" von "+Integer.toString(maxPerformanceValue)+" Leistungen erfolgreich übertragen\n"+Integer.toString(successMediaSync)+" von "+Integer.toString(maxMediaValue)+" Medien erfolgreich übertragen";

        // The cursors are closed here because they stay open from onPreExecute through both loops.
        cursorPerformanceSync.close();
        cursorMediaSync.close();
        return null;
        }

        @Override
        protected void onProgressUpdate( Integer...values) {
            super.onProgressUpdate(values);

            // values[0] is the running row count from doInBackground, on the same scale as setMax
            // above.
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            // Runs on the UI thread only after doInBackground has finished, so cToast is complete.
            Toast.makeText(context,cToast,Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(progressBar.GONE);
        }
    }
}
