/*
 * Sets up the application process in onCreate. It compares the stored version code with the
 * installed one and, when the installed code is higher, wipes cached resources, the shared
 * database, and the pub, map and GCM preferences. It then opens the shared database and fills a
 * list of singleton initializers in a fixed order; these only run later, when runInitializers
 * walks that list in insertion order. GCM registration is tried near the end of onCreate, and the
 * new version code is saved only after everything else, followed by the version-updated callback.
 */
package com.allevan.android.goevent.root;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.external.sdk.ExternalModule;
import com.google.android.gcm.GCMRegistrar;
import com.allevan.android.goevent.goframework.manager.ContentManager;
import com.allevan.android.goevent.goframework.manager.AdManager;
import com.allevan.android.goevent.goframework.manager.SettingsManager;
import com.allevan.android.goevent.goframework.manager.ScheduleManager;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.manager.NoteViewFactory;
import com.allevan.android.goevent.goframework.manager.SyncManager;
import com.allevan.android.goevent.goframework.manager.CacheManager;
import com.allevan.android.goevent.goframework.manager.ImageLoader;
import com.allevan.android.goevent.goframework.manager.ProjectManager;
import com.allevan.android.goevent.goframework.manager.ReminderManager;
import com.allevan.android.goevent.goframework.manager.Initializer;
import com.allevan.android.goevent.goframework.manager.MapDataManager;
import com.allevan.android.goevent.goframework.manager.Analytics;
import com.allevan.android.goevent.goframework.manager.FeatureFlags;
import com.allevan.android.goevent.goframework.manager.AppInitializer;
import com.allevan.android.goevent.goframework.manager.FavoriteSyncManager;
import com.allevan.android.goevent.goframework.manager.ColorResolver;
import com.allevan.android.goevent.goframework.manager.CallbackManager;
import com.allevan.android.goevent.goframework.gcm.GCMActions;
import com.allevan.android.goevent.goframework.gcm.GOGCMRegistrationService;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.provider.EventDatabaseHelper;
import com.allevan.android.goevent.goframework.provider.MapDatabaseHelper;
import com.allevan.android.goevent.goframework.provider.ContentDatabaseHelper;
import com.allevan.android.goevent.goframework.provider.GoUserDataHelper;
import com.allevan.android.goevent.goframework.util.AppInfo;
import com.allevan.android.goevent.goframework.util.AudioManagerHolder;
import com.allevan.android.goevent.goframework.util.PreferenceKeys;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import greendroid.app.GDApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * This class is simply used manage the initializers.
 */
public class GoeventApplication extends GDApplication {
	
	// ===========================================================
	// Constants
	// ===========================================================

	static final String TAG = GoeventApplication.class.getSimpleName();

	// ===========================================================
	// Fields
	// ===========================================================

	private ArrayList<Initializer> initializers;
	
	// ===========================================================
	// Constructors
	// ===========================================================
	   
    public GoeventApplication() {
        super();
        
    	// The list is filled in onCreate and stays empty until then, so runInitializers called
    	// before onCreate does nothing.
    	initializers = new ArrayList<Initializer>();
    }
    
    // ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	
	@Override
	public void onCreate() {
		super.onCreate();

		//
		// Detect new version.
		//
		SharedPreferences preferences = getSharedPreferences("goevent", MODE_PRIVATE);

		int versionCode = AppInfo.getVersionCode(this);
		// -1 marks a missing stored version, and it also counts as a new version because -1 is
		// below any real version code. For example, saved 12 and installed 13 give newVersion true
		// and firstLaunch false, while an equal or lower installed code makes both false.
		int savedVersionCode = preferences.getInt(PreferenceKeys.getApplicationVersionKey(), -1);
		boolean newVersion = savedVersionCode < versionCode;
		boolean firstLaunch = savedVersionCode == -1;
		
		// On a first launch both flags are true, so MapDatabaseHelper.prepare runs here and again
		// in the new-version branch below.
		if (firstLaunch) {
			EventDatabaseHelper.prepare(this);
			MapDatabaseHelper.prepare(this);
			ContentDatabaseHelper.prepare(this);
			GoUserDataHelper.deleteUserDatabase(this);
		}
		
		// Clearing the list keeps a repeated onCreate on the same instance from registering each
		// initializer twice.
		initializers.clear();
		
		// ProjectManager is added before the version reset and the database open, so it sits first
		// in the list and runs first in runInitializers.
		initializers.add(ProjectManager.getInstance(this));

		// check if new version
		if (newVersion) {
			// Clear the local resources
			AppUtils.deleteHierarchy(new File(AppUtils.getResourcesPath(this)));
			// The clear runs before the open call that follows both branches, so old-version
			// contents are cleared before this launch opens the database.
			DatabaseHelper.getInstance(this).clear();
			
			// reset the image version
			GOUpdateService.setImageVersion(this);
			// clear the previous pubs
			preferences.edit().remove(PreferenceKeys.getPubsKey()).commit();
			
			// clear the map data
			preferences.edit().remove(PreferenceKeys.getMapVersionKey()).remove(PreferenceKeys.getMapServerKey()).commit();
			// The map database is prepared again right after the map version and server keys are
			// removed.
			MapDatabaseHelper.prepare(this);
			
			//
			// Clear GCM data
			//
			getSharedPreferences(PreferenceKeys.getGcmKey(), MODE_PRIVATE).edit().clear().commit();
		}
		
		// Database hooked up
		DatabaseHelper.getInstance(this).open();
					
		// register the initializers.
		initializers.add(SettingsManager.getInstance(this));
        initializers.add(Analytics.getInstance(this));
        initializers.add(FeatureFlags.getInstance(this));
        initializers.add(ImageLoader.getInstance(this));
        initializers.add(StringResources.getInstance(this));
        initializers.add(CacheManager.getInstance(this));
        initializers.add(SyncManager.getInstance(this));
        initializers.add(AppInitializer.getInstance(this));
        // CallbackManager is the only manager fetched without a context, and the same instance
        // receives the application callback registered just below.
        initializers.add(CallbackManager.getInstance());
        initializers.add(ContentManager.getInstance(this));
        initializers.add(MapDataManager.getInstance(this));
        initializers.add(NoteViewFactory.getInstance(this));
        initializers.add(AdManager.getInstance(this));
        initializers.add(ExternalModule.getInstance(this));
        initializers.add(FavoriteSyncManager.getInstance(this));
        initializers.add(ScheduleManager.getInstance(this));
        initializers.add(ReminderManager.getInstance(this));
        initializers.add(ColorResolver.getInstance(this));            
        
		// does not have to be added to the initializer
		CallbackManager.getInstance().setCallback(this, new ApplicationCallback());
        
        AudioManagerHolder.resetInstance();
		
		// Use GCM if it is enabled
		registerForGcm();
		
		//
		// Finally, handle new version
		//
		if (newVersion) {
			// The version is saved last, so if onCreate stops before this point, the next launch
			// still finds an older stored code and repeats the reset.
			preferences.edit().putInt(PreferenceKeys.getApplicationVersionKey(), versionCode).commit();
			// This runs once per upgrade, because the next onCreate finds the stored code equal to
			// the installed one.
			AppInitializer.getInstance(this).onVersionUpdated();
		}
		
	}
	  

	// ===========================================================
	// Methods
	// ===========================================================

	/** Start all the known and associated initializers */
	public final void runInitializers() {
		// Each initializer is called with this application in the order it was added in onCreate.
		// Nothing here catches failures, so an exception stops the remaining initializers.
		for (Initializer initializer : initializers) {
			initializer.initialize(this);
		}
	}

	/**
	 * Used to register with the GCM.
	 * This fails silently if no project ID was set.
	 */
	public final void registerForGcm() {
		String senderID = "YOUR_GCM_SENDER_ID";
		
		// Registration is skipped entirely when no sender ID is set.
		if (TextUtils.isEmpty(senderID)) {
			return;
		}
		
		SharedPreferences pref = getApplicationContext().getSharedPreferences("goevent", MODE_PRIVATE);
		// Notifications count as allowed when the preference was never written, so only an
		// explicit false stops registration.
		boolean allowNotifications = pref.getBoolean(PreferenceKeys.getNotificationKey(), true);
		if (!allowNotifications) {
			return;
		}
		
        try {
            // Failures from checkDevice and checkManifest are logged and end registration without
            // being rethrown.
            GCMRegistrar.checkDevice(this);
        } catch (Exception e) {
            Log.e(TAG, "Your device does not support GCM.");
            return;
        }            
        
        try {
        	GCMRegistrar.checkManifest(this);
        } catch (Exception e) {
        	Log.e(TAG, "--- Your application is not configured for GCM.");
        	return;
        }

        // Cancel any pending registration service intents
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // A PendingIntent.getService call with the same component, action and request code 0
        // matches an already scheduled retry, so each cancel removes a pending register or
        // unregister retry; extras play no part in the match.
        Intent retryIntent = new Intent(this, GOGCMRegistrationService.class);
    	
        retryIntent.setAction(GCMActions.getRegisterAction(getApplicationContext()));
    	alarmMgr.cancel(PendingIntent.getService(this, 0, retryIntent, 0));
    	retryIntent.setAction(GCMActions.getUnregisterAction(getApplicationContext()));
    	alarmMgr.cancel(PendingIntent.getService(this, 0, retryIntent, 0));

    	// if this is not registered on our server yet, then we register it.
        if (!GOGCMRegistrationService.isRegisteredOnServer(this, ProjectManager.getInstance(this).getProjectId())) {
        	// An empty registration ID means the device has none yet, so a fresh GCM registration
        	// is started. Otherwise the existing ID goes to the registration service as an extra
        	// so it can be registered on the server for this project.
        	String registrationID = GCMRegistrar.getRegistrationId(this);
        	
        	if (TextUtils.isEmpty(registrationID)) {
        		AppUtils.register(this);
        	}
        	else {
        		Intent registrationIntent = new Intent(this, GOGCMRegistrationService.class);
        		registrationIntent.setAction(GCMActions.getRegisterAction(getApplicationContext()));
        		registrationIntent.putExtra("com.allevan.android.goevent.extra.REGISTRATION_ID", registrationID);
                this.startService(registrationIntent);

        	}
        }
	}
	
}
