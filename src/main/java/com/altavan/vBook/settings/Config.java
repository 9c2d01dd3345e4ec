/*
 * Holds the reader's settings in memory, plus a reading history of bookmarks ordered newest first.
 * Only the history goes to and from XML: parseElement reads a bookmark-list, and serialize writes
 * one, each bookmark handling its own body. The remaining fields are filled through setters, by
 * SettingsManager from shared preferences. TTS settings are created lazily per engine name and
 * cached in a map, so repeated lookups return the same object to modify.
 */
package com.altavan.vBook.settings;

import com.altavan.common.xml.XmlHandler;
import com.altavan.vBook.Bookmark;
import com.altavan.vBook.html.UrlScripts;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class Config implements XmlHandler, Serializable {

	/**
	 * Upper bound on history length, enforced by addHistory. It is static, so every Config shares
	 * it.
	 */
	private static int maxHistory = 200;
	
	private boolean fullscreen;
	private boolean disableScreenLock;
	private boolean showStatus;
	private boolean autoNextFile;
	private boolean openLastFile;
	private String backgroundMusicFile;
	private String backgroundFile;
	private String ttsEngine;
	private String webHomePage;
	private UrlScripts scripts;
	
	/**
	 * These starting values hold only until SettingsManager.applyPreferences overwrites them with
	 * its own fallbacks. For example, volume falls back to 30 there but starts at 40 here.
	 */
	private boolean autoStartAfterPhone = true;
	private boolean toggleSpeakOnBackKey = true;
	private boolean scrollOnVolumeKey = true;
	private boolean voiceSync = true;
	private boolean playBackgroundMusic = true;
	private boolean defaultBackgroundMusic = true;
	private int backgroundMusicVolume = 40;

	private int fontSize = 18;
	private Theme theme = Theme.DAY_MODE;
	/**
	 * Maps an engine name to its TtsConfig, filled by getTtsConfig.
	 */
	private Map ttsConfigs = new TreeMap();
	
	/**
	 * Raw list of Bookmark objects, newest at index 0, which getLatestBookmark returns.
	 */
	private ArrayList history = new ArrayList();

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setScripts(UrlScripts scripts) {
		this.scripts = scripts;
	}
	
	public void setTheme(Theme theme) {
		this.theme = theme;
	}

	/**
	 * Moves the bookmark to the front. Every existing entry with an equal file path is removed
	 * first, so that path appears once afterwards. A null bookmark is ignored. Example: with 200
	 * entries of other paths, adding a new one makes 201, and the oldest is then dropped.
	 */
	public void addHistory(Bookmark bookmark) {
		if (bookmark != null) {
			// remove files with the same file path
			Iterator it = history.iterator();
			while (it.hasNext()) {
				Bookmark bmk = (Bookmark)it.next();
				if (bmk.getFilePath().equals(bookmark.getFilePath())) {
					it.remove();
				}
			}
	
			history.add(0, bookmark);
			if (history.size() > maxHistory) {
				// subList returns a view, so it is copied into a fresh list instead of keeping the
				// view.
				history = new ArrayList(history.subList(0, maxHistory));
			}
		}
	}
	
	public void setBackgroundMusicFile(String backgroundMusicFile) {
		this.backgroundMusicFile = backgroundMusicFile;
	}

	/**
	 * The given list is stored as is, not copied; null becomes an empty list so the loops over
	 * history can run.
	 */
	public void setHistory(ArrayList history) {
		if (history == null) {
			history = new ArrayList();
		}
		this.history = history;
	}

	@Override
	public void parseElement(Element element) {
		NodeList list = element.getElementsByTagName("bookmark-list");
		if (list != null) {
			NodeList children = ((Element)list.item(0)).getElementsByTagName("bookmark");
			if (children != null) {
				// Replaces the current history, discarding any entries added before parsing.
				history = new ArrayList();
				for (int i = 0; i < children.getLength(); i++) {
					Bookmark bookmark = new Bookmark();
					Element item = (Element)children.item(i);
					bookmark.parseElement(item);
					history.add(bookmark);
				}
			}
		}
	}
	
	@Override
	public void serialize(XmlSerializer serializer) throws IOException {
		if (history != null) {
			serializer.startTag("", "bookmark-list");
			for (Iterator it = history.iterator(); it.hasNext(); ) {
				Bookmark bmk = (Bookmark) it.next();
				serializer.startTag("", "bookmark");
				bmk.serialize(serializer);
				serializer.endTag("", "bookmark");
			}
			serializer.endTag("", "bookmark-list");
		}
	}
	
	public void setPlayBackgroundMusic(boolean playBackgroundMusic) {
		this.playBackgroundMusic = playBackgroundMusic;
	}
	
	public boolean isAutoNextFile() {
		return autoNextFile;
	}

	public void setBackgroundMusicVolume(int backgroundMusicVolume) {
		this.backgroundMusicVolume = backgroundMusicVolume;
	}

	public void setBackgroundFile(String backgroundFile) {
		this.backgroundFile = backgroundFile;
	}
	
	public void setDefaultBackgroundMusic(boolean defaultBackgroundMusic) {
		this.defaultBackgroundMusic = defaultBackgroundMusic;
	}

	public boolean isPlayBackgroundMusic() {
		return playBackgroundMusic;
	}

	/**
	 * Creates and caches a config on first request: IflyTtsConfig for "ifly_tts", plain TtsConfig
	 * for "system_tts". For any other name, null is stored and returned. SettingsManager casts the
	 * "ifly_tts" result to IflyTtsConfig and relies on this mapping.
	 */
	public TtsConfig getTtsConfig(String engine) {
		TtsConfig ttsConfig = (TtsConfig)ttsConfigs.get(engine);
		if (ttsConfig == null) {
			if ("ifly_tts".equals(engine)) {
				ttsConfig = new IflyTtsConfig();
			} else if ("system_tts".equals(engine)) {
				ttsConfig = new TtsConfig();
			}
			ttsConfigs.put(engine, ttsConfig);
		}
		
		return ttsConfig;
	}
	
	public String getBackgroundMusicFile() {
		return backgroundMusicFile;
	}

	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
	}

	public int getBackgroundMusicVolume() {
		return backgroundMusicVolume;
	}

	public void setTtsEngine(String ttsEngine) {
		this.ttsEngine = ttsEngine;
	}
	
	public void setShowStatus(boolean showStatus) {
		this.showStatus = showStatus;
	}
	
	/**
	 * Linear search by exact file path. Because history is newest first, the first match returned
	 * is the most recent; null means no match.
	 */
	public Bookmark findBookmark(String path) {
		for (Iterator it = history.iterator(); it.hasNext(); ) {
			Bookmark bookmark = (Bookmark) it.next();
			if (bookmark.getFilePath().equals(path)) {
				return bookmark;
			}
		}
		return null;
	}
	
	public void setDisableScreenLock(boolean disableScreenLock) {
		this.disableScreenLock = disableScreenLock;
	}

	public boolean isDefaultBackgroundMusic() {
		return defaultBackgroundMusic;
	}

	public void setWebHomePage(String webHomePage) {
		this.webHomePage = webHomePage;
	}

	public void setOpenLastFile(boolean openLastFile) {
		this.openLastFile = openLastFile;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setVoiceSync(boolean voiceSync) {
		this.voiceSync = voiceSync;
	}

	public Theme getTheme() {
		return theme;
	}

	public void setAutoNextFile(boolean autoNextFile) {
		this.autoNextFile = autoNextFile;
	}

	public String getBackgroundFile() {
		return backgroundFile;
	}
	
	public void setToggleSpeakOnBackKey(boolean toggleSpeakOnBackKey) {
		this.toggleSpeakOnBackKey = toggleSpeakOnBackKey;
	}
	
	public void setScrollOnVolumeKey(boolean scrollOnVolumeKey) {
		this.scrollOnVolumeKey = scrollOnVolumeKey;
	}

	public boolean isShowStatus() {
		return showStatus;
	}

	public void setAutoStartAfterPhone(boolean autoStartAfterPhone) {
		this.autoStartAfterPhone = autoStartAfterPhone;
	}

	public boolean isDisableScreenLock() {
		return disableScreenLock;
	}

	public boolean isOpenLastFile() {
		return openLastFile;
	}
	
	public boolean isVoiceSync() {
		return voiceSync;
	}

	public String getTtsEngine() {
		return ttsEngine;
	}

	public boolean isToggleSpeakOnBackKey() {
		return toggleSpeakOnBackKey;
	}

	public boolean isScrollOnVolumeKey() {
		return scrollOnVolumeKey;
	}

	public boolean isAutoStartAfterPhone() {
		return autoStartAfterPhone;
	}

	/**
	 * Returns null for an empty history instead of throwing.
	 */
	public Bookmark getLatestBookmark() {
		if (history != null && history.size() > 0) {
			return (Bookmark)history.get(0);
		}
		
		return null;
	}

	/**
	 * Returns the live list, so changes made by the caller change this Config's history.
	 */
	public ArrayList getHistory() {
		return history;
	}

	public String getWebHomePage() {
		return webHomePage;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[Config: ");
		if (history != null) {
			sb.append("history=[");
			for (Iterator it = history.iterator(); it.hasNext(); ) {
				sb.append(it.next()).append("\n");
			}
			sb.append("]");
		}
		sb.append("]");
		
		return sb.toString();
	}

	public UrlScripts getScripts() {
		return scripts;
	}
}
