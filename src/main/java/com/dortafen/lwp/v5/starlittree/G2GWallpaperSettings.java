/*
 * Shows the wallpaper settings screen, writing to the same shared preferences file the wallpaper
 * service reads. Pro builds, int builds and builds whose unlock file reads true get the full
 * layout; all others get the locked layout. The screen listens for preference changes from
 * onCreate until onDestroy, but the handler does nothing.
 */
package com.dortafen.lwp.v5.starlittree;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class G2GWallpaperSettings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	G2GFileHandler g2gFileHandler;
	String fileName;
	boolean proPower = false;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		fileName = getString(R.string.file_optin_proUnlock);
		g2gFileHandler = new G2GFileHandler(getApplicationContext());

		if (getResources().getBoolean(R.bool.program_proBuild)) {
			this.proPower = true;
		} else {
			if (g2gFileHandler.checkFile(fileName)) {
				this.proPower = g2gFileHandler.readFile(fileName)
						.equalsIgnoreCase("true") ? true : false;
			}
		}
		// Must come before addPreferencesFromResource so the loaded preferences bind to the
		// service's file.
		getPreferenceManager().setSharedPreferencesName(
				G2GWallpaperService.SHARED_PREFS_NAME);

		if (!this.proPower && !(getResources().getBoolean(R.bool.program_intBuild)))
			addPreferencesFromResource(R.xml.lwp_locksettings);
		else
			addPreferencesFromResource(R.xml.lwp_settings);

		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

}
