/*
 * Shows the login form and, after a successful login, stores the user's rights in the overview row
 * and switches MainActivity to the main screen. onCreateView reads the current client from the
 * settings and makes sure exactly one overview row exists for it. It then prefills the stored user
 * and, if saving was allowed, the password, and fills the user and client spinners from cursors
 * kept open as fields. Picking another client writes that client number to the settings and asks
 * MainActivity to rebuild the screen. The login click checks the password against the users table,
 * derives a rights level from 0 to 3 and adjusts the employee selection to match it.
 */
package de.prilarex.zeiterfassung1;

import android.app.Fragment;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivityLoginFragment extends Fragment {

    /**
     * Filled from the overview row: the last user's cnr, the stored password and the save flag,
     * where 1 means the password is prefilled.
     */
    private String userCnr = "";
    private String userPassword = "";
    private int userSavePassword = 0;
    private int overviewId = 0;

    private Spinner spnUsers;
    private Spinner spnClients;
    private EditText editTextPasswort;
    private TextView textViewVersion;
    private CheckBox checkBoxPasswortSave;
    private TextView textViewClient;
    View view;
    /**
     * Kept open as fields because the spinner adapters and the listeners read from them after
     * onCreateView returns.
     */
    private Cursor cursorNames;
    private Cursor cursorClients;
    private DbAdapter dbHelper;
    private Button btnLogin;
    private SimpleCursorAdapter dataAdapter;

    Tools tools = new Tools(); //Tools laden

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment; each use below opens it and closes it again.
        dbHelper = new DbAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_login, container, false);


        editTextPasswort = (EditText) view.findViewById(R.id.login_password);
        checkBoxPasswortSave = (CheckBox) view.findViewById(R.id.login_password_save);
        spnUsers = (Spinner) view.findViewById(R.id.login_name);
        spnClients = (Spinner) view.findViewById(R.id.spinner_client);
        textViewClient = (TextView) view.findViewById(R.id.textViewClient);
        btnLogin = (Button) view.findViewById(R.id.btn_Login);
        textViewVersion = (TextView) view.findViewById(R.id.login_version);
        textViewVersion.setText("4.25.04.01");

        dbHelper.open();

        // Users of the current client, ordered by name. The spinner positions equal these cursor
        // positions, which the login click relies on when it moves to the selected index.
        cursorNames = dbHelper.sqlquery("Select * from users where client='" + tools.getSettings("clientnr", getActivity()) + "'" + " order by name asc");

        // Lists all clients rather than only the current one, so the user can switch between them.
        cursorClients = dbHelper.sqlquery("Select * from clientsdb order by client asc");

        Cursor cursorOverview = dbHelper.sqlquery("Select * from overview where client='" + tools.getSettings("clientnr", getActivity())+"'");
        // Exactly one overview row is expected per client. With none or with several, the rows for
        // this client and the rows with an empty client are deleted, and a single new row is
        // inserted. The user fields then keep their empty defaults.
        if (cursorOverview.getCount() == 1) {
            userCnr = cursorOverview.getString(cursorOverview.getColumnIndexOrThrow("lastuser"));
            userPassword = cursorOverview.getString(cursorOverview.getColumnIndexOrThrow("password"));
            userSavePassword = cursorOverview.getInt(cursorOverview.getColumnIndexOrThrow("savepassword"));
            overviewId = cursorOverview.getInt(cursorOverview.getColumnIndexOrThrow("_id"));
        } else {
            dbHelper.sqlquery("Delete from overview where client ='" + tools.getSettings("clientnr", getActivity()) + "' or client=''");
            dbHelper.sqlquery("insert into overview (client) Values ('" + tools.getSettings("clientnr", getActivity()) + "')");
        }
        cursorOverview.close();
            dbHelper.close();

        // Only a row saved with savepassword 1 prefills the password and ticks the box.
        if (userSavePassword == 1) {
            editTextPasswort.append(userPassword);
            checkBoxPasswortSave.setChecked(true);
        }

        // With no users the spinner gets no adapter, and the login click shows the refresh hint
        // instead.
        if (cursorNames.getCount()>0)
        {
            //Spinner Mitarbeiter befüllen
            String[] fromFieldNames = new String[]{"name"};
            int[] toViewIds = new int[]{android.R.id.text1};
            SimpleCursorAdapter dataAdapter = new SimpleCursorAdapter(
                    getActivity(), android.R.layout.simple_spinner_item,
                    cursorNames, fromFieldNames, toViewIds);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnUsers.setAdapter(dataAdapter);

            //Gespeicherten Benutzer anzeigen
            if (userCnr.length() > 0) {
                // Walks the cursor and selects the spinner row whose cnr equals the stored user;
                // the loop stops at the first match.
                cursorNames.moveToFirst();
                while (!cursorNames.isAfterLast()) {
                    if (userCnr.equals(cursorNames.getString(cursorNames.getColumnIndexOrThrow("cnr")))) {
                        spnUsers.setSelection(cursorNames.getPosition());
                        break;
                    }
                    cursorNames.moveToNext();
                }
            }
        }
        spnUsers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                //Auswahl auf die aktuelle Cursorposition setzen
                spnUsers.setSelection(cursorNames.getPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        //Spinner Clients befüllen
        if (cursorClients.getCount()>0)
        {
            String[] fromFieldNames = new String[]{"client"};
            int[] toViewIds = new int[]{android.R.id.text1};
            SimpleCursorAdapter  dataAdapter = new SimpleCursorAdapter(
                    getActivity(), android.R.layout.simple_spinner_item,
                    cursorClients, fromFieldNames, toViewIds);

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnClients.setAdapter(dataAdapter);

            //Wenn nur ein Mandant existiert, diesen direkt auswählen
            if (cursorClients.getCount() == 1) {
                // A single client is stored as the current one right away, because its spinner is
                // hidden below and cannot be used to pick it.
                tools.updateSettings("clientnr", cursorClients.getString(cursorClients.getColumnIndexOrThrow("client")), getActivity());
            }

            //Gespeicherten Client anzeigen
            String clientNr=tools.getSettings("clientnr", getActivity());
            // Uses the same search as for users: selects the spinner row whose client equals the
            // stored setting.
            if (clientNr.length()>0){
                cursorClients.moveToFirst();
                while (!cursorClients.isAfterLast()) {
                        if (clientNr.equals(cursorClients.getString(cursorClients.getColumnIndexOrThrow("client")))) {
                        spnClients.setSelection(cursorClients.getPosition());
                        break;
                    }
                    cursorClients.moveToNext();
                }
            }
        }

        // The client label and spinner are shown only when there is more than one client.
        if (cursorClients.getCount() > 1) {
            textViewClient.setVisibility(View.VISIBLE);
            spnClients.setVisibility(View.VISIBLE);
        } else {
            textViewClient.setVisibility(View.GONE);
            spnClients.setVisibility(View.GONE);
        }

        spnClients.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                //Spinner Elemente bei Auswahl aktualisieren
                spnClients.setSelection(cursorClients.getPosition());

                //Wenn sich der Name der Datenbank ändert, neu laden
                String oldclient = tools.getSettings("clientnr", getActivity());
                // The count check comes first, so an empty cursor is never read. The previous
                // client is then compared with the result of updateSettings, called with the
                // client at the cursor's current row. If they are equal, nothing happens.
                // Otherwise MainActivity rebuilds the screen, so the client-filtered queries run
                // again with the stored value.
                if (cursorClients.getCount() == 0 || oldclient.equals(tools.updateSettings("clientnr", cursorClients.getString(cursorClients.getColumnIndexOrThrow("client")), getActivity())))
                {
                    //Nicht neuladen

                } else {
                    //neuladen
                    ((MainActivity) getActivity()).mainRefresh();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Without users there is no spinner selection to look up, so the user is asked to
                // update the user data first.
                if (cursorNames.getCount() == 0) {
                    //Keine Mitarbeiter vorhanden
                    Toast toast = Toast.makeText(view.getContext(),
                            "Bitte aktualisieren Sie zuerst die Nutzerdaten", Toast.LENGTH_SHORT);
                    toast.show();

                } else {
                    //Mitarbeiter vorhanden
                    cursorNames.moveToPosition(spnUsers.getSelectedItemPosition());
                    // The adapter wraps cursorNames, so the selected spinner index points at the
                    // same cursor row and yields the user's cnr.
                    userCnr = cursorNames.getString(cursorNames.getColumnIndexOrThrow("cnr"));


                    String password = editTextPasswort.getText().toString();
                    // Written as the text "1" or "0" into savepassword, which onCreateView later
                    // reads back as an int.
                    String savePassword = "0";
                    if (checkBoxPasswortSave.isChecked() == true) {
                        savePassword = "1";
                    }

                    // Read before any update; the employee and overview changes after login filter
                    // on this value.
                    String oldClient = tools.getSettings("clientnr", getActivity());

                    dbHelper.open();
                    // A row matches only if cnr, password and client all equal the entered and
                    // stored values. Any matching row counts as a successful login.
                    Cursor cursorUsers = dbHelper.sqlquery("Select * from users where cnr = " +
                            DatabaseUtils.sqlEscapeString(userCnr) + " and " + "password" + "=" +
                            DatabaseUtils.sqlEscapeString(password) + " and client='" + tools.getSettings("clientnr", getActivity()) + "'");

                    if (cursorUsers.getCount() > 0) {
                        /*Berechtigungen für Mitarbeiter
                         * 0= Keine Berechtigungen
                         * 1= Eigene Mitarbeiter verwalten
                         * 2= Alle Mitarbeiter verwalten
                         * 3= Vollzugriff
                         * */

                        Integer rights = 0;
                        // An admin flag of 1 gives level 3. Otherwise a nonempty employercnr gives
                        // 1, and any link row in users_employers_link raises the level to 2. For
                        // example, a non-admin with employercnr set and one linked employee ends
                        // at 2. A user with neither stays at 0 and is refused below.
                        if (cursorUsers.getInt(cursorUsers.getColumnIndexOrThrow("admin")) == 1) {
                            //Admin hat alle Rechte
                            rights = 3;
                        } else {
                            if (cursorUsers.getString(cursorUsers.getColumnIndexOrThrow("employercnr")).length() > 0) {
                                //Andere Nutzer, wenn zugewiesen
                                rights = 1;
                            }

                            //Wenn dem Nutzer andere Mitarbeiter zugewiesen sind
                            if (dbHelper.sqlquery("Select * from users_employers_link   where client="
                                    + DatabaseUtils.sqlEscapeString(tools.getSettings("clientnr", getActivity())) + " and uid_user=" +
                                    DatabaseUtils.sqlEscapeString(cursorUsers.getString(cursorUsers.getColumnIndexOrThrow("uid")))).getCount() > 0) {
                                rights = 2;
                            }
                        }


                        // Level 0 aborts with a message. Any other level is written to the current
                        // client's overview row together with the user, the password and the save
                        // flag, and the login continues.
                        if (rights == 0) {
                            //Kein Berechtigungen
                            Toast.makeText(view.getContext(),
                                    "Der Benutzer hat keine Berechtigung um Mitarbeiter oder sich selbst zu verwalten.\nLogin abgebrochen", Toast.LENGTH_SHORT).show();

                        } else {

                            //(Einstellungen werden gespeichert,Benutzer angemeldet)
                            dbHelper.sqlquery("update  overview set client=" +
                                    DatabaseUtils.sqlEscapeString(tools.getSettings("clientnr", getActivity())) + "," + "userrights=" +
                                    DatabaseUtils.sqlEscapeString(rights.toString()) + "," + "lastuser=" +
                                    DatabaseUtils.sqlEscapeString(userCnr) + "," + "password=" +
                                    DatabaseUtils.sqlEscapeString(password) + "," + "savepassword=" +
                                    DatabaseUtils.sqlEscapeString(savePassword) + "" + "where client ='" + tools.getSettings("clientnr", getActivity()) + "'");

                            //Überprüfen ob Auswahl in Ordnung ist
                            Cursor cursor = dbHelper.sqlquery("Select * from overview where  client='" + oldClient + "'");

                            // Supplies the employercnr column that the level-1 case below sets as
                            // the overview employee.
                            Cursor cursorUserPermission = tools.getUserPermission(getActivity());

                            //Mitarbeiter ggf. neu setzen
                            switch (cursor.getInt(cursor.getColumnIndexOrThrow("userrights"))) {

                                // Reads userrights from the overview row just written. Levels 0 to
                                // 2 clear the selected flag of every employer of the client. Level
                                // 1 then sets the user's own employercnr and looks up its name; if
                                // no matching employer exists, coalesce falls back to "Fehlende
                                // Berechtigung".
                                case 0:
                                    //Keine Berechtigung
                                    dbHelper.sqlquery("Update employers set selected='0' where client='" + oldClient + "' ");
                                    dbHelper.sqlquery("Update overview set mitcnr='',mitname='fehlende Berechtigung'");
                                    break;
                                case 1:
                                    //es darf nur der angemeldete Mitarbeiter selektiert sein
                                    dbHelper.sqlquery("Update employers set selected='0' where client='" + oldClient + "' ");
                                    dbHelper.sqlquery("Update overview set mitcnr='" +
                                            cursorUserPermission.getString(cursorUserPermission.getColumnIndexOrThrow("employercnr")) +
                                            "', mitname=coalesce((Select name from employers where cnr='" +
                                            cursorUserPermission.getString(cursorUserPermission.getColumnIndexOrThrow("employercnr")) +
                                            "' and client='" + oldClient + "' limit 1),'Fehlende Berechtigung') where client='" + oldClient + "' ");
                                    break;
                                case 2:
                                    //Keine Mitarbeiter auswählen
                                    dbHelper.sqlquery("Update employers set selected='0' where client='" + oldClient + "' ");
                                    dbHelper.sqlquery("Update overview set mitcnr='', mitname='Mitarbeiter wählen' where client='" + oldClient + "' ");
                                    break;

                                // Level 3 keeps the current employee. It only replaces the
                                // "Fehlende Berechtigung" text, left by an earlier level-1 login,
                                // with the prompt to choose an employee.
                                case 3:
                                    //Alle Rechte haben, keine Änderungen nötig
                                    if (cursor.getString(cursor.getColumnIndexOrThrow("mitname")).equals("Fehlende Berechtigung")) {
                                        //Mitarbeiter neu setzen
                                        dbHelper.sqlquery("Update overview set mitcnr='', mitname='Mitarbeiter wählen' where client='" + oldClient + "' ");
                                    }
                                    break;
                            }

                            //Tastatur ausblenden
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                            // Hides the keyboard opened by the password field before the screen
                            // changes.
                            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                            //Hauptfragment öffnen
                            MainActivity.currentFragment = 1;
                            ((MainActivity) getActivity()).mainRefresh();
                        }


                    } else {
                        // An unknown user, a wrong password or a different client all end here
                        // with the same message.
                        Toast.makeText(view.getContext(), "Login fehlgeschlagen", Toast.LENGTH_SHORT).show();
                    }
                    // Closes the connection on every path of the login branch, including refused
                    // and failed logins.
                    dbHelper.close();
                }
            }
        });
        return view;
    }
}
