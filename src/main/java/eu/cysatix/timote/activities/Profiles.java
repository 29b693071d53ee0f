/*
 * An activity form that creates a connection profile, edits one passed in the "actProfile" intent
 * extra, or deletes it from the menu. onCreate binds the views, fills in default ports based on
 * the interface type and, for an existing profile, its stored values. The spinner, SSL and login
 * listeners then keep the ports and the visible rows in step. The gui field is the value shared by
 * the spinner, showNeutrinoExtension and the saved profile. Saving checks the inputs, normalises
 * dotted IPv4 text with fixIP, writes through the shared profile handler, stores the active
 * profile key under "actProfileKey" in the default shared preferences, and refreshes the profile
 * and misc fragments when they exist.
 */
package eu.cysatix.timote.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.ToggleButton;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import eu.cysatix.timote.R;
import eu.cysatix.timote.adapter.TVAdapter;
import eu.cysatix.timote.data.TProfile;
import eu.cysatix.timote.fragments.Misc;
import eu.cysatix.timote.fragments.TiProfiles;
import eu.cysatix.timote.tiMote;

import java.util.Arrays;
import java.util.List;

/**
 * Erstellt, bearbeitet und löscht ein Profil.
 */
public class Profiles extends BaseActivity
{
    public static SQLiteDatabase db_Profiles;

    /**
     * Profile being edited; it is set only when the intent carries "actProfile", so every read of
     * it sits behind a !newP check.
     */
    private TProfile myP;
    /**
     * Interface type stored in the profile, derived from the spinner position: position 0 gives 0
     * and position p > 0 gives p + 1, so position 2 gives 3 and the value 1 never comes from the
     * spinner.
     */
    int gui = 0;
    private Intent intent;
    /**
     * True until the first spinner callback has run, so that callback keeps an existing profile's
     * stored stream port instead of replacing it with a type default.
     */
    boolean create = true;
    /**
     * True when no profile was passed in; it selects adding over updating on save and makes delete
     * only close the form.
     */
    private boolean newP = false;
    /**
     * Read from the preferences with true as the fallback; it is cleared once a profile has been
     * saved.
     */
    private boolean firstStart = true;
    private SharedPreferences settings;

    private EditText host_Name;
    private EditText prof_Name;
    private EditText User;
    private EditText Password;
    private EditText Port;
    private EditText StreamPort;
    private TableRow tr;
    private TableRow tr2;
    private ToggleButton SSL;
    private ToggleButton Login;

    private EditText FTPUser;
    private EditText FTPPassword;
    private EditText FTPPort;
    private ToggleButton bLegacy;
    private ToggleButton bFTPLinks;

    private TableRow legacyRow;
    private TableRow ftpLinkRow;
    private TableRow ftpUserRow;
    private TableRow ftpPassRow;
    private TableRow ftpPortRow;

