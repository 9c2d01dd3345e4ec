package com.altavan.vBook;

/**
 * Which edition of the reader this build is. This app is the edition with the built-in speech
 * engine and URL scripts.
 */
public class AppState {

	public static class Edition {
		private final boolean ttsBuiltIn;
		private final boolean urlScripts;

		Edition(boolean ttsBuiltIn, boolean urlScripts) {
			this.ttsBuiltIn = ttsBuiltIn;
			this.urlScripts = urlScripts;
		}

		public boolean isTtsBuiltIn() {
			return ttsBuiltIn;
		}

		public boolean supportsUrlScripts() {
			return urlScripts;
		}
	}

	/**
	 * Fixed for this build with built-in speech and URL scripts both on, so getSupportedExtensions
	 * leaves out HTML.
	 */
	private static final Edition edition = new Edition(true, true);

	public static Edition getEdition() {
		return edition;
	}

	public static boolean isTtsBuiltIn() {
		return edition.isTtsBuiltIn();
	}
}
