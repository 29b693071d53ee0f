package eu.cysatix.timote.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.preference.PreferenceManager;

import eu.cysatix.timote.data.TProfile;

import java.util.ArrayList;

/**
 * Keeps the receiver profiles in an SQLite database and knows the active one. While no profile is
 * stored, the list holds one default profile (key 0) that is not itself stored; saving it in the
 * editor adds it. The active key is restored from the preferences under "actProfileKey", where the
 * screens save it.
 */
public class ProfileHandler extends SQLiteOpenHelper {

	private static final String DB_NAME = "profiles.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "profiles";

	private static final String KEY = "_id";
	private static final String NAME = "name";
	private static final String HOST = "host";
	private static final String PORT = "port";
	private static final String STREAMPORT = "streamport";
	private static final String SSL = "ssl";
	private static final String LOGIN = "login";
	private static final String USER = "user";
	private static final String PASSWORD = "password";
	private static final String GUI = "gui";
	private static final String LEGACY = "legacy";
	private static final String FTPLINKS = "ftplinks";
	private static final String FTPPORT = "ftpport";
	private static final String FTPUSER = "ftpuser";
	private static final String FTPPASSWORD = "ftppassword";

	/** A Titan box on a host name that resolves nowhere, until the user saves a real one. */
	private final TProfile defaultProfile = new TProfile(0, "Default", "receiver.invalid", 80, 22222, false, "", "",
			false, 0, false, false, "", "", 21);

	private ArrayList<TProfile> profiles;
	/**
	 * Set by setActProfileKey only, so after deleting the active profile it still answers for it
	 * until a new key is set.
	 */
	private TProfile actProfile;

	public ProfileHandler(Context ctx) {
		super(ctx, DB_NAME, null, DB_VERSION);
		loadProfiles();
		setActProfileKey(PreferenceManager.getDefaultSharedPreferences(ctx).getInt("actProfileKey", 0));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (" + KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ NAME + " TEXT, " + HOST + " TEXT, " + PORT + " INTEGER, " + STREAMPORT + " INTEGER, "
				+ SSL + " INTEGER, " + LOGIN + " INTEGER, " + USER + " TEXT, " + PASSWORD + " TEXT, "
				+ GUI + " INTEGER, " + LEGACY + " INTEGER, " + FTPLINKS + " INTEGER, " + FTPPORT + " INTEGER, "
				+ FTPUSER + " TEXT, " + FTPPASSWORD + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}

	/**
	 * Reads all stored profiles in the order they were added, or the default profile when none is
	 * stored. A new list is built each time, so lists handed out earlier stay as they were.
	 */
	private synchronized void loadProfiles() {
		ArrayList<TProfile> list = new ArrayList<TProfile>();
		Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, KEY + " ASC");
		try {
			while (c.moveToNext()) {
				list.add(new TProfile(c.getInt(c.getColumnIndex(KEY)), c.getString(c.getColumnIndex(NAME)),
						c.getString(c.getColumnIndex(HOST)), c.getInt(c.getColumnIndex(PORT)),
						c.getInt(c.getColumnIndex(STREAMPORT)), c.getInt(c.getColumnIndex(LOGIN)) == 1,
						c.getString(c.getColumnIndex(USER)), c.getString(c.getColumnIndex(PASSWORD)),
						c.getInt(c.getColumnIndex(SSL)) == 1, c.getInt(c.getColumnIndex(GUI)),
						c.getInt(c.getColumnIndex(LEGACY)) == 1, c.getInt(c.getColumnIndex(FTPLINKS)) == 1,
						c.getString(c.getColumnIndex(FTPUSER)), c.getString(c.getColumnIndex(FTPPASSWORD)),
						c.getInt(c.getColumnIndex(FTPPORT))));
			}
		} finally {
			c.close();
		}
		if (list.isEmpty())
			list.add(defaultProfile);
		profiles = list;
	}

	private ContentValues values(String name, String host, String password, String user, int port,
			int streamport, boolean ssl, boolean login, int gui, boolean legacy, boolean ftpLinks,
			int ftpPort, String ftpUser, String ftpPassword) {
		ContentValues cv = new ContentValues();
		cv.put(NAME, name);
		cv.put(HOST, host);
		cv.put(PASSWORD, password);
		cv.put(USER, user);
		cv.put(PORT, port);
		cv.put(STREAMPORT, streamport);
		cv.put(SSL, ssl ? 1 : 0);
		cv.put(LOGIN, login ? 1 : 0);
		cv.put(GUI, gui);
		cv.put(LEGACY, legacy ? 1 : 0);
		cv.put(FTPLINKS, ftpLinks ? 1 : 0);
		cv.put(FTPPORT, ftpPort);
		cv.put(FTPUSER, ftpUser);
		cv.put(FTPPASSWORD, ftpPassword);
		return cv;
	}

