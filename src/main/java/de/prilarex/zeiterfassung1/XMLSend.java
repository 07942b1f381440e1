/*
 * Exchanges XML with a sync server and mirrors the replies into the local SQLite database through
 * DbAdapter. SendXMLToServer posts a request body to a URL built from the cloudURL setting and the
 * api_version resource, and returns the reply as text. parseXMLToMessage then picks a handler from
 * the reply's start tags; that handler empties and refills the matching tables and returns a
 * German status line for the user. parseXMLToSuccess instead marks sent performance or media rows
 * as synced. The context field is set only by SendXMLToServer and the parse methods need it for
 * DbAdapter, so a send must happen on the same instance before any parsing; readText is the shared
 * helper that pulls the text of a leaf element.
 */
package de.prilarex.zeiterfassung1;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;
import android.widget.SimpleCursorAdapter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * An instance keeps the last Context passed to SendXMLToServer and the most recently opened
 * DbAdapter, so it serves one send-then-parse sequence at a time.
 */
public class XMLSend {
    //Hintergrundfunktionen zur Datenübertragung zwischen App und Server

    private DbAdapter dbHelper;
    private SimpleCursorAdapter dataAdapter;
    /**
     * Assigned only in SendXMLToServer; every parse method builds its DbAdapter from this field,
     * so it stays null until a send has run on this instance.
     */
    protected Context context;
    /**
     * Reads stored settings; used here for cloudURL when sending and for clientdb and clientnr
     * when clients are imported.
     */
    Tools tools = new Tools();

    //XML an den Server senden und die Antwort zurückgeben
    public String SendXMLToServer(String xmlRequest, Context context) throws MalformedURLException, ProtocolException, IOException {
        // Stored before anything can fail so the parse methods called afterwards open the database
        // with the same context, even if the request itself throws.
        this.context = context;
        // The parts are joined with no separator inserted, so the cloudURL setting must end with
        // its own slash; for example a setting "A/" and a version resource "v" give
        // "A/v/server_side.php".
        String urlString = tools.getSettings("cloudURL", context) + context.getString(R.string.api_version)+ "/server_side.php";
        String line;
        StringBuffer responseString;
        // Anfrage an den Server senden
        URL url = new URL(urlString);
        // Chooses the HTTPS connection class when the URL text contains "https" anywhere; both
        // branches send and read in exactly the same way, so the split only changes the type the
        // connection is cast to.
        if (urlString.contains("https")){

            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Output must be enabled before getOutputStream is called, otherwise the request body
            // cannot be written; together with POST this sends the XML as the whole request body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            // The request XML is written as raw UTF-8 bytes with no form encoding and no
            // Content-Type header set here, so the server reads the body as it arrives.
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(xmlRequest.getBytes("UTF-8"));
            wr.flush();
            // Closing the output stream finishes the body; the request is sent no later than the
            // getResponseCode call that follows.
            wr.close();
            int responseCode = conn.getResponseCode();


            // For an error status getInputStream throws an IOException, which leaves the method
            // through its throws clause, so callers see HTTP failures as exceptions rather than as
            // a returned body; the reader uses the platform default charset, UTF-8 on Android.
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            responseString = new StringBuffer();

            // readLine strips line endings, so each line gets a "\n" back; a reply "a\r\nb" comes
            // out as "a\nb\n", and any non-empty reply ends with a newline.
            while ((line = br.readLine()) != null) {
                responseString.append(line + "\n");
            }
            br.close();
            // Releases the connection only after the reply has been read in full; on an exception
            // before this point the method exits without disconnecting.
            conn.disconnect();

        }else{
            // Plain HTTP branch, identical to the HTTPS one apart from the connection class.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(xmlRequest.getBytes("UTF-8"));
            wr.flush();
            wr.close();
            int responseCode = conn.getResponseCode();


            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            responseString = new StringBuffer();

            while ((line = br.readLine()) != null) {
                responseString.append(line + "\n");
            }
            br.close();
            conn.disconnect();

        }




        // Holds the full reply text; the caller usually passes it on to parseXMLToMessage or
        // parseXMLToSuccess.
        String result = responseString.toString();
        System.out.println(result);

        return result;

    }

