/*
 * Chooses and builds the speech engine. The system engine is used unless the build has the
 * built-in engine and the config names an engine other than "system_tts"; in that case the ifly
 * engine is built. Each engine is initialized before it is returned.
 */
package com.altavan.vBook.tts;

import android.app.Activity;
import android.content.Context;

import com.altavan.vBook.AppState;
import com.altavan.vBook.settings.Config;
import com.altavan.vBook.settings.IflyTtsConfig;
import com.altavan.vBook.tts.ifly.IflyTtsEngine;
import com.altavan.vBook.tts.system.SystemTtsEngine;
import com.iflytek.tts.TtsService.AudioData;

public class TtsFactory {
	private static TtsFactory instance;
	
	private TtsFactory() {
	}
	
	public static TtsFactory getInstance() {
		if (instance == null) {
			instance = new TtsFactory();
		}
		return instance;
	}
	
	
	private TtsEngine createSystemEngine(Context context) {
		TtsEngine engine = new SystemTtsEngine(context);
		engine.init();
		return engine;
	}
	
	private TtsEngine createIflyEngine(Config config) {
		IflyTtsEngine engine = new IflyTtsEngine(AudioData.a());
		// init sets the default speed and volume, so the config values must be applied after it or
		// they would be overwritten.
		engine.init();
		IflyTtsConfig cfg = (IflyTtsConfig) config.getTtsConfig("ifly_tts");
		engine.setSpeed(cfg.getRole());
		// The settings_tts_ifly_speed value, kept as the config's speed, is what the controller
		// applies as volume.
		engine.setVolume(cfg.getSpeed());
		return engine;
	}
	
	public TtsEngine createEngine(Activity activity, Config config) {
		TtsEngine engine;
		if (!AppState.isTtsBuiltIn()) {
			engine = createSystemEngine(activity);
		} else {
			// Comparing from the constant side means a null engine name in the config selects the
			// ifly engine.
			if ("system_tts".equals(config.getTtsEngine())) {
				engine = createSystemEngine(activity);
			} else {
				engine = createIflyEngine(config);
			}
		}
		
		return engine;
	}
}
