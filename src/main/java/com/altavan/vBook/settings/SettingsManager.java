/*
 * Builds the app's Config and keeps it in step with shared preferences. The constructor runs in
 * this order: seed preferences on first run, register as change listener, then load. Loading
 * copies preferences into a new Config, overlays the history parsed from the private file
 * config.xml, and, when the edition supports URL scripts, attaches scripts from the scripts file
 * or its defaults. Each preference change reapplies every preference to the same Config, then
 * reports the changed key to the ValueListener. setListener must therefore be called before any
 * preference changes. saveConfig writes the Config back to config.xml.
 */
package com.altavan.vBook.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.util.Log;

import com.altavan.common.xml.XmlReader;
import com.altavan.common.xml.XmlWriter;
import com.altavan.vBook.AppFiles;
import com.altavan.vBook.AppState;
import com.altavan.vBook.html.UrlScripts;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SettingsManager implements OnSharedPreferenceChangeListener {

	private Activity activity;
	private Config config;
	private ValueListener listener;

	/**
	 * Defaults are written before loadConfig reads preferences. A first run therefore gets the
	 * seeded values, such as ifly speed 65, rather than the applyPreferences fallback of 50.
	 */
	public SettingsManager(Activity activity) {
		this.activity = activity;
		initDefaults(activity);
		
		SharedPreferences prefs = getPreferences(activity);
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		config = loadConfig();
	}

	/**
	 * For preferences stored as strings, such as font size and ifly role. "18" gives 18, while a
	 * missing key or text like "abc" gives defaultValue.
	 */
	private int readInt(SharedPreferences prefs, String key, int defaultValue) {
		String val = prefs.getString(key, null);
		
		if (val != null) {
			try {
				return Integer.parseInt(val);
			} catch (Exception e) {}
		}

		return defaultValue;
	}

	/**
	 * Static, so other code can open the same private store, named after the package plus
	 * "_preferences", without a manager.
	 */
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(getPreferencesName(context), Context.MODE_PRIVATE);
	}

	/**
	 * A missing or unrecognised theme name makes valueOf throw, which is caught, so the result
	 * falls back to DAY_MODE and is never null.
	 */
	private Theme readTheme(SharedPreferences prefs, String key) {
		String val = prefs.getString(key, Theme.DAY_MODE.name());
		Theme theme = null;
		
		if (val != null) {
			try {
				theme = Theme.valueOf(val);
			} catch (Exception e) {}
		}
		
		if (theme == null) {
			theme = Theme.DAY_MODE;
		}
		
		return theme;
	}
	
	/**
	 * Copies every preference onto config, overwriting its fields; history and scripts are
	 * untouched. It runs on load and on every change, so these fallbacks matter only for absent
	 * keys.
	 */
	private void applyPreferences(Config config, SharedPreferences prefs) {
		config.setFullscreen(prefs.getBoolean("settings_fullscreen", true));
		config.setShowStatus(prefs.getBoolean("settings_showStatus", true));

		config.setFontSize(readInt(prefs, "settings_fontSize", 18));
		config.setTheme(readTheme(prefs, "settings_theme"));
		config.setBackgroundFile(prefs.getString("settings_backgroundFile", null));
		
		config.setDisableScreenLock(prefs.getBoolean("settings_disableScreenLock", false));

		config.setAutoNextFile(prefs.getBoolean("settings_autoNextFile", true));
		config.setOpenLastFile(prefs.getBoolean("settings_openLastFile", true));
		config.setVoiceSync(prefs.getBoolean("settings_voiceSync", true));
		config.setAutoStartAfterPhone(prefs.getBoolean("settings_autoStartAfterPhone", true));
		config.setToggleSpeakOnBackKey(prefs.getBoolean("settings_toggleSpeakOnBackKey", true));
		config.setScrollOnVolumeKey(prefs.getBoolean("settings_scrollOnVolumeKey", true));
		
		config.setPlayBackgroundMusic(prefs.getBoolean("settings_play_background_music", true));
		config.setDefaultBackgroundMusic(prefs.getBoolean("settings_default_background_music", true));
		config.setBackgroundMusicVolume(prefs.getInt("settings_background_music_volume", 30));
		config.setBackgroundMusicFile(prefs.getString("settings_background_music_file", null));
		
		config.setTtsEngine(prefs.getString("settings_tts_engine", "ifly_tts"));
		
		// The cast relies on Config.getTtsConfig creating an IflyTtsConfig for "ifly_tts".
		IflyTtsConfig iflyTtsConfig = (IflyTtsConfig)config.getTtsConfig("ifly_tts");
		iflyTtsConfig.setSpeed(prefs.getInt("settings_tts_ifly_speed", 50));
		
		String role = prefs.getString("settings_ifly_role", null);
		if (role != null) {
			iflyTtsConfig.setRole(Integer.parseInt(role));
		}
		
		config.setWebHomePage(prefs.getString("settings_web_home_page", null));
	}

	/**
	 * Returns an empty UrlScripts when the file does not exist. Read or parse errors are logged,
	 * not thrown.
	 */
	public static UrlScripts loadScripts() {
		UrlScripts scripts = new UrlScripts();
		
		File scriptsFile = AppFiles.getScriptsFile();
		if (scriptsFile.exists()) {
			InputStream input = null;
	
			// The outer finally closes the stream whether or not parsing failed; errors from close
			// are ignored.
			try {
				try {
					input = new BufferedInputStream(new FileInputStream(scriptsFile));
					if (input != null) {
						XmlReader.parse(input, scripts);
					}
				} catch (Exception e) {
					Log.e("PreferenceUtils", "loadScripts", e);
				}
			} finally {
				try {
					if (input != null) {
						input.close();
					}
				} catch (Exception e) {
				}
			}
		}

		return scripts;
	}
	
	private static String getPreferencesName(Context context) {
		return context.getPackageName() + "_preferences";
	}
	
	/**
	 * Runs once: firstRun is cleared in the same commit that seeds the keys, so later launches
	 * keep the user's changes. Font size and ifly role are stored as strings for readInt; volume
	 * and speed are stored as ints for getInt.
	 */
	private void initDefaults(Context context) {
		SharedPreferences prefs = getPreferences(context);
		boolean firstRun = prefs.getBoolean("firstRun", true);
		
		if (firstRun) {
			Editor editor = prefs.edit();
			editor.putBoolean("firstRun", false);
			editor.putBoolean("settings_fullscreen", false);
			editor.putBoolean("settings_showStatus", true);
			editor.putString("settings_fontSize", Integer.toString(18));
			editor.putString("settings_theme", Theme.DAY_MODE.name());
			editor.putBoolean("settings_disableScreenLock", false);
			
			editor.putBoolean("settings_autoNextFile", true);
			editor.putBoolean("settings_voiceSync", true);
			editor.putBoolean("settings_autoStartAfterPhone", true);
			editor.putBoolean("settings_openLastFile", true);
			editor.putBoolean("settings_toggleSpeakOnBackKey", true);
			editor.putBoolean("settings_scrollOnVolumeKey", true);

			editor.putBoolean("settings_play_background_music", true);
			editor.putBoolean("settings_default_background_music", true);
			editor.putInt("settings_background_music_volume", 30);
			
			editor.putString("settings_tts_engine", "ifly_tts");
			editor.putString("settings_ifly_role", Integer.toString(3));
			editor.putInt("settings_tts_ifly_speed", 65);
			
			editor.commit();
		}
	}
	
	/**
	 * Preferences are applied first, then config.xml is parsed. Since Config.parseElement reads
	 * only history, the file cannot override preference values. A missing file is silent; other
	 * errors are logged, and the config keeps its preference values.
	 */
	private Config loadConfig() {
		Config config = new Config();
		applyPreferences(config, getPreferences(activity));

		FileInputStream input = null;
		try {
			try {
				input = activity.openFileInput("config.xml");
				if (input != null) {
					XmlReader.parse(input, config);
				}				
			} catch (FileNotFoundException e) {
			} catch (Exception e) {
				Log.e("PreferenceUtils", "loadConfig", e);
			}
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
			}
		}
		
		if (AppState.getEdition().supportsUrlScripts()) {
			UrlScripts scripts = new UrlScripts();
			
			File scriptsFile = AppFiles.getScriptsFile();
			// On first use the defaults are written out, so later loads go through loadScripts. If
			// loadDefault throws, the empty instance is kept. If only the write fails, the loaded
			// defaults are still attached.
			if (! scriptsFile.exists()) {
				try {
					scripts = UrlScripts.loadDefault();
					XmlWriter.writeFile(scripts, "url-scripts", scriptsFile);
				} catch (Exception e) {}
			} else {
				scripts = loadScripts();
			}
			config.setScripts(scripts);
		}
		
		return config;
	}	

	public Config getConfig() {
		return config;
	}
	
	public void setListener(ValueListener listener) {
		this.listener = listener;
	}

	/**
	 * Overwrites config.xml with a root element named "config". Through Config.serialize, this
	 * stores only history; the other settings live in preferences. Failures are logged.
	 */
	public void saveConfig() {
		FileOutputStream output = null;
		
		try {
			try {
				output = activity.openFileOutput("config.xml", Context.MODE_PRIVATE);
				XmlWriter.write(config, "config", output);
			} catch (Exception e) {
				Log.e("PreferenceUtils", "saveConfig", e);
			}
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		applyPreferences(config, prefs);
		if ("settings_fullscreen".equals(key)) {
			listener.onValueChanged("settings_fullscreen", prefs.getBoolean("settings_fullscreen", true));
		} else if ("settings_showStatus".equals(key)) {
			listener.onValueChanged("settings_showStatus", prefs.getBoolean("settings_showStatus", true));
		} else if ("settings_fontSize".equals(key)) {
			// -1 marks a missing or unparsable value, which is not forwarded.
			int fontSize = readInt(prefs, "settings_fontSize", -1);
			if (fontSize != -1) {
				listener.onValueChanged("settings_fontSize", fontSize);
			}
		} else if ("settings_theme".equals(key)) {
			Theme theme = readTheme(prefs, "settings_theme");
			if (theme != null) {
				listener.onValueChanged("settings_theme", theme);
			}
		} else if ("settings_backgroundFile".equals(key)) {
			// Reads from config, which applyPreferences has just updated.
			listener.onValueChanged("settings_backgroundFile", config.getBackgroundFile());
		} else if ("settings_disableScreenLock".equals(key)) {
			listener.onValueChanged("settings_disableScreenLock", prefs.getBoolean("settings_disableScreenLock", false));
		} else if ("settings_tts_engine".equals(key)) {
			String engine = prefs.getString("settings_tts_engine", null);
			if (engine != null) {
				listener.onValueChanged("settings_tts_engine", engine);
			}
		} else if ("settings_ifly_role".equals(key)) {
			int role = readInt(prefs, key, -1);
			if (role != -1) {
				listener.onValueChanged("settings_ifly_role", role);
			}
		} else if ("settings_tts_ifly_speed".equals(key)) {
			int speed = prefs.getInt("settings_tts_ifly_speed", -1);
			if (speed != -1) {
				listener.onValueChanged("settings_tts_ifly_speed", speed);
			}
		} else if ("settings_play_background_music".equals(key) || 
					"settings_default_background_music".equals(key) || "settings_background_music_file".equals(key) || 
					"settings_background_music_volume".equals(key)) {
			// All four background-music keys produce one notification with a null value, so the
			// listener has to read the music settings from getConfig.
			listener.onValueChanged("settings_play_background_music", null);
		}
	}
}