    private View divider1;
    private View divider2;
    private View divider3;
    private View divider4;
    private View divider5;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_profiles);

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        ab.setTitle(getString(R.string.txt_createProfile));

        intent = getIntent();
        // An existing profile comes from the intent extras; without the extra, the form starts
        // empty as a new profile.
        if (intent.hasExtra("actProfile"))
            myP = (TProfile) intent.getExtras().get("actProfile");
        else
            this.newP = true;

        this.settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // When no preferences are available, firstStart keeps its initial value of true.
        if (this.settings != null)
            firstStart = settings.getBoolean("firstStart", true);

        this.divider1 = findViewById(R.id.lay_profiles_div1);
        this.divider2 = findViewById(R.id.lay_profiles_div2);
        this.divider3 = findViewById(R.id.lay_profiles_div3);
        this.divider4 = findViewById(R.id.lay_profiles_div4);
        this.divider5 = findViewById(R.id.lay_profiles_div5);
        this.prof_Name = (EditText) findViewById(R.id.tr_Str_ProfilName);
        this.host_Name = (EditText) findViewById(R.id.tr_Str_IPHostname);
        this.Port = (EditText) findViewById(R.id.tr_Str_Port);
        this.StreamPort = (EditText) findViewById(R.id.tr_Str_Str_Port);
        this.User = (EditText) findViewById(R.id.tr_Str_User);
        this.Password = (EditText) findViewById(R.id.tr_Str_Password);
        this.SSL = (ToggleButton) findViewById(R.id.tr_tB_SSL);
        tr = (TableRow) findViewById(R.id.lay_profiles_credentials);
        tr2 = (TableRow) findViewById(R.id.lay_profiles_credentials2);

        this.FTPUser = (EditText) findViewById(R.id.tr_Str_ftp_user);
        this.FTPPassword = (EditText) findViewById(R.id.tr_Str_ftp_password);
        this.FTPPort = (EditText) findViewById(R.id.tr_Str_ftp_Port);
        this.FTPPort = (EditText) findViewById(R.id.tr_Str_ftp_Port);
        this.legacyRow = (TableRow) findViewById(R.id.lay_profiles_nlegacy_mode);
        this.ftpLinkRow = (TableRow) findViewById(R.id.lay_profiles_nftplinks);
        this.ftpUserRow = (TableRow) findViewById(R.id.lay_profiles_ftpcredentials);
        this.ftpPassRow = (TableRow) findViewById(R.id.lay_profiles_ftpcredentials2);
        this.ftpPortRow = (TableRow) findViewById(R.id.lay_profiles_nftpport);

        this.bFTPLinks = (ToggleButton) findViewById(R.id.tr_Str_tB_ftplinks);
        this.bLegacy = (ToggleButton) findViewById(R.id.tr_Str_tB_nlegacy);

        // The spinner entries come from the ary_gui array resource; their positions map to gui
        // values through the rule at the gui field.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.ary_gui,
                R.layout.sherlock_spinner_item);
        adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        final IcsSpinner spin = (IcsSpinner) findViewById(R.id.lay_profiles_spinner_gui);
        spin.setAdapter(adapter);
        spin.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener()
        {

            public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id)
            {
                // Spinnerpositionen überspringen den GUI-Wert 1
                gui = position > 0 ? position + 1 : position;
                // The visibility of the extra rows is recalculated before the port defaults,
                // because it depends only on the newly chosen type.
                showNeutrinoExtension(gui);

                // The three handled types differ only in their default stream port string and in
                // SSL availability, which only type 2 enables; other values leave the port and SSL
                // unchanged.
                switch (gui)
                {
                case 0:
                    if (StreamPort != null && SSL != null)

                    {
                        // On the first callback for an existing profile, the stored stream port is
                        // kept; any later change of type loads the default for the new type.
                        if (create && !newP)
                            StreamPort.setText("" + myP.iStreamport);
                        else
                            StreamPort.setText(getString(R.string.txt_defaultsp));
                        SSL.setEnabled(false);
                    }
                    break;
                case 2:
                    if (StreamPort != null && SSL != null)
                    {
                        if (create && !newP)
                            StreamPort.setText("" + myP.iStreamport);
                        else
                            StreamPort.setText(getString(R.string.txt_defaultspe2));
                        SSL.setEnabled(true);
                    }
                    break;
                case 3:
                    if (StreamPort != null && SSL != null)
                    {
                        if (create && !newP)
                            StreamPort.setText("" + myP.iStreamport);
                        else
                            StreamPort.setText(getString(R.string.txt_defaultspneu));
                        SSL.setEnabled(false);
                    }
                    break;
                default:
                    break;
                }
                // From here on, every selection counts as a user change and overwrites the stream
                // port with a default.
                create = false;
            }

            public void onNothingSelected(IcsAdapterView<?> parent)
            {
            }
        });
        this.Login = (ToggleButton) findViewById(R.id.tr_tB_Login);

        // The credential fields stay disabled until the login toggle is checked.
        User.setEnabled(false);
        Password.setEnabled(false);

        // Initial defaults follow the gui value of the currently active profile in the handler,
        // not this form's spinner; for an existing profile, the block at the !newP check
        // overwrites them.
        if (tiMote.getProfileHandlerInstance().getActProfile().gui == 0)
        {
            StreamPort.setText(getString(R.string.txt_defaultsp));
            SSL.setEnabled(false);
        }
        else if (tiMote.getProfileHandlerInstance().getActProfile().gui == 2)
        {
            StreamPort.setText(getString(R.string.txt_defaultspe2));
            SSL.setEnabled(true);
        }
        else if (tiMote.getProfileHandlerInstance().getActProfile().gui == 3)
        {
            StreamPort.setText(getString(R.string.txt_defaultspneu));
            SSL.setEnabled(false);
        }
        // The port always starts at the non-SSL default; the SSL listener swaps it later.
        Port.setText(getString(R.string.txt_defaultport));

        // Toggling SSL replaces whatever port was typed with the SSL or plain default port string.
        SSL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                    Port.setText(getString(R.string.txt_defaultportssl));
                else
                    Port.setText(getString(R.string.txt_defaultport));
            }
        });

        // Login shows or hides both credential rows and enables or disables the user and password
        // fields to match.
        Login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    tr.setVisibility(View.VISIBLE);
                    tr2.setVisibility(View.VISIBLE);
                    User.setEnabled(true);
                    Password.setEnabled(true);
                }
                else
                {
                    tr.setVisibility(View.GONE);
                    tr2.setVisibility(View.GONE);
                    User.setEnabled(false);
                    Password.setEnabled(false);
                }
            }
        });

        // This toggle's row is visible only when gui is 3, so the listener passes 3 to re-evaluate
        // the FTP credential rows against the new checked state.
        this.bFTPLinks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                showNeutrinoExtension(3);

            }
        });

        // Loading an existing profile happens after the listeners are attached, so each setChecked
        // below also runs its listener.
        if (!newP)
        {
            prof_Name.setText(myP.sProfilName);
            host_Name.setText(myP.sHostname);

            // Inverse of the spinner mapping: gui 3 selects position 2, while 0 stays 0. The
            // selection callback then sees create still true and keeps the stored stream port.
            spin.setSelection(myP.gui > 0 ? myP.gui - 1 : myP.gui);
            // Checking SSL fires its listener, which sets the SSL default port; the next step must
            // come after it to restore the stored port.
            if (myP.bSSL)
                SSL.setChecked(true);

            Port.setText(myP.iPort + "");
            if (myP.bLogin)
            {
                tr.setVisibility(View.VISIBLE);
                tr2.setVisibility(View.VISIBLE);
                User.setEnabled(true);
                Password.setEnabled(true);
                User.setText(myP.sUser);
                Password.setText(myP.sPassword);
                Login.setChecked(true);
            }

            this.bLegacy.setChecked(myP.bLegacyMode);
            this.bFTPLinks.setChecked(myP.bFTPLinks);
            this.FTPPort.setText(myP.iFTPPort + "");
            this.FTPUser.setText(myP.sFTPUser);
            this.FTPPassword.setText(myP.sFTPPassword);
            // The stream port is set last, after every listener that could change it.
            this.StreamPort.setText(myP.iStreamport + "");
        }
        // gui is still 0 here unless the spinner callback has already run; the callback calls
        // showNeutrinoExtension again with the selected type.
        showNeutrinoExtension(gui);

    }

    /**
     * For gui 3, the legacy and FTP-link rows and dividers 1 and 2 are shown, and the FTP user,
     * password and port rows with dividers 3 to 5 are shown only when the FTP links toggle is
     * checked. Any other value hides all ten views.
     */
    private void showNeutrinoExtension(int gui)
    {
        if (gui == 3)
        {
            if (this.bFTPLinks.isChecked())
            {
                this.ftpUserRow.setVisibility(View.VISIBLE);
                this.ftpPassRow.setVisibility(View.VISIBLE);
                this.ftpPortRow.setVisibility(View.VISIBLE);
                this.divider3.setVisibility(View.VISIBLE);
                this.divider4.setVisibility(View.VISIBLE);
                this.divider5.setVisibility(View.VISIBLE);
            }
            else
            {
                this.ftpUserRow.setVisibility(View.GONE);
                this.ftpPassRow.setVisibility(View.GONE);
                this.ftpPortRow.setVisibility(View.GONE);
                this.divider3.setVisibility(View.GONE);
                this.divider4.setVisibility(View.GONE);
                this.divider5.setVisibility(View.GONE);
            }
            this.ftpLinkRow.setVisibility(View.VISIBLE);
            this.legacyRow.setVisibility(View.VISIBLE);
            this.divider1.setVisibility(View.VISIBLE);
            this.divider2.setVisibility(View.VISIBLE);

        }
        else
        {
            this.ftpUserRow.setVisibility(View.GONE);
            this.ftpPassRow.setVisibility(View.GONE);
            this.ftpPortRow.setVisibility(View.GONE);
            this.ftpLinkRow.setVisibility(View.GONE);
            this.legacyRow.setVisibility(View.GONE);
            this.divider1.setVisibility(View.GONE);
            this.divider2.setVisibility(View.GONE);
            this.divider3.setVisibility(View.GONE);
            this.divider4.setVisibility(View.GONE);
            this.divider5.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the save and delete actions handled in onOptionsItemSelected.
        getSupportMenuInflater().inflate(R.menu.profilemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
        case R.id.profile_save:
            // Minimum input: a non-empty name, a host of at least 6 characters after trimming, a
            // port text of at least 2 characters, and ports that are numbers (the FTP port may be
            // empty). Otherwise only a toast is shown and the activity stays open.
            if (prof_Name.getText().toString().length() >= 1
                    && host_Name.getText().toString().trim().length() >= 6
                    && Port.getText().toString().length() >= 2
                    && Port.getText().toString().matches("\\d{1,5}")
                    && StreamPort.getText().toString().matches("\\d{1,5}")
                    && FTPPort.getText().toString().matches("\\d{0,5}"))

            {
                // New profile: after addProfile, the last entry of the handler's list is taken as
                // the one just added, and its key becomes active both in the handler and under
                // "actProfileKey". The stream and main ports parse without error because the check
                // above allows only one to five digits. An empty FTP port falls back to 21, so ""
                // saves 21 and "2121" saves 2121.
                if (newP)
                {
                    tiMote.getProfileHandlerInstance().addProfile(
                            "",
                            ("" + prof_Name.getText().toString().trim()),
                            ("" + fixIP(host_Name.getText().toString().trim())),
                            Password.getText().toString().trim(),
                            User.getText().toString().trim(),
                            Integer.parseInt("" + Port.getText()),
                            Integer.parseInt("" + StreamPort.getText()),
                            SSL.isChecked(),
                            Login.isChecked(),
                            gui,
                            this.bLegacy.isChecked(),
                            this.bFTPLinks.isChecked(),
                            Integer.parseInt(""
                                    + (this.FTPPort.getText().toString().isEmpty() ? "21" : this.FTPPort.getText())),
                            this.FTPUser.getText().toString().trim(),
                            this.FTPPassword.getText().toString().trim());
                    SharedPreferences.Editor edit = settings.edit();
                    edit.putInt(
                            "actProfileKey",
                            tiMote.getProfileHandlerInstance().getProfiles()
                                    .get(tiMote.getProfileHandlerInstance().getCount() - 1).key);
                    tiMote.getProfileHandlerInstance().setActProfileKey(
                            tiMote.getProfileHandlerInstance().getProfiles()
                                    .get(tiMote.getProfileHandlerInstance().getCount() - 1).key);
                    edit.commit();
                    // The first saved profile ends the first-start state, so later saves of
                    // existing profiles update them instead of adding.
                    if (firstStart)
                    {
                        edit.putBoolean("firstStart", false);
                        edit.commit();
                    }
                    // The profile list fragment is looked up by the pager tag for index 2; it is
                    // refreshed only when it has been created.
                    TiProfiles tf = (TiProfiles) tiMote.fm.findFragmentByTag(TVAdapter.makeFragmentName(R.id.main_pager, 2));
                    if (tf != null)
                        tf.update();
                }
                else
                {
                    // Existing profile: while firstStart is still set, the form contents are added
                    // as a new profile that becomes active; otherwise the profile is updated in
                    // place under its own key, which also becomes active. Both paths share the
                    // editor committed below.
                    SharedPreferences.Editor edit = settings.edit();
                    if (firstStart)
                    {

                        tiMote.getProfileHandlerInstance().addProfile(
                                "",
                                ("" + prof_Name.getText().toString().trim()),
                                ("" + fixIP(host_Name.getText().toString().trim())),
                                Password.getText().toString().trim(),
                                User.getText().toString().trim(),
                                Integer.parseInt("" + Port.getText()),
                                Integer.parseInt("" + StreamPort.getText()),
                                SSL.isChecked(),
                                Login.isChecked(),
                                gui,
                                this.bLegacy.isChecked(),
                                this.bFTPLinks.isChecked(),
                                Integer.parseInt(""
                                        + (this.FTPPort.getText().toString().isEmpty() ? "21" : this.FTPPort.getText())),
                                this.FTPUser.getText().toString().trim(),
                                this.FTPPassword.getText().toString().trim());
                        tiMote.getProfileHandlerInstance().setActProfileKey(
                                tiMote.getProfileHandlerInstance().getProfiles()
                                        .get(tiMote.getProfileHandlerInstance().getCount() - 1).key);
                        edit.putInt(
                                "actProfileKey",
                                tiMote.getProfileHandlerInstance().getProfiles()
                                        .get(tiMote.getProfileHandlerInstance().getCount() - 1).key);
                        edit.putBoolean("firstStart", false);
                    }
                    else
                    {

                        tiMote.getProfileHandlerInstance().updateProfile(
                                myP.key,
                                "",
                                ("" + prof_Name.getText().toString().trim()),
                                ("" + fixIP(host_Name.getText().toString().trim())),
                                Password.getText().toString().trim(),
                                User.getText().toString().trim(),
                                Integer.parseInt("" + Port.getText()),
                                Integer.parseInt("" + StreamPort.getText()),
                                SSL.isChecked(),
                                Login.isChecked(),
                                gui,
                                this.bLegacy.isChecked(),
                                this.bFTPLinks.isChecked(),
                                Integer.parseInt(""
                                        + (this.FTPPort.getText().toString().isEmpty() ? "21" : this.FTPPort.getText())),
                                this.FTPUser.getText().toString().trim(),
                                this.FTPPassword.getText().toString().trim());
                        tiMote.getProfileHandlerInstance().setActProfileKey(myP.key);
                        edit.putInt("actProfileKey", myP.key);

                    }
                    // One commit covers the key and, where set, the cleared firstStart flag.
                    edit.commit();
                    TiProfiles tf = (TiProfiles) tiMote.fm.findFragmentByTag(TVAdapter.makeFragmentName(R.id.main_pager, 2));
                    if (tf != null)
                        tf.update();
                    // Only this branch refreshes the misc fragment at pager index 1 as well as the
                    // profile list.
                    Misc misc = (Misc) tiMote.fm.findFragmentByTag(TVAdapter.makeFragmentName(R.id.main_pager, 1));
                    if (misc != null)
                        misc.setListAdapter();
                }
                // The form closes only after a valid save; an invalid one keeps it open behind the
                // toast.
                this.finish();
            }
            else
                showToast(getString(R.string.txt_missing_fields));
            break;

        case R.id.profile_delete:
            // Deleting applies only to an existing profile; for a new one, the form simply closes.
            if (!newP)
            {
                int deletedKey = myP.key;
                tiMote.getProfileHandlerInstance().deleteProfiles(myP.key);
                // If the handler still reports the deleted key as active, the last profile in its
                // list becomes active instead.
                if (deletedKey == tiMote.getProfileHandlerInstance().getActProfile().key)
                {
                    tiMote.getProfileHandlerInstance().setActProfileKey(
                            tiMote.getProfileHandlerInstance().getProfiles()
                                    .get(tiMote.getProfileHandlerInstance().getProfiles().size() - 1).key);
                }
                SharedPreferences.Editor edit = settings.edit();
                // The active key is written to the preferences whether or not it changed, so they
                // match the handler after a delete.
                edit.putInt("actProfileKey", tiMote.getProfileHandlerInstance().getActProfile().key);
                edit.commit();
                TiProfiles tf = (TiProfiles) tiMote.fm.findFragmentByTag(TVAdapter.makeFragmentName(R.id.main_pager, 2));
                Misc misc = (Misc) tiMote.fm.findFragmentByTag(TVAdapter.makeFragmentName(R.id.main_pager, 1));
                if (misc != null)
                    misc.setListAdapter();
                if (tf != null)
                    tf.update();
                showToast(getString(R.string.txt_profile_deleted));
            }
            this.finish();
            break;
        default:
            break;
        }

        // Every item, including save and delete, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    public String fixIP(String url)
    {
        String fixed = "";
        // String.split drops trailing empty strings, so "10.0.0.1." also yields four parts and
        // comes back without its final dot.
        List<String> parts = Arrays.asList(url.split("\\."));
        if (parts.size() == 4)
        {
            for (String part : parts)
            {
                if (part.length() == 3)
                {
                    // A three-character part loses one or two leading zeros but always keeps its
                    // last character, so "007" becomes "7" and "070" becomes "70".
                    if (part.charAt(0) == '0')
                        if (part.charAt(1) == '0')
                            fixed += part.substring(2);
                        else
                            fixed += part.substring(1);
                    else
                        fixed += part;
                }
                else if (part.length() == 2)
                {
                    if (part.charAt(0) == '0')
                        fixed += part.substring(1);
                    else
                        fixed += part;
                }

                else
                    fixed += part;

                // Every part gets a trailing dot, and the last one is cut off after the loop.
                fixed += ".";

            }
            url = fixed.substring(0, fixed.length() - 1);
        }
        return url;
    }
}