    /**
     * Parses a server reply and runs the handler chosen by the tag name of each start tag met.
     * Each table handler reads on to the end of the document, so at most one of them runs per
     * reply. The returned message is the last one assigned: an unknown tag such as a wrapping root
     * element sets the "no data" text, but a known section found later replaces it.
     */
    public String parseXMLToMessage(String xmlResult) throws XmlPullParserException, IOException {
        //XML vom Server wird ausgewertet



        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // A fresh parser per call; the parser holds reading position, so it must not be shared
        // between replies.
        XmlPullParser xpp = factory.newPullParser();

        // Logs the complete reply under the tag xmlResult before parsing.
        Log.d("xmlResult",xmlResult);

        // The string is turned back into bytes with the default charset; passing null as the
        // encoding below lets the parser take the encoding from the XML declaration or its
        // default.
        ByteArrayInputStream is = new ByteArrayInputStream(xmlResult.getBytes());
        // With namespace processing off, getName returns names exactly as written, so the case
        // labels below must match any prefix the server uses.
        xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        xpp.setInput(is, null);

        // Stays empty when the document contains no start tag at all.
        String outMessage = "";

        //XML wird durchgegangen und jeder Bereich ausgewertet

        while (xpp.next() != XmlPullParser.END_DOCUMENT) {
            switch(xpp.getEventType()){
                case XmlPullParser.START_TAG:
                    // The handlers receive the parser positioned on this start tag and continue
                    // reading from there; they do not rewind.
                    switch(xpp.getName()){
                        case "users":

                            //Benutzer werden in die SQLITE geschrieben
                            outMessage = parseXMLtoUsers(xpp);
                            break;
                        case "employers":

                            //Mitarbeiter werden in die SQLITE geschrieben
                            outMessage = parseXMLtoEmployers(xpp);
                            break;
                        case "jobs":

                            //Tätigkeiten werden in die SQLITE geschrieben
                            outMessage = parseXMLtoJobs(xpp);
                            break;
                        case "jobgroups":

                            //Tätigkeitengruppen werden in die SQLITE geschrieben
                            outMessage = parseXMLtoJobGroups(xpp);
                            break;
                        case "projects":

                            //Projekte werden in die SQLITE geschrieben
                            outMessage = parseXMLtoProjects(xpp);
                            break;
                        case "clients":

                            //Mandanten werden in die SQLITE geschrieben
                            outMessage = parseXMLtoClients(xpp);
                            break;
                        // Only this handler and the error branch leave the table data untouched;
                        // the others replace whole tables.
                        case "updateinfo":

                            //prüft, ob ein neues Update vorhanden ist
                            outMessage = parseXMLtoUpdateInfo(xpp);
                            break;
                        case "salarytypes":

                            //Lohnarten werden in die SQLITE geschrieben
                            outMessage = parseXMLtoSalaryTypes(xpp);
                            break;
                        case "salarytypegroups":

                            //Lohnartengruppen werden in die SQLITE geschrieben
                            outMessage = parseXMLtoSalaryTypeGroups(xpp);
                            break;
                        case "settings_freeinputfields":

                            //Freifelder aus den Einstellungen werden in die SQLITE geschrieben
                            outMessage = parseXMLtoSettingsFreeFildInputs(xpp);
                            break;
                        case "workingtimeschemes":

                            //Arbeitszeitmodelle werden in die SQLITE geschrieben
                            outMessage = parseXMLtoWorkingTimeSchemes(xpp);
                            break;
                        // parseXMLtoError reads only the text of this element, so the outer loop
                        // keeps running over anything after it.
                        case "xmlerror":

                            //Fehlermeldung aus dem XML auslesen
                            outMessage = "Fehler in XML: \n" + parseXMLtoError(xpp);
                            break;
                        default:
                            // The whole reply is appended so the user sees what arrived; a later
                            // known tag in the same document overwrites this text.
                            outMessage ="Fehler. Es konnten keine XML-Daten gefunden werden."+ xmlResult;
                    }
                    break;

            }

        }
        // Empty only if no start tag was found; otherwise a status line, a count message or an
        // error text.
        return outMessage;
    }
    /**
     * Replaces every row of jobsgroups with the group elements found in the rest of the document
     * and returns a count message. The delete runs before parsing, so a reply without group
     * elements leaves the table empty, and rows removed before a parse error are not restored.
     */
    private String parseXMLtoJobGroups(XmlPullParser parser) throws XmlPullParserException, IOException {
        int jobgroupscount = 0;

        try{
            String tag;
            // Opened here and closed in the finally block, so the database is open only for the
            // duration of this import.
            dbHelper = new DbAdapter(context);
            dbHelper.open();
            //Tätigkeitengruppen löschen
            String querry = "Delete from jobsgroups";
            dbHelper.sqlquery(querry);


            // Reads to the end of the document, so this handler consumes the rest of the reply and
            // any element named group anywhere after the jobgroups tag becomes a row.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                switch(parser.getEventType()){

                    case XmlPullParser.START_TAG:
                        switch(parser.getName()){
                            //neuer Eintrag in XML
                            case "group":
                                // Reset for each group, so a child missing from one group is
                                // stored as an empty string rather than the previous group's
                                // value.
                                String client = "";
                                String cnr = "";
                                String name = "";
                                // Ends at the first END_TAG, which is the group's own closing tag
                                // because readText leaves the parser on each child's end tag. A
                                // child with a name not listed here is not read, so its closing
                                // tag ends this loop early and later children of the same group
                                // are lost; known children must come first.
                                while (parser.next() != XmlPullParser.END_TAG) {
                                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                                        continue;
                                    }
                                    tag = parser.getName();

                                    if (tag.equals("cnr")) {

                                        // readText returns the child's text and moves to its end
                                        // tag; for "<cnr>12</cnr>" cnr becomes "12", and for an
                                        // empty "<cnr/>" it becomes "".
                                        cnr = readText(parser);
                                    } else if (tag.equals("name")) {

                                        name = readText(parser);
                                    } else if (tag.equals("client")) {

                                        client = readText(parser);
                                    }
                                }

                                // Counted before the insert, so the number reflects group elements
                                // read, including one whose insert fails.
                                jobgroupscount = jobgroupscount + 1;
                                // sqlEscapeString wraps each value in single quotes and doubles
                                // any quote inside, so a name "O'K" is sent as 'O''K' and cannot
                                // end the literal early.
                                querry = "Insert into jobsgroups (client,cnr,name) VALUES (" + DatabaseUtils.sqlEscapeString(client) + "," + DatabaseUtils.sqlEscapeString(cnr) + "," + DatabaseUtils.sqlEscapeString(name) + ") ";

                                dbHelper.sqlquery(querry);

                                break;
                        }
                }
            }

        }catch (XmlPullParserException e) {
            // Parse errors are caught and only printed, so the method still returns a count
            // message for the groups inserted before the error.
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(dbHelper != null)
                dbHelper.close();
        }

        // Zero groups yields the "nothing stored on the server" text; for three groups the result
        // is "3 Tätigkeitengruppen wurden aktualisiert".
        if(jobgroupscount != 0){
            return Integer.toString(jobgroupscount)+ " Tätigkeitengruppen wurden aktualisiert";
        }else{
            return "Auf dem Server wurden keine Tätigkeitengruppen hinterlegt";
        }

    }
    /**
     * Same flow as parseXMLtoJobGroups, but the group elements go into salarytypesgroups; the
     * table is emptied first and refilled from the rest of the document.
     */
    private String parseXMLtoSalaryTypeGroups(XmlPullParser parser) throws XmlPullParserException, IOException {
        int groupscount = 0;

        try{
            String tag;
            dbHelper = new DbAdapter(context);
            dbHelper.open();
            //Lohnartengruppen löschen
            String querry = "Delete from salarytypesgroups";
            // Runs before parsing, so a reply that holds no group elements leaves
            // salarytypesgroups empty.
            dbHelper.sqlquery(querry);


            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                switch(parser.getEventType()){

                    case XmlPullParser.START_TAG:
                        switch(parser.getName()){
                            //neuer Eintrag in XML
                            case "group":
                                String client = "";
                                String cnr = "";
                                String name = "";
                                // Stops at the group's own end tag only when every child is one of
                                // the three read names; an unread child's closing tag ends the
                                // loop early.
                                while (parser.next() != XmlPullParser.END_TAG) {
                                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                                        continue;
                                    }
                                    tag = parser.getName();

                                    if (tag.equals("cnr")) {

                                        cnr = readText(parser);
                                    } else if (tag.equals("name")) {

                                        name = readText(parser);
                                    } else if (tag.equals("client")) {

                                        client = readText(parser);
                                    }
                                }

                                groupscount = groupscount + 1;
                                // All three columns are escaped string literals, whatever type the
                                // table declares for them.
                                querry = "Insert into salarytypesgroups (client,cnr,name) VALUES (" + DatabaseUtils.sqlEscapeString(client) + "," + DatabaseUtils.sqlEscapeString(cnr) + "," + DatabaseUtils.sqlEscapeString(name) + ") ";

                                dbHelper.sqlquery(querry);

                                break;
                        }
                }
            }

        }catch (XmlPullParserException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(dbHelper != null)
                dbHelper.close();
        }

        // For two groups the result is "2 Lohnartengruppen wurden aktualisiert".
        if(groupscount != 0){
            return Integer.toString(groupscount)+ " Lohnartengruppen wurden aktualisiert";
        }else{
            return "Auf dem Server wurden keine Lohnartengruppen hinterlegt";
        }

    }
    /**
     * Replaces all projects with the project elements in the rest of the document. debit and
     * performedhours arrive as text and are stored as given; parseXMLToSuccess later overwrites
     * them for single projects after a performance has been sent.
     */
    private String parseXMLtoProjects(XmlPullParser parser) throws XmlPullParserException, IOException {
        int projectcount = 0;

        try{
            String tag;
            dbHelper = new DbAdapter(context);
            dbHelper.open();
            //Projekte löschen
            String querry = "Delete from projects";
            // Clearing first means the table afterwards holds exactly the projects of this reply,
            // or fewer if parsing fails part way.
            dbHelper.sqlquery(querry);


            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                switch(parser.getEventType()){

                    case XmlPullParser.START_TAG:
                        switch(parser.getName()){
                            //neuer Eintrag in XML
                            case "project":
                                // Reset per project, so absent children are stored as empty
                                // strings.
                                String client = "";
                                String cnr = "";
                                String name = "";
                                String address = "";
                                String debit = "";
                                String performedhours = "";
                                // Reads the six known children until the project's own end tag; an
                                // unlisted child ends the loop early and drops the children after
                                // it.
                                while (parser.next() != XmlPullParser.END_TAG) {
                                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                                        continue;
                                    }
                                    tag = parser.getName();

                                    if (tag.equals("cnr")) {

                                        cnr = readText(parser);
                                    } else if (tag.equals("name")) {

                                        name = readText(parser);
                                    } else if (tag.equals("address")) {

                                        address = readText(parser);
                                    } else if (tag.equals("debit")) {

                                        debit = readText(parser);
                                    } else if (tag.equals("performedhours")) {

                                        performedhours = readText(parser);
                                    } else if (tag.equals("client")) {

                                        client = readText(parser);
                                    }
                                }

                                projectcount = projectcount + 1;
                                // Inserted only after the whole project element is read, so the
                                // column values are independent of the child order in the XML.
                                querry = "Insert into projects (client,cnr,name,address,debit,performedhours) VALUES (" + DatabaseUtils.sqlEscapeString(client) + "," + DatabaseUtils.sqlEscapeString(cnr) + "," + DatabaseUtils.sqlEscapeString(name) + "," + DatabaseUtils.sqlEscapeString(address) + "," + DatabaseUtils.sqlEscapeString(debit) + "," + DatabaseUtils.sqlEscapeString(performedhours) + ") ";

                                dbHelper.sqlquery(querry);

                                break;
                        }
                }
            }

        }catch (XmlPullParserException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(dbHelper != null)
                dbHelper.close();
        }

        // For five projects the result is "5 Projekte wurden aktualisiert".
        if(projectcount != 0){
            return Integer.toString(projectcount)+ " Projekte wurden aktualisiert";
        }else{
            return "Auf dem Server wurden keine Projekte hinterlegt";
        }

    }

    /**
     * Replaces all employers with those in the rest of the document while keeping the local
     * selected flag. The flag does not come from the server, so the (client, cnr) pairs of
     * selected rows are read before the delete and set again after all inserts; an employer no
     * longer sent by the server simply matches no row.
     */
    private String parseXMLtoEmployers(XmlPullParser parser) throws XmlPullParserException, IOException {
        int mitarbeitercount = 0;

        try{
            String tag;
            dbHelper = new DbAdapter(context);
            dbHelper.open();
            //Merken ob Mitarbeiter ausgewählt wurden
            Cursor users = dbHelper.sqlquery("Select client,cnr from employers where selected='1'");

            //Mitarbeiter löschen
            String querry = "Delete from employers";
            dbHelper.sqlquery(querry);


            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                switch(parser.getEventType()){

                    case XmlPullParser.START_TAG:
                        switch(parser.getName()){
                            //neuer Eintrag in XML
                            case "employer":
                                // Reset per employer so missing children are stored as empty
                                // strings.
                                String client = "";
                                String uid = "";
                                String cnr = "";
                                String title = "";
                                String name = "";
                                String azm = "";
                                String azm_from = "";
                                String azm_from_day = "";
                                // Ends at the employer's own end tag; any child other than the
                                // eight read names ends it early.
                                while (parser.next() != XmlPullParser.END_TAG) {
                                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                                        continue;
                                    }
                                    tag = parser.getName();

                                    if (tag.equals("uid")) {

                                        uid = readText(parser);
                                    } else if (tag.equals("cnr")) {

                                        cnr = readText(parser);
                                    } else if (tag.equals("title")) {

                                        title = readText(parser);
                                    } else if (tag.equals("name")) {

                                        name = readText(parser);
                                    } else if (tag.equals("client")) {

                                        client = readText(parser);
                                    } else if (tag.equals("azm")) {

                                        azm = readText(parser);
                                    } else if (tag.equals("azm_from")) {

                                        azm_from = readText(parser);
                                    } else if (tag.equals("azm_from_day")) {

                                        azm_from_day = readText(parser);
                                    }
                                }

                                // The insert does not name the selected column, so new rows get
                                // the table's default until the restore loop below.
                                querry = "Insert into employers (client,uid,cnr,title,name,azm,azm_from,azm_from_day) VALUES ("+ DatabaseUtils.sqlEscapeString(client) + "," + DatabaseUtils.sqlEscapeString(uid) + "," + DatabaseUtils.sqlEscapeString(cnr) + "," + DatabaseUtils.sqlEscapeString(title) + "," + DatabaseUtils.sqlEscapeString(name) + "," + DatabaseUtils.sqlEscapeString(azm) + "," + DatabaseUtils.sqlEscapeString(azm_from) + "," + DatabaseUtils.sqlEscapeString(azm_from_day) + ") ";
                                dbHelper.sqlquery(querry);
                                // Counted after the insert, unlike most other handlers; a failing
                                // insert here would end the import before the count.
                                mitarbeitercount = mitarbeitercount + 1;
                                break;
                        }
                }
            }

            //wenn zuvor ausgewählt wurde, dann wieder auswählen
            users.moveToFirst();
            while(!users.isAfterLast()) {
                // For a remembered pair client "1", cnr "7" this sets selected='1' on the freshly
                // inserted row with the same client and cnr; both values are escaped like the
                // inserts.
                dbHelper.sqlquery("Update employers set selected ='1' where cnr="+DatabaseUtils.sqlEscapeString(users.getString(users.getColumnIndex("cnr")))+" and client="+DatabaseUtils.sqlEscapeString(users.getString(users.getColumnIndex("client"))));
                users.moveToNext();
            }
            // Closed only on the normal path; a parse error thrown earlier skips this line.
            users.close();

        }catch (XmlPullParserException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(dbHelper != null)
                dbHelper.close();
        }

        // For four employers the result is "4 Mitarbeiter wurden aktualisiert".
        if(mitarbeitercount != 0){
            return Integer.toString(mitarbeitercount)+ " Mitarbeiter wurden aktualisiert";
        }else{
            return "Auf dem Server wurden keine Mitarbeiter hinterlegt";
        }

    }

    /**
     * Replaces all users with the user elements in the rest of the document and rebuilds each
     * user's rows in users_employers_link from a nested employers element. The link table is not
     * emptied as a whole; only the links of users present in this reply are deleted and written
     * again.
     */
    private String parseXMLtoUsers(XmlPullParser parser) throws XmlPullParserException, IOException {
        int userscount = 0;


        try{
            String tag;
            dbHelper = new DbAdapter(context);
            dbHelper.open();
            //Benutzer löschen
            String querry = "Delete from users";
            // Empties users before parsing; users_employers_link keeps rows of users that are no
            // longer sent.
            dbHelper.sqlquery(querry);


            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                switch(parser.getEventType()){

                    case XmlPullParser.START_TAG:
                        switch(parser.getName()){
                            //neuer Eintrag in XML
                            case "user":
                                // Reset per user so absent children are stored as empty strings.
                                String client = "";
                                String uid = "";
                                String cnr = "";
                                String name = "";
                                String login = "";
                                String password = "";
                                String admin = "";
                                String employercnr = "";
                                while (parser.next() != XmlPullParser.END_TAG) {
                                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                                        continue;
                                    }
                                    tag = parser.getName();

                                    // Children are read in any order except that client and uid
                                    // must come before employers, because the link rows use the
                                    // values read so far.
                                    if (tag.equals("employercnr")) {

                                        employercnr = readText(parser);
                                    } else if (tag.equals("admin")) {

                                        admin = readText(parser);
                                    } else if (tag.equals("uid")) {

                                        uid = readText(parser);
                                    } else if (tag.equals("cnr")) {

                                        cnr = readText(parser);
                                    } else if (tag.equals("name")) {

                                        name = readText(parser);
                                    } else if (tag.equals("login")) {

                                        login = readText(parser);
                                    } else if (tag.equals("password")) {

                                        password = readText(parser);
                                    } else if (tag.equals("client")) {

                                        client = readText(parser);
                                    }else if (tag.equals("employers")) {

                                        // Uses client and uid as read up to this point; with uid
                                        // placed after employers the delete and inserts use an
                                        // empty uid.
                                        querry = "Delete from users_employers_link where client="+DatabaseUtils.sqlEscapeString(client)+" and uid_user="+DatabaseUtils.sqlEscapeString(uid);
                                        dbHelper.sqlquery(querry);
                                        // Reads the uid children of employers until its own end
                                        // tag; each one becomes one link row for this user.
                                        while (parser.next() != XmlPullParser.END_TAG) {
                                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                                continue;
                                            }

                                            if (parser.getName().equals("uid")) {

                                                String employerUid = readText(parser);

                                                // One row per employer uid, tied to the current user
                                                // by client and uid.
                                                querry = "Insert into users_employers_link (client,uid_user, uid_employer) values (" + DatabaseUtils.sqlEscapeString(client) + "," + DatabaseUtils.sqlEscapeString(uid) + "," + DatabaseUtils.sqlEscapeString(employerUid) + ")";
                                                dbHelper.sqlquery(querry);
                                            }
                                        }
                                    }
                                }
                                // Counted before the user insert; the links above are already
                                // written at this point.
                                userscount = userscount + 1;
                                // All eight values, including login and password, are stored as
                                // the escaped text received from the server.
                                querry = "Insert into users (client,uid,cnr,name,login,password,admin,employercnr) VALUES ("+ DatabaseUtils.sqlEscapeString(client) + "," + DatabaseUtils.sqlEscapeString(uid) + "," + DatabaseUtils.sqlEscapeString(cnr) + "," + DatabaseUtils.sqlEscapeString(name) + "," + DatabaseUtils.sqlEscapeString(login) + "," + DatabaseUtils.sqlEscapeString(password) +  "," + DatabaseUtils.sqlEscapeString(admin) +  ","+ DatabaseUtils.sqlEscapeString(employercnr) + ") ";
                                dbHelper.sqlquery(querry);

                                break;
                        }
                }
            }

        }catch (XmlPullParserException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(dbHelper != null)
                dbHelper.close();
        }

        // For two users the result is "2 Benutzer wurden aktualisiert".
        if(userscount != 0){
            return Integer.toString(userscount)+ " Benutzer wurden aktualisiert";
        }else{
            return "Auf dem Server wurden keine Benutzer hinterlegt";
        }
    }

    /**
     * Replaces all jobs with the job elements in the rest of the document and rewrites each job's
     * group links in jobsgroupslinks from a nested groups element. As with users, only the link
     * rows of jobs present in the reply are deleted.
     */
    private String parseXMLtoJobs(XmlPullParser parser) throws XmlPullParserException, IOException {
        int jobscount = 0;


        try{
            String tag;
            dbHelper = new DbAdapter(context);
            dbHelper.open();
            //Tätigkeiten löschen
            String querry = "Delete from jobs";
            // Clears jobs but not jobsgroupslinks; link rows of jobs missing from the reply
            // remain.
            dbHelper.sqlquery(querry);


            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                switch(parser.getEventType()){

                    case XmlPullParser.START_TAG:
                        switch(parser.getName()){
                            //neuer Eintrag in XML
                            case "job":
                                // Reset per job so absent children are stored as empty strings.
                                String client = "";
                                String groupcnr = "";
                                String groupname = "";
                                String cnr = "";
                                String name = "";
                                String mc = "";
                                while (parser.next() != XmlPullParser.END_TAG) {
                                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                                        continue;
                                    }
                                    tag = parser.getName();

                                    if (tag.equals("groupcnr")) {

                                        groupcnr = readText(parser);
                                    } else if (tag.equals("groupname")) {

                                        groupname = readText(parser);
                                    } else if (tag.equals("cnr")) {

                                        cnr = readText(parser);
                                    } else if (tag.equals("name")) {

                                        name = readText(parser);
                                    } else if (tag.equals("mc")) {

                                        mc = readText(parser);
                                    } else if (tag.equals("client")) {

                                        client = readText(parser);
                                    }
                                    else if (tag.equals("groups")) {
                                        // Removes the job's previous links so that the group list
                                        // below replaces them instead of adding duplicates.
                                        String querryclear = "Delete from jobsgroupslinks where client="+DatabaseUtils.sqlEscapeString(client)+" and cnr="+DatabaseUtils.sqlEscapeString(cnr);
                                        dbHelper.sqlquery(querryclear);
                                        // Each group child holds one group number; the loop ends
                                        // at the groups element's own end tag.
                                        while (parser.next() != XmlPullParser.END_TAG) {
                                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                                continue;
                                            }

                                            tag = parser.getName();
                                            Log.d("linksParser",tag);
                                            if (parser.getName().equals("group")) {
                                                String group = readText(parser);

                                                String querrygroup = "Insert into jobsgroupslinks (client,cnr,cnrgroup) VALUES (" +DatabaseUtils.sqlEscapeString(client)+ "," + DatabaseUtils.sqlEscapeString(cnr)+ "," +DatabaseUtils.sqlEscapeString(group) + ")";
                                                // The returned cursor is closed at once because only
                                                // the insert's side effect is needed.
                                                dbHelper.sqlquery(querrygroup).close();
                                            }
                                        }
                                    }
                                }

                                jobscount = jobscount + 1;
                                // The job row stores its own groupcnr and groupname besides the
                                // link rows written above.
                                querry = "Insert into jobs (client,groupcnr,groupname,cnr,name,mc) VALUES (" + DatabaseUtils.sqlEscapeString(client) + "," + DatabaseUtils.sqlEscapeString(groupcnr) + "," + DatabaseUtils.sqlEscapeString(groupname) + "," + DatabaseUtils.sqlEscapeString(cnr) + "," + DatabaseUtils.sqlEscapeString(name) + "," + DatabaseUtils.sqlEscapeString(mc) + ") ";

                                dbHelper.sqlquery(querry);

                                break;
                        }
                }
            }

        }catch (XmlPullParserException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(dbHelper != null)
                dbHelper.close();
        }

        // For six jobs the result is "6 Tätigkeiten wurden aktualisiert".
        if(jobscount != 0){
            return Integer.toString(jobscount)+ " Tätigkeiten wurden aktualisiert";
        }else{
            return "Auf dem Server wurden keine Tätigkeiten hinterlegt";
        }

    }
    /**
     * Reads the version and released values sent by the server and sets the newupdate flag in
     * overview only for a newer version marked as released. The flag is reset first, so a reply
     * with no newer version clears any earlier notice.
     */
    private String parseXMLtoUpdateInfo(XmlPullParser parser) throws XmlPullParserException, IOException {
        String result = "Kein Update verfügbar";

        String webversion = "";
        String released = "";

        try{
            String tag;


            // Any version or released element up to the end of the document is taken; if one
            // occurs more than once, the last one wins.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                switch(parser.getEventType()){

                    case XmlPullParser.START_TAG:
                                tag = parser.getName();

                                if (tag.equals("version")) {

                                    webversion = readText(parser);
                                }

                                if (tag.equals("released")) {

                                    released = readText(parser);
                                }

                }
            }
            // The database is opened only after the whole reply has been read; a parse error
            // reaches the catch without this reset running.
            dbHelper = new DbAdapter(context);
            dbHelper.open();
            //Update-Hinweis zurücksetzen
            String querry = "Update overview set newupdate='0'";
            dbHelper.sqlquery(querry);
            // compareTo compares the strings character by character, not as numbers; an empty
            // webversion compares below the literal, so a reply without a version never reports an
            // update.
            if("4.25.04.01".compareTo(webversion) < 0) {
                result = "Neues Update vorhanden";
                // Only the exact text "1" counts as released; any other value keeps the flag at
                // '0' and extends the message.
                if (released.compareTo("1") == 0) {
                    querry = "Update overview set newupdate='1'";
                    dbHelper.sqlquery(querry);

                }else{
                    result = result +", dieses muss durch eine Aktualisierung von PrilaRex erst freigegeben werden";
                }

            }


        }catch (XmlPullParserException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(dbHelper != null)
                dbHelper.close();
        }

        // Either "Kein Update verfügbar" or the update message, with the extra sentence when the
        // version is not yet released.
        return result;

    }
    /**
     * Replaces all salary types with the salarytype elements in the rest of the document and
     * rewrites each type's links in salarytypesgroupslinks from a nested groups element, the same
     * way jobs handles its groups.
     */
    private String parseXMLtoSalaryTypes(XmlPullParser parser) throws XmlPullParserException, IOException {
        int salarytypescount = 0;


        try{
            String tag;
            dbHelper = new DbAdapter(context);
            dbHelper.open();
            //Lohnarten löschen
            String querry = "Delete from salarytypes";
            // Clears salarytypes only; link rows of types missing from the reply remain.
            dbHelper.sqlquery(querry);


            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                switch(parser.getEventType()){

                    case XmlPullParser.START_TAG:
                        switch(parser.getName()){
                            //neuer Eintrag in XML
                            case "salarytype":
                                // Reset per salary type so absent children are stored as empty
                                // strings.
                                String client = "";
                                String cnr = "";
                                String lcnr = "";
                                String name = "";
                                while (parser.next() != XmlPullParser.END_TAG) {
                                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                                        continue;
                                    }
                                    tag = parser.getName();

                                    if (tag.equals("cnr")) {

                                        cnr = readText(parser);
                                    } else if (tag.equals("lcnr")) {

                                        lcnr = readText(parser);
                                    } else if (tag.equals("name")) {

                                        name = readText(parser);
                                    } else if (tag.equals("client")) {

                                        client = readText(parser);
                                    }
                                    else if (tag.equals("groups")) {
                                        // Deleting the type's old links first makes the groups
                                        // list below the complete new set for this type.
                                        String querryclear = "Delete from salarytypesgroupslinks where client="+DatabaseUtils.sqlEscapeString(client)+" and cnr="+DatabaseUtils.sqlEscapeString(cnr);
                                        dbHelper.sqlquery(querryclear);
                                        while (parser.next() != XmlPullParser.END_TAG) {
                                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                                continue;
                                            }

                                            tag = parser.getName();
                                            Log.d("linksParser",tag);
                                            if (parser.getName().equals("group")) {
                                                String group = readText(parser);

                                                String querrygroup = "Insert into salarytypesgroupslinks (client,cnr,cnrgroup) VALUES (" +DatabaseUtils.sqlEscapeString(client)+ "," + DatabaseUtils.sqlEscapeString(cnr)+ "," +DatabaseUtils.sqlEscapeString(group) + ")";
                                                // The cursor is closed immediately; only the insert
                                                // matters.
                                                dbHelper.sqlquery(querrygroup).close();
                                            }
                                        }
                                    }
                                }

                                salarytypescount = salarytypescount + 1;
                                querry = "Insert into salarytypes (client,cnr,lcnr,name) VALUES (" + DatabaseUtils.sqlEscapeString(client) + "," + DatabaseUtils.sqlEscapeString(cnr) + "," + DatabaseUtils.sqlEscapeString(lcnr) + "," + DatabaseUtils.sqlEscapeString(name) + ") ";

                                dbHelper.sqlquery(querry);

                                break;
                        }
                }
            }

        }catch (XmlPullParserException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(dbHelper != null)
                dbHelper.close();
        }

        // For three salary types the result is "3 Lohnarten wurden aktualisiert".
        if(salarytypescount != 0){
            return Integer.toString(salarytypescount)+ " Lohnarten wurden aktualisiert";
        }else{
            return "Auf dem Server wurden keine Lohnarten hinterlegt";
        }

    }
    /**
     * Replaces all working time schemes with the workingtimescheme elements in the rest of the
     * document. Each scheme's nested positions element is written to workingtimeschemes_pos, keyed
     * by the scheme's nr as nrazm plus client, before the scheme row itself is inserted.
     */
    private String parseXMLtoWorkingTimeSchemes(XmlPullParser parser) throws XmlPullParserException, IOException {
        int workingtimeschemescount = 0;


        try{
            String tag;
            dbHelper = new DbAdapter(context);
            dbHelper.open();
            //Arbeitszeitmodelle löschen
            String querry = "Delete from workingtimeschemes";
            // Clears workingtimeschemes only; position rows of schemes missing from the reply stay
            // in workingtimeschemes_pos.
            dbHelper.sqlquery(querry);


            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                switch(parser.getEventType()){

                    case XmlPullParser.START_TAG:
                        switch(parser.getName()){
                            //neuer Eintrag in XML
                            case "workingtimescheme":
                                Integer positioncount = 0;
                                // Reset per scheme so absent children are stored as empty strings.
                                String client = "";
                                String nr = "";
                                String name = "";
                                String mc = "";
                                String days = "";
                                String hours = "";
                                while (parser.next() != XmlPullParser.END_TAG) {
                                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                                        continue;
                                    }
                                    tag = parser.getName();
                                    // getName is null for events other than tags; here the event
                                    // is always a start tag, so the name is logged.
                                    if(!(parser.getName() == null)) {
                                        Log.d("Parser Inhalt", parser.getName().toString());
                                    }
                                    if (tag.equals("client")) {

                                        client = readText(parser);
                                    } else if (tag.equals("nr")) {

                                        nr = readText(parser);
                                    } else if (tag.equals("name")) {

                                        name = readText(parser);
                                    } else if (tag.equals("mc")) {

                                        mc = readText(parser);
                                    } else if (tag.equals("days")) {

                                        days = readText(parser);
                                    } else if (tag.equals("hours")) {

                                        hours = readText(parser);
                                    }

                                    else if (tag.equals("positions")) {
                                        // Removes the scheme's old positions so that the list
                                        // below replaces them.
                                        String querryclear = "Delete from workingtimeschemes_pos where nrazm="+DatabaseUtils.sqlEscapeString(nr)+" and client="+  DatabaseUtils.sqlEscapeString(client);
                                        dbHelper.sqlquery(querryclear);
                                        while (parser.next() != XmlPullParser.END_TAG) {
                                            positioncount = positioncount + 1;
                                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                                continue;
                                            }

                                            tag = parser.getName();
                                            Log.d("positionParser",tag);
                                            // Each position element becomes one row; children
                                            // other than position are skipped by their tag but
                                            // their content is not read.
                                            if (parser.getName().equals("position")) {
                                                // Reset per position so a missing child does not
                                                // inherit the previous position's value.
                                                String nrpos = "";
                                                String nrwd = "";
                                                String wds = "";
                                                String wdl = "";
                                                String rwb = "";
                                                String rwe = "";
                                                String planh = "";
                                                String bwt = "";

                                                // Unlike the other child loops, every child here is
                                                // passed to readText, so an unknown child is
                                                // consumed in full and does not end the position
                                                // early.
                                                while (parser.next() != XmlPullParser.END_TAG) {

                                                    // Text and end events have no name and are not
                                                    // logged; only tag events are.
                                                    if(!(parser.getName() == null)) {
                                                        Log.d("Parser Inhalt", parser.getName().toString());
                                                    }
                                                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                                                            continue;
                                                        }
                                                        String inputTag = parser.getName();
                                                        String inputValue = readText(parser);
                                                        if(inputTag.equals("nrpos")){
                                                            nrpos = inputValue;
                                                        }else if(inputTag.equals("nrwd")){
                                                            nrwd = inputValue;
                                                        }else if(inputTag.equals("wds")){
                                                            wds = inputValue;
                                                        }else if(inputTag.equals("wdl")){
                                                            wdl = inputValue;
                                                        }else if(inputTag.equals("rwb")){
                                                            rwb = inputValue;
                                                        }else if(inputTag.equals("rwe")){
                                                            rwe = inputValue;
                                                        }else if(inputTag.equals("planh")){
                                                            planh = inputValue;
                                                        }else if(inputTag.equals("bwt")){
                                                            bwt = inputValue;
                                                        }

                                                }



                                                // Written as soon as the position ends, so the
                                                // positions exist in the table before their scheme
                                                // row is inserted.
                                                String querrygroup = "Insert into workingtimeschemes_pos (client,nrazm,nrpos,nrwd,wds,wdl,rwb,rwe,planh,bwt) VALUES (" + DatabaseUtils.sqlEscapeString(client) + "," + DatabaseUtils.sqlEscapeString(nr)+ "," + DatabaseUtils.sqlEscapeString(nrpos)+ "," +DatabaseUtils.sqlEscapeString(nrwd) + "," +DatabaseUtils.sqlEscapeString(wds) + "," +DatabaseUtils.sqlEscapeString(wdl) + "," +DatabaseUtils.sqlEscapeString(rwb) + "," +DatabaseUtils.sqlEscapeString(rwe) + "," +DatabaseUtils.sqlEscapeString(planh) + "," +DatabaseUtils.sqlEscapeString(bwt) + ")";
                                                dbHelper.sqlquery(querrygroup);
                                                Log.d("QUERY ",querrygroup);
                                            }
                                        }
                                    }
                                }

                                // Counted before the scheme insert; the positions above are
                                // already stored.
                                workingtimeschemescount = workingtimeschemescount + 1;
                                querry = "Insert into workingtimeschemes (client,nr,name,mc,days,hours) VALUES (" + DatabaseUtils.sqlEscapeString(client) + "," + DatabaseUtils.sqlEscapeString(nr) + "," + DatabaseUtils.sqlEscapeString(name) + "," + DatabaseUtils.sqlEscapeString(mc) + "," + DatabaseUtils.sqlEscapeString(days) + "," + DatabaseUtils.sqlEscapeString(hours) + ") ";

                                dbHelper.sqlquery(querry);

                                break;
                        }
                }
            }

        }catch (XmlPullParserException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(dbHelper != null)
                dbHelper.close();
        }

        // For two schemes the result is "2 Arbeitszeitmodelle wurden aktualisiert".
        if(workingtimeschemescount != 0){
            return Integer.toString(workingtimeschemescount)+ " Arbeitszeitmodelle wurden aktualisiert";
        }else{
            return "Auf dem Server wurden keine Arbeitszeitmodelle hinterlegt";
        }

    }
    /**
     * Replaces settings_freeinputfields with rows built from a freeinputfields element. The field
     * values live outside the loops and are never reset, so a row is written only when
     * freeinputfield10 is read: that child must come last in each record, and fields missing from
     * a later record keep the previous record's values.
     */
    private String parseXMLtoSettingsFreeFildInputs(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The returned text is the same whatever was imported, including when no row was written.
        String result = "Freifelder wurden aktualisiert";


        try{
            String tag;
            dbHelper = new DbAdapter(context);
            dbHelper.open();

            // Runs first, so a reply without a freeinputfield10 element leaves the table empty.
            dbHelper.sqlquery("Delete from settings_freeinputfields");
            String freeinputfield1 = "";
            String freeinputfield2 = "";
            String freeinputfield3 = "";
            String freeinputfield4 = "";
            String freeinputfield5 = "";
            String freeinputfield6 = "";
            String freeinputfield7 = "";
            String freeinputfield8 = "";
            String freeinputfield9 = "";
            String freeinputfield10 = "";
            String client = "";


            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                switch(parser.getEventType()){

                    case XmlPullParser.START_TAG:
                        switch(parser.getName()){
                            //neuer Eintrag in XML
                            case "freeinputfields":
                                // Reads to the end of the document instead of to the element's end
                                // tag, so every later start tag with one of these names is taken,
                                // even outside freeinputfields.
                                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                                        continue;
                                    }
                                    tag = parser.getName();

                                    switch (tag) {
                                        case "client":
                                            client = readText(parser);
                                            break;
                                        case "freeinputfield1":
                                            freeinputfield1 = readText(parser);
                                            break;
                                        case "freeinputfield2":
                                            freeinputfield2 = readText(parser);
                                            break;
                                        case "freeinputfield3":
                                            freeinputfield3 = readText(parser);
                                            break;
                                        case "freeinputfield4":
                                            freeinputfield4 = readText(parser);
                                            break;
                                        case "freeinputfield5":
                                            freeinputfield5 = readText(parser);
                                            break;
                                        case "freeinputfield6":
                                            freeinputfield6 = readText(parser);
                                            break;
                                        case "freeinputfield7":
                                            freeinputfield7 = readText(parser);
                                            break;
                                        case "freeinputfield8":
                                            freeinputfield8 = readText(parser);
                                            break;
                                        case "freeinputfield9":
                                            freeinputfield9 = readText(parser);
                                            break;
                                        case "freeinputfield10":
                                            // Reading the tenth field triggers the insert with all
                                            // values gathered so far; for client "1" and fields 1
                                            // to 10 this writes one row with client '1'.
                                            freeinputfield10 = readText(parser);
                                            String querry = "Insert into settings_freeinputfields (client,freeinputfield1,freeinputfield2,freeinputfield3,freeinputfield4,freeinputfield5,freeinputfield6,freeinputfield7,freeinputfield8,freeinputfield9,freeinputfield10) VALUES (" + DatabaseUtils.sqlEscapeString(client) + "," + DatabaseUtils.sqlEscapeString(freeinputfield1) + "," + DatabaseUtils.sqlEscapeString(freeinputfield2) + "," + DatabaseUtils.sqlEscapeString(freeinputfield3) + "," + DatabaseUtils.sqlEscapeString(freeinputfield4) + "," + DatabaseUtils.sqlEscapeString(freeinputfield5) + "," + DatabaseUtils.sqlEscapeString(freeinputfield6) + "," + DatabaseUtils.sqlEscapeString(freeinputfield7) + "," + DatabaseUtils.sqlEscapeString(freeinputfield8) + "," + DatabaseUtils.sqlEscapeString(freeinputfield9) + "," + DatabaseUtils.sqlEscapeString(freeinputfield10) + ") ";
                                            dbHelper.sqlquery(querry);
                                            break;
                                    }

                                }



                                break;
                        }
                }
            }

        }catch (XmlPullParserException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(dbHelper != null)
                dbHelper.close();
        }

        return result;
    }
    private String parseXMLtoClients(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Counts client elements; a non-zero count also decides whether the stored client settings
        // are filled in below.
        int clientscount = 0;
        // Declared outside the loop so that after parsing they still hold the last client
        // element's number and database.
        String clientnr = "";
        String clientdb = "";


        try{
            String tag;
            dbHelper = new DbAdapter(context);
            dbHelper.open();
            //Mandanten löschen
            String querry = "Delete from clientsdb";
            // Empties clientsdb before parsing, as the other handlers do with their tables.
            dbHelper.sqlquery(querry);


            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                switch(parser.getEventType()){

                    case XmlPullParser.START_TAG:
                        switch(parser.getName()){
                            //neuer Eintrag in XML
                            case "client":
                                // Reset per client so a missing child is stored as an empty
                                // string.
                                clientnr = "";
                                clientdb = "";
                                while (parser.next() != XmlPullParser.END_TAG) {
                                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                                        continue;
                                    }
                                    tag = parser.getName();

                                    if (tag.equals("number")) {

                                        clientnr = readText(parser);
                                    } else if (tag.equals("database")) {

                                        clientdb = readText(parser);
                                    }
                                }

                                clientscount = clientscount + 1;
                                // The number goes into the client column and the database into
                                // clouddb.
                                querry = "Insert into clientsdb (client,clouddb) VALUES (" + DatabaseUtils.sqlEscapeString(clientnr) + "," + DatabaseUtils.sqlEscapeString(clientdb) + ") ";

                                dbHelper.sqlquery(querry);

                                break;
                        }
                }
            }

        }catch (XmlPullParserException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }

        // This handler has no finally block; the database stays open after parsing because the
        // settings writes below still use it.
        String result;
        if(clientscount != 0){

            // Only when either stored setting is empty are both replaced, using the last client in
            // the reply; with clients 1 and 2 sent and no clientnr stored, the settings get client
            // 2's number and database, while existing non-empty settings are left alone.
            if(tools.getSettings("clientdb",context).length() == 0 || tools.getSettings("clientnr",context).length() == 0) {
                // Deleting both keys first keeps settings at one row per key after the inserts.
                dbHelper.sqlquery("delete from settings where v1='clientnr' or v1='clientdb'");
                dbHelper.sqlquery("insert into settings (v1,c1) VALUES ('clientdb',"+DatabaseUtils.sqlEscapeString(clientdb)+")");
                dbHelper.sqlquery("insert into settings (v1,c1) VALUES ('clientnr',"+DatabaseUtils.sqlEscapeString(clientnr)+")");
            }
            result = Integer.toString(clientscount)+ " Mandanten wurden aktualisiert";

        }else{
            result = "Auf dem Server wurden keine Mandanten hinterlegt";
        }

        // Closes the connection opened for this import, after the settings writes.
        if(dbHelper != null)
            dbHelper.close();

        return result;

    }

    /**
     * Expects the parser on the xmlerror start tag and returns that element's text; any other
     * current tag, or an xmlerror with child elements instead of text, yields an empty string.
     */
    private String parseXMLtoError(XmlPullParser xpp) throws XmlPullParserException, IOException {
        String xmlresult = "";
        try{
            switch(xpp.getName()){
                case "xmlerror":
                    // Leaves the parser on the xmlerror end tag, so the caller's loop continues
                    // after the element.
                    xmlresult = readText(xpp);
                    Log.d("XMLERROR",xmlresult);
                    break;
            }
        }catch (XmlPullParserException e) {
            // Errors are printed and the method returns whatever text was read, possibly empty.
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
        return xmlresult;
        //returned die XML Fehlermeldung
    }
    /**
     * Parses a reply to sent performances or media and returns the server's value; a non-zero
     * value means the item was stored and is then marked synced locally. It uses the context
     * field, so a send must have run on this instance first. The handlers read to the end of the
     * document, so only the first response section is processed.
     */
    public Integer parseXMLToSuccess(String xmlResult) throws XmlPullParserException, IOException {
        //XML vom Server wird ausgewertet
        Integer result = 0;

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();

        ByteArrayInputStream is = new ByteArrayInputStream(xmlResult.getBytes());
        xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        xpp.setInput(is, null);

        //XML wird durchgegangen und jeder Bereich ausgewertet

        while (xpp.next() != XmlPullParser.END_DOCUMENT) {
            switch (xpp.getEventType()) {
                case XmlPullParser.START_TAG:
                    // Declared per start tag; the response handlers fill it from the uid child.
                    String uuid = "";
                    switch (xpp.getName()) {
                        //nur wenn einträge versendet wurden
                        case "sendperformancesresponse":
                            try{
                                // Opened per response section and closed in its finally block.
                                dbHelper = new DbAdapter(context);
                                dbHelper.open();
                                // Reset so a response without a value child counts as not stored.
                                result = 0;

                                String pcnr = "";
                                String debit = "";
                                String performedhours = "";
                                // Reads to the end of the document; if uid or value appear more
                                // than once, the last occurrence wins.
                                while (xpp.next() != XmlPullParser.END_DOCUMENT) {

                                    if (xpp.getEventType() != XmlPullParser.START_TAG) {
                                        continue;
                                    }
                                    String field = xpp.getName();
                                    if (field.equals("uid")) {

                                        uuid = readText(xpp);
                                    } else if (field.equals("value")) {

                                        // A value that is not an integer throws
                                        // NumberFormatException, which none of the catches here
                                        // handle, so it leaves the method.
                                        result = Integer.valueOf(readText(xpp));
                                    } else if (field.equals("pcnr")) {

                                        pcnr = readText(xpp);
                                    } else if (field.equals("debit")) {

                                        debit = readText(xpp);
                                    } else if (field.equals("performedhours")) {

                                        performedhours = readText(xpp);
                                    }

                                }
                                //wenn result != 0, dann wurde es erfolgreich eingetragen
                                if(result != 0){
                                    // Marks the performance with this uuid as synced and records
                                    // the local time; a uuid that matches no row changes nothing.
                                    dbHelper.sqlquery("Update performance set synced='1', syncdatetime=datetime('now','localtime') where uuid=" + DatabaseUtils.sqlEscapeString(uuid));
                                    // The project figures are updated only when the reply names a
                                    // project number.
                                    if(pcnr.length() != 0) {
                                        // Stores the server's new debit and performedhours for the
                                        // project, limited to the client of the synced
                                        // performance; for pcnr "P1" and that performance's client
                                        // "1" only project P1 of client 1 changes.
                                        dbHelper.sqlquery("Update projects set debit="+DatabaseUtils.sqlEscapeString(debit)+", performedhours="+DatabaseUtils.sqlEscapeString(performedhours)+" where cnr="+DatabaseUtils.sqlEscapeString(pcnr)+" and client=(Select client from performance where uuid="+DatabaseUtils.sqlEscapeString(uuid)+")");
                                    }
                                }

                            }catch (XmlPullParserException e) {
                                e.printStackTrace();
                            }catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if(dbHelper != null)
                                    dbHelper.close();
                            }


                            break;
                        //nur wenn medias versendet wurden
                        case "sendmediaresponse":
                            try{
                                dbHelper = new DbAdapter(context);
                                dbHelper.open();
                                // Reset so a media reply without a value counts as not stored.
                                result = 0;

                                while (xpp.next() != XmlPullParser.END_DOCUMENT) {
                                    if (xpp.getEventType() != XmlPullParser.START_TAG) {
                                        continue;
                                    }
                                    String field = xpp.getName();
                                    if (field.equals("uid")) {

                                        uuid = readText(xpp);
                                    } else if (field.equals("value")) {

                                        result = Integer.valueOf(readText(xpp));
                                    }

                                }
                                //wenn result != 0, dann wurde es erfolgreich eingetragen
                                if(result != 0){
                                    // Media rows are matched by their uid column, performance rows
                                    // above by uuid.
                                    dbHelper.sqlquery("Update media set synced='1', syncdatetime=datetime('now','localtime') where uid=" + DatabaseUtils.sqlEscapeString(uuid));
                                }

                            }catch (XmlPullParserException e) {
                                e.printStackTrace();
                            }catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if(dbHelper != null)
                                    dbHelper.close();
                            }


                            break;
                        case "xmlerror":
                            // An error reply only logs its text; result keeps its earlier value, 0
                            // unless set before.
                            Log.d("XMLError", "Fehler in XML: \n" + parseXMLtoError(xpp));
                            break;
                        default:
                            //unbekannter Bereich setzt das Ergebnis zurück
                            result = 0;
                            Log.d("XMLError", "Fehler. Es konnten keine XML-Daten gefunden werden");
                    }
                    break;
            }

        }


        // 0 when nothing was stored or no response section was found; otherwise the server's value
        // from the last value child read.
        return result;
    }


    /**
     * Expects the parser on a start tag and returns its text content; for "<name>Max</name>" it
     * returns "Max" and leaves the parser on the end tag. For an empty element the first event is
     * already the end tag, so it returns "" and the parser stays on that end tag, which the
     * callers' loops then step past.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // nextTag skips whitespace and moves to the closing tag; it throws
            // XmlPullParserException if the text is followed by a nested element instead of the
            // end tag.
            parser.nextTag();
        }
        return result;
    }



}