	/**
	 * Stores a new profile; it comes last in getProfiles. The first argument is not used, the
	 * database gives the key.
	 */
	public synchronized void addProfile(String id, String name, String host, String password, String user,
			int port, int streamport, boolean ssl, boolean login, int gui, boolean legacy, boolean ftpLinks,
			int ftpPort, String ftpUser, String ftpPassword) {
		getWritableDatabase().insert(TABLE, null, values(name, host, password, user, port, streamport, ssl,
				login, gui, legacy, ftpLinks, ftpPort, ftpUser, ftpPassword));
		loadProfiles();
	}

	/**
	 * Overwrites the stored profile under key. The second argument is not used.
	 */
	public synchronized void updateProfile(int key, String id, String name, String host, String password,
			String user, int port, int streamport, boolean ssl, boolean login, int gui, boolean legacy,
			boolean ftpLinks, int ftpPort, String ftpUser, String ftpPassword) {
		getWritableDatabase().update(TABLE, values(name, host, password, user, port, streamport, ssl, login,
				gui, legacy, ftpLinks, ftpPort, ftpUser, ftpPassword), KEY + " = ?",
				new String[] { String.valueOf(key) });
		loadProfiles();
	}

	public void updateProfile(TProfile p) {
		updateProfile(p.key, "", p.sProfilName, p.sHostname, p.sPassword, p.sUser, p.iPort, p.iStreamport,
				p.bSSL, p.bLogin, p.gui, p.bLegacyMode, p.bFTPLinks, p.iFTPPort, p.sFTPUser, p.sFTPPassword);
	}

	public synchronized void deleteProfiles(int key) {
		getWritableDatabase().delete(TABLE, KEY + " = ?", new String[] { String.valueOf(key) });
		loadProfiles();
	}

	public synchronized ArrayList<TProfile> getProfiles() {
		return profiles;
	}

	public synchronized int getCount() {
		return profiles.size();
	}

	/**
	 * Makes the profile under key the active one; an unknown key makes the first profile active.
	 */
	public synchronized void setActProfileKey(int key) {
		actProfile = profiles.get(0);
		for (TProfile p : profiles) {
			if (p.key == key)
				actProfile = p;
		}
	}

	public synchronized TProfile getActProfile() {
		return actProfile;
	}

	/**
	 * The Titan profiles other than the active one: the boxes a stream can be handed on to.
	 */
	public synchronized ArrayList<TProfile> getFreeTitanSTBs() {
		ArrayList<TProfile> stbs = new ArrayList<TProfile>();
		for (TProfile p : profiles) {
			if ((p.gui == 0 || p.gui == 1) && p.key != actProfile.key)
				stbs.add(p);
		}
		return stbs;
	}

	/** "user:password@" when the profile logs in, else "". */
	private static String credentials(boolean login, String user, String password) {
		if (!login || user == null || user.isEmpty())
			return "";
		return Uri.encode(user) + (password == null || password.isEmpty() ? "" : ":" + Uri.encode(password)) + "@";
	}

	/**
	 * The active profile's web interface, e.g. "https://root:pw@box:443", without a trailing slash.
	 */
	public String getProfileBaseUrl() {
		TProfile p = getActProfile();
		return (p.bSSL ? "https://" : "http://") + credentials(p.bLogin, p.sUser, p.sPassword) + p.sHostname
				+ ":" + p.iPort;
	}

	/**
	 * The active profile's stream server, e.g. "http://root:pw@box:8001". Streams are served
	 * over plain HTTP on the stream port, with the web interface's login.
	 */
	public String getProfileBaseStreamUrl() {
		TProfile p = getActProfile();
		return "http://" + credentials(p.bLogin, p.sUser, p.sPassword) + p.sHostname + ":" + p.iStreamport;
	}

	/**
	 * The active profile's FTP server, e.g. "ftp://user:pw@box:21", with the FTP login when one is
	 * set.
	 */
	public String getProfileBaseFTPUrl() {
		TProfile p = getActProfile();
		return "ftp://" + credentials(true, p.sFTPUser, p.sFTPPassword) + p.sHostname + ":" + p.iFTPPort;
	}
}
