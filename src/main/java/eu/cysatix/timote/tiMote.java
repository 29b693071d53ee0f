/*
 * Application class holding process-wide static state: the context, the ProfileHandler that
 * supplies the active connection profile, a lazily created ImageDownloader, connection flags and a
 * registry of AsyncTasks by tag. onCreate stores the context and builds the ProfileHandler before
 * any activity uses it. It turns on ACRA crash reporting only if the
 * "timote_preferences_submitcrashlog" preference is enabled.
 */
package eu.cysatix.timote;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;

import eu.cysatix.timote.helper.ImageDownloader;
import eu.cysatix.timote.helper.ProfileHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(formUri = "http://crashreports.example/acra-app/_design/acra-storage/_update/report",
				formUriBasicAuthLogin = "ACRA_LOGIN_PLACEHOLDER",
				formUriBasicAuthPassword = "ACRA_PASSWORD_PLACEHOLDER",
				mode = ReportingInteractionMode.SILENT,
				reportType = org.acra.sender.HttpSender.Type.JSON,
				httpMethod = org.acra.sender.HttpSender.Method.PUT
)

public class tiMote extends Application {
	
	private static Context ctx;
	public static String channel;
	public static FragmentManager fm;
	
	private static ProfileHandler myPH;
	private static ImageDownloader idl;
	
	public static boolean conState = false;
	public static boolean neutrinoInRadioMode = false;
	public static boolean usePicons;
	
	public static Boolean debug = false;
	
	public static int threadCount = 0;
	
	/**
	 * Holds weak references, so a registered task can be garbage-collected once nothing else holds
	 * it; the map is created on the first addTask.
	 */
	public static Map<String, WeakReference<AsyncTask>> tasks;

	public static void init(Context ctx) {
        myPH = new ProfileHandler(ctx);
    }
	
	public static ProfileHandler getProfileHandlerInstance() {
		if(myPH == null) {
			// Rebuilds the handler from the stored context when it is null.
			init(ctx);
		}
		
		return myPH;
	}
	
	public static void addTask(String tag, AsyncTask at) {
		if(tasks == null)
			tasks = new HashMap<String, WeakReference<AsyncTask>>();
		tasks.put(tag, new WeakReference<AsyncTask>(at));
	}
	
	public static AsyncTask getTask(String tag) {
		AsyncTask task = null;
		
		// A tag whose task has been collected is removed, and null is returned, the same as for an
		// unknown tag.
		if((tasks != null) && (tasks.containsKey(tag))) {
			
			task = tasks.get(tag).get();
			
			if(task == null)
				tasks.remove(tag);
		}
		
		return task;
	}
	
	public static void detachTask(String tag) {
		tasks.remove(tag);
	}
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static ImageDownloader getIDLInstance() {
		if(idl != null) {
			return idl;
		} else {
			idl = new ImageDownloader();
			return idl;
		}
	}
	
	@Override
	public void onCreate() 
	{
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    if(prefs.getBoolean("timote_preferences_submitcrashlog", false))
	    	ACRA.init(this);
	    
	    // ctx is stored before init so getProfileHandlerInstance can later rebuild the handler
	    // from it.
	    ctx = this;
	    init(ctx);
	    
	    super.onCreate();
	} 
	
}
