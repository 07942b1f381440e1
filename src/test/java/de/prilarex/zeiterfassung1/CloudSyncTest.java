package de.prilarex.zeiterfassung1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest extends CloudTestBase {
    private final Tools tools = new Tools();

    /**
     * Runs a full select through DbAdapter and reads only the cursor's row count.
     */
    private static int count(MainActivity app, String table) {
        return query(app, "Select * from " + table).getCount();
    }

    @Test
    public void settingsAreShownSavedOrKeptAndReturnToLogin() {
        MainActivity app = startApp();
        menu(app, R.id.action_settings);
        // A fresh install shows the demo licence and has jobs switched to mandatory.
        assertEquals("DEMO-LIZENZ", text(app, R.id.editTextLicense));
        assertTrue(((Switch) app.findViewById(R.id.settings_switch_jobs_mandatory)).isChecked());

        // Cancel must drop the typed licence, return to login and leave the stored setting
        // unchanged.
        type(app, R.id.editTextLicense, "VERWORFEN");
        click(app, R.id.settingsButtonCancel);
        assertTrue(app.getFragmentManager().findFragmentById(R.id.main_frame) instanceof MainActivityLoginFragment);
        assertEquals("DEMO-LIZENZ", tools.getSettings("license", app));

        menu(app, R.id.action_settings);
        type(app, R.id.editTextLicense, LICENSE);
        type(app, R.id.editTextLicensePassword, LICENSE_PW);
        type(app, R.id.editTextApiURL, cloudUrl);
        ((Switch) app.findViewById(R.id.settings_switch_salarytypes_mandatory)).setChecked(false);
        click(app, R.id.settingsButtonSave);
        assertEquals(LICENSE, tools.getSettings("license", app));
        assertEquals(LICENSE_PW, tools.getSettings("licensePw", app));
        assertEquals(cloudUrl, tools.getSettings("cloudURL", app));
        assertEquals("0", tools.getSettings("salarytypesmandatory", app));
        assertTrue(app.getFragmentManager().findFragmentById(R.id.main_frame) instanceof MainActivityLoginFragment);
    }

    @Test
    public void downloadFillsEveryTableAndOffersTheClientsUsers() {
        MainActivity app = downloadedApp();

        assertEquals(2, count(app, "clientsdb"));
        assertEquals(6, count(app, "users"));
        assertEquals(5, count(app, "projects"));
        assertEquals(10, count(app, "employers"));
        assertEquals(5, count(app, "jobs"));
        assertEquals(4, count(app, "jobsgroups"));
        assertEquals(5, count(app, "jobsgroupslinks"));
        assertEquals(7, count(app, "salarytypes"));
        assertEquals(4, count(app, "salarytypesgroups"));
        assertEquals(5, count(app, "salarytypesgroupslinks"));
        assertEquals(2, count(app, "workingtimeschemes"));
        assertEquals(8, count(app, "workingtimeschemes_pos"));
        assertEquals(4, count(app, "users_employers_link"));
        assertEquals(1, count(app, "settings_freeinputfields"));
        // showedToast looks at every toast shown, whereas the completion message must be the last
        // one.
        assertTrue(ShadowToast.showedToast("5 Projekte wurden aktualisiert"));
        assertTrue(ShadowToast.showedToast("10 Mitarbeiter wurden aktualisiert"));
        assertEquals("Aktualisierung abgeschlossen", ShadowToast.getTextOfLatestToast());

        // After the download client 2 is chosen, which has two users. The client spinner shows
        // because there are two clients.
        assertEquals("2", tools.getSettings("clientnr", app));
        Spinner users = (Spinner) app.findViewById(R.id.login_name);
        assertEquals(2, users.getCount());
        assertEquals(View.VISIBLE, app.findViewById(R.id.spinner_client).getVisibility());
    }

    @Test
    public void downloadWithoutLicenceOrWithWrongPasswordReportsTheError() {
        MainActivity app = startApp();
        // With an empty licence the app reports the error before sending any request.
        saveSettings(app, "", "");
        menu(app, R.id.action_cloud_sync_catch_only);
        assertEquals("Keine Lizenz in der App hinterlegt. Bitte wenden sie sich an den Support", ShadowToast.getTextOfLatestToast());

        saveSettings(app, LICENSE, "falsch");
        menu(app, R.id.action_cloud_sync_catch_only);
        // The server's error text arrives behind the "Fehler in XML" prefix, and nothing is
        // written to users.
        assertTrue(ShadowToast.showedToast("Fehler in XML: \nLizenz oder Passwort ungültig"));
        assertEquals(0, count(app, "users"));
    }

    @Test
    public void switchingClientReloadsTheUsersOfThatClient() {
        MainActivity app = downloadedApp();
        Spinner clients = (Spinner) app.findViewById(R.id.spinner_client);
        // Position 0 is client 1; idle lets the selection listener reload the four users of that
        // client.
        clients.setSelection(0);
        idle();
        assertEquals("1", tools.getSettings("clientnr", app));
        assertEquals(4, ((Spinner) app.findViewById(R.id.login_name)).getCount());
    }

    @Test
    public void loginSetsRightsAndOpensTheMainScreen() {
        // Each row holds a name, a password and the userrights the overview row must get.
        String[][] users = {{"Anna Admin", "anna1", "3"}, {"Bernd Bauleiter", "bernd2", "2"}, {"Carla Monteur", "carla3", "1"}};
        for (String[] user : users) {
            // Each pass downloads again and logs in on a fresh activity.
            MainActivity app = loggedIn(user[0], user[1]);
            assertTrue(user[0], app.getFragmentManager().findFragmentById(R.id.main_frame) instanceof MainActivityFragment);
            assertEquals(user[0], user[2], value(app, "Select userrights from overview where client='1'"));
        }

        // Client numbers are text: "02" keeps its linked employees and so rights 2.
        MainActivity app = downloadedApp();
        // Renames client 2 to "02" in every table that links users and employees to it.
        for (String table : new String[]{"clientsdb", "users", "users_employers_link"}) {
            execute(app, "update " + table + " set client='02' where client='2'");
        }
        // A fresh start reloads the spinner; position 0 now holds "02", as the next assertion
        // checks.
        app = startApp();
        chooseClientOne(app);
        assertEquals("02", tools.getSettings("clientnr", app));
        login(app, "Frieda Zwei", "frieda6");
        assertEquals("2", value(app, "Select userrights from overview where client='02'"));
    }

    @Test
    public void loginRefusesWrongPasswordAndUsersWithoutRights() {
        MainActivity app = downloadedAppOfClientOne();
        // A wrong password and a user without rights are both refused with their own toast, and
        // the login screen stays.
        login(app, "Anna Admin", "falsch");
        assertEquals("Login fehlgeschlagen", ShadowToast.getTextOfLatestToast());
        login(app, "Dieter Gast", "dieter4");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Der Benutzer hat keine Berechtigung"));
        assertTrue(app.getFragmentManager().findFragmentById(R.id.main_frame) instanceof MainActivityLoginFragment);
    }

    @Test
    public void rememberedPasswordIsFilledInNextTime() {
        MainActivity app = downloadedAppOfClientOne();
        ((CheckBox) app.findViewById(R.id.login_password_save)).setChecked(true);
        login(app, "Anna Admin", "anna1");
        // Changing client returns to login, where the stored password and the ticked box reappear.
        menu(app, R.id.action_change_client);
        assertTrue(app.getFragmentManager().findFragmentById(R.id.main_frame) instanceof MainActivityLoginFragment);
        assertEquals("anna1", text(app, R.id.login_password));
        assertTrue(((CheckBox) app.findViewById(R.id.login_password_save)).isChecked());
    }

    @Test
    public void loginWithoutUsersAsksForTheDownloadFirst() {
        MainActivity app = startApp();
        // Without a download there is no user to log in, so a toast asks for the download first.
        click(app, R.id.btn_Login);
        assertEquals("Bitte aktualisieren Sie zuerst die Nutzerdaten", ShadowToast.getTextOfLatestToast());
        assertFalse(app.getFragmentManager().findFragmentById(R.id.main_frame) instanceof MainActivityFragment);
    }
}
