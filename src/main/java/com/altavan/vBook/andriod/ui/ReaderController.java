/*
 * Coordinates reading a book aloud. It keeps a playlist of entries, loads one chapter of the
 * current document into the highlight view, and speaks it in chunks of at most 10000 characters on
 * a separate thread. readPage starts a SpeakTask thread, and startPlayback speaks a chunk and then
 * calls onPlaybackFinished, which reads the next chunk or schedules a move onward. onRange moves
 * pageStart and visibleEnd as speech progresses. The loading flag marks speech in progress, while
 * playing, suppressed and speaker decide whether a finished chunk carries on.
 */
package com.altavan.vBook.andriod.ui;

import android.app.Activity;
import android.os.Handler;
import android.widget.TextView;

import com.altavan.common.android.ui.text.ScrollAlignment;
import com.altavan.common.android.ui.text.TextSource;
import com.altavan.common.util.FileUtils;
import com.altavan.common.media.LoopingAudioPlayer;
import com.altavan.vBook.ActivityController;
import com.altavan.vBook.AppFiles;
import com.altavan.vBook.Bookmark;
import com.altavan.vBook.document.Document;
import com.altavan.vBook.document.TextDocument;
import com.altavan.vBook.andriod.ui.view.HighlightTextView;
import com.altavan.vBook.bookmark.BookEntry;
import com.altavan.vBook.progress.BookProgressStore;
import com.altavan.vBook.settings.Config;
import com.altavan.vBook.tts.TextRangeListener;
import com.altavan.vBook.tts.TtsEngine;
import com.altavan.vBook.tts.TtsFactory;
import com.altavan.vBook.tts.ifly.IflyTtsEngine;

import java.io.File;
import java.util.ArrayList;

public class ReaderController implements ActionListener, TextRangeListener {

	TextView infoView;
	/**
	 * Holds BookEntry objects, either file-backed books or chapters of a document.
	 */
	ArrayList  playlist;
	BookEntry currentItem;
	Document currentBook;
	Config settings;
	HighlightTextView view;
	private File bookFile;
	private Activity activity;
	private TextSource textSource;
	private TtsEngine playback;
	/**
	 * Shared placeholder that becomes current after the playlist is cleared or the current item is
	 * deleted. It is compared by identity, and queueItem refuses it.
	 */
	private static BookEntry emptyEntry = new BookEntry("","");
	private LoopingAudioPlayer musicPlayer;
	private int chapterIndex = 0;
	/**
	 * Character offset in the current chapter where the next chunk starts reading.
	 */
	private int pageIndex = 0;
	/**
	 * Start of the text being spoken, moved by onRange. stop resets pageIndex to this value.
	 */
	int pageStart;
	int visibleEnd = 0;
	/**
	 * True while speech is in progress; isBusy returns it.
	 */
	volatile boolean loading = false;
	private BookProgressStore progressStore;
	private Handler handler;
	private volatile boolean playing;
	/**
	 * Makes the next onPlaybackFinished return early, so a chunk stopped for a chapter switch does
	 * not keep reading.
	 */
	private volatile boolean suppressed;
	/** The thread speaking the latest chunk; a stopped chunk's thread left behind is not it. */
	private volatile Thread speaker;
	private StatusDisplay listener;
	/**
	 * Set by readPage when the chunk reaches the end of the text source.
	 */
	private boolean lastPageReached;
	
	public ReaderController(Activity activity, BookProgressStore progressStore, HighlightTextView view, Config settings, Handler handler, TextView infoView) {
		this.activity = activity;
		this.progressStore = progressStore;
		this.view = view;
		this.settings = settings;
		this.handler = handler;
		this.playlist = new ArrayList();
		this.infoView = infoView;
		view.addListener(this);
	}
	
	void loadTextSource(final TextSource source, final boolean autoSpeak) {
		if ( source == null ) {
			return;
		}
		bookFile = currentBook.getFile();
		// Setting pageStart to pageIndex means a stop before any range arrives keeps the loaded
		// position.
		pageStart = pageIndex;
		// Only documents with more than one chapter show the chapter title as the status message.
		if ( currentBook.getPageSpan() > 1 ) {
			listener.setMessage(source.getTitle());
		} else {
			listener.setMessage("");
		}
		textSource = source;
		view.setTextSource(source);
		view.scrollToPosition(pageIndex, ScrollAlignment.TOP, new UpdateTextTask(this, autoSpeak));
	}
	
	private void openChapterOrFile(BookEntry info, File file, boolean wasSpeaking) {
		// With neither a target entry nor a file (for example, no next file), speech is just
		// marked finished.
		if ( info == null && file == null ) {
			if ( loading ) {
				loading = false;
			}
			return;
		}
		// stop clears loading, so it is set again and the new chapter opens still marked as busy.
		// suppressed makes the stopped chunk's finish callback return early.
		if ( loading ) {
			suppressed = true;
			stop(false);
			loading = true;
		}
		if ( info != null ) {
			showItem(info, wasSpeaking);
		} else {
			openFile(file, wasSpeaking);
		}
		suppressed = false;
	}
	
	private void queueItem(BookEntry bookItemInfo, boolean autoSpeak) {
		if ( bookItemInfo == null || bookItemInfo == emptyEntry ) {
			return;
		}
		boolean done = false;
		// A file-backed entry replaces the last file-backed entry in the playlist
		if ( bookItemInfo.hasFile() && playlist.size() > 0 ) {
			for ( int i = playlist.size() - 1; i >= 0; i-- ) {
				BookEntry entry = (BookEntry) playlist.get(i);
				if ( entry.hasFile() ) {
					playlist.set(i, bookItemInfo);
					done = true;
					break;
				}
			}
		}
		if ( playlist.size() > 0 ) {
			// The placeholder, if present, always sits at index 0 and is dropped once a real entry
			// arrives.
			if ( playlist.get(0) == emptyEntry ) {
				playlist.remove(0);
			}
		}
		if ( !done ) {
			playlist.add(bookItemInfo);
		}
		
		// With nothing current, the first entry is shown. Otherwise only a file-backed entry is
		// switched to at once, and a chapter entry is simply appended.
		if ( currentItem == null || currentItem == emptyEntry ) {
			showItem((BookEntry) playlist.get(0), autoSpeak);
		} else if ( bookItemInfo.hasFile() ) {
			showItem(bookItemInfo, autoSpeak);
		}
	}
	
	private void showItem(BookEntry item, boolean autoSpeak) {
		// The current item's progress is saved before switching. File books are saved through the
		// store; other books store a Bookmark on the entry, using pageStart as the position.
		if ( currentItem != null ) {
			if ( currentBook.getFile() != null ) {
				progressStore.save();
			} else {
				currentItem.setBookmark(new Bookmark(currentBook.getTitle(), null, pageStart, currentBook.getLength()));
			}
		}

		// Identity comparison: only the same Document instance counts as the current book. A
		// chapter of it leaves the playlist entry current, so the playlist and next file follow on.
		if ( item.getFileInfo() == currentBook ) {
			chapterIndex = item.getIndex();
			pageIndex = 0;
			loadTextSource(currentBook.getPage(chapterIndex), autoSpeak);
		} else {
			currentItem = item;
			currentBook = item.getFileInfo();
			// If resolveBook gives null, reading starts at chapter 0, offset 0. PageLoadTask
			// receives the document and this bookmark.
			Bookmark info = progressStore.resolveBook(item);
			chapterIndex = info != null ? info.getChapter() : 0;
			pageIndex = info != null ? info.getChapterPosition() : 0;
			new PageLoadTask(this, currentBook, activity, handler, autoSpeak).execute(new Bookmark[] {info});
		}
	}

	void startPlayback(String text) {
		playing = true;
		// Background music is created once, then restarted for each chunk when the setting is on.
		if ( settings.isPlayBackgroundMusic() ) {
			if ( musicPlayer == null ) {
				musicPlayer = createMusicPlayer();
			}
			musicPlayer.start();
		}
		TtsEngine engine = getPlayback();
		// A stop while the engine was being made leaves this chunk unspoken.
		if ( playing ) {
			engine.speak(text);
		}
		// onPlaybackFinished runs on the thread that called this method, which is what its check
		// against speaker compares.
		onPlaybackFinished();
	}

	/**
	 * Fallback order: the next chapter of the same document, then the next playlist entry, then
	 * the next file on disk, which is tried only when autoSpeak is set. Passing loading as
	 * wasSpeaking keeps speech going across the move.
	 */
	void openNext(boolean autoSpeak) {
		if ( currentBook == null ) {
			return;
		}
		if ( currentBook.getPageSpan() > chapterIndex + 1 ) {
			openChapterOrFile(new BookEntry(currentBook, chapterIndex + 1), null, loading);
		} else if ( currentItem != null && playlist.size() > 0 ) {
			// If currentItem is not in the playlist, indexOf returns -1 and entry 0 is opened.
			int index = playlist.indexOf(currentItem);
			if ( index < playlist.size() - 1 ) {
				openChapterOrFile((BookEntry) playlist.get(index + 1), null, loading);
			} else if ( autoSpeak && bookFile != null ) {
				openChapterOrFile(null, FileUtils.getNextFile(bookFile), loading);
			}
		}
	}
	
	final void readPage() {
		// Example: source length 25000 and pageIndex 20000 give remaining 5000, so count is 5000.
		// If readText returns all of it, lastPageReached is set. With pageIndex 0, 10000
		// characters are read and the flag stays false.
		int size = view.getSourceLength();
		int remaining = size - pageIndex;
		lastPageReached = false;
		// Speak at most 10000 characters at a time
		int count;
		if ( remaining <= 10000 ) {
			count = remaining;
		} else {
			count = 10000;
		}
		String text = textSource.readText(pageIndex, count);
		if ( text.length() + pageIndex == size ) {
			lastPageReached = true;
		}
		if ( text == null || text.length() == 0 ) {
			return;
		}
		loading = true;
		pageStart = pageIndex;
		// Each chunk gets a new thread that becomes speaker, so a finish callback from an earlier
		// thread is ignored.
		speaker = new Thread(new SpeakTask(this, text));
		speaker.start();
	}

	private void onPlaybackFinished() {
        if ( suppressed ) {
        	suppressed = false;
        	return;
        }
        // A stopped chunk that finishes after a newer chunk has started leaves the reading to it.
        if ( Thread.currentThread() != speaker ) {
        	return;
        }
        // While playing, the next chunk starts at pageStart as last moved by onRange. At the end
        // of the text, pageStart moves to the source length so a stop saves the end position.
        if ( playing ) {
        	if ( lastPageReached ) {
        		pageStart = textSource.getLength();
    			scheduleAdvance();
        	} else {
        		pageIndex = pageStart;
        		readPage();
        	}
		} else {
			// A chunk that ended because of a stop only clears the busy flag.
			loading = false;
		}
	}

	private void scheduleAdvance() {
		// With auto-next on, music pauses and RemoveCompletedTask runs one second later, with
		// loading still true. Otherwise music pauses and reading ends.
		if ( settings.isAutoNextFile() ) {
			if ( musicPlayer != null ) {
				musicPlayer.pause();
			}
			handler.postDelayed(new RemoveCompletedTask(this), 1000);
		} else {
			if ( musicPlayer != null ) {
				musicPlayer.pause();
			}
			loading = false;
		}
	}

	private TtsEngine createPlayback() {
		return TtsFactory.getInstance().createEngine(activity, settings);
	}

	private LoopingAudioPlayer createMusicPlayer() {
		LoopingAudioPlayer musicPlayer = new LoopingAudioPlayer(activity);
		// The bundled default track is used when the default is chosen or the configured file is
		// empty or missing. For example, a path whose file was deleted falls back to the default.
		boolean noFile = settings.isDefaultBackgroundMusic();
		if (!noFile) {
			noFile = true;
			String file = settings.getBackgroundMusicFile();
			if ( file != null && file.length() > 0 ) {
				if ( new File(file).exists() ) {
					noFile = false;
				}
			}
		}
		if (noFile) {
			musicPlayer.setResId(ActivityController.defaultMusicResId);
		} else {
			musicPlayer.setDataSource(settings.getBackgroundMusicFile());
		}
		musicPlayer.setVolume(settings.getBackgroundMusicVolume());
		musicPlayer.initPlayer();
		return musicPlayer;
	}
	
	public void seekToPage(int offset) {
		// Ignored while speaking. Otherwise the offset is moved to a sentence start through
		// sentenceStartAt, and reading starts from there.
		if (loading) {
			return;
		}
		pageIndex = view.sentenceStartAt(offset);
		readPage();
	}		
	
	@Override
	public void onRange(int begin, int end) {
		// Ranges are relative to the chunk start pageIndex. Example: pageIndex 1000 and range 40
		// to 85 give pageStart 1040 and visibleEnd 1085. The highlight is posted through the
		// handler only when voice sync is on.
		if ( loading ) {
			pageStart = pageIndex + begin;
			visibleEnd = pageIndex + end;
			if ( settings.isVoiceSync() ) {
				handler.post(new ProgressTask(this));
			}
		}
	}
	
	public void setListener(StatusDisplay listener) {
		this.listener = listener;
	}
	
	public void openItem(BookEntry item) {
		if ( item != null ) {
			queueItem(item, false);
		}
	}

	public void openFromInfo(Bookmark info, boolean play) {
		if ( info != null ) {
			// Only paths that exist and are regular files get queued.
			File f = new File(info.getFilePath());
			if (f.exists() && f.isFile()) {
				queueItem(new BookEntry(info), play);
			}
		}
	}

	public void openFile(File file, boolean play) {
		if ( file != null && file.isFile() ) {
			queueItem(new BookEntry(file), play);
		}
	}
	
	public void resetPlaybackIfChanged(String engine) {
		// An engine with a different name is released and dropped, so getPlayback creates a new
		// one on next use.
		if ( playback != null && !playback.getName().equals(engine) ) {
			if ( isBusy() ) {
				stop(false);
			}
			playback.release();
			playback = null;
		}
	}
	
	public void stop(boolean done) {
		// playing is cleared first, so a chunk that finishes afterwards does not read on.
		playing = false;
		if ( loading ) {
			loading = false;
			// An engine still being made on the speaking thread is not made here too: its init
			// would wait on this thread for a callback that comes on this thread.
			if ( playback != null ) {
				playback.stop();
			}
			if ( musicPlayer != null ) {
				musicPlayer.pause();
			}
		}
		// When done is true, the engine and music player are also released and nulled.
		if ( done ) {
	        if ( playback != null ) {
	        	playback.release();
	        	playback = null;
	        }
			if ( musicPlayer != null ) {
				musicPlayer.stop();
				musicPlayer = null;
			}
		}
		// The resume point becomes the start of the last spoken range, and progress is saved.
		pageIndex = pageStart;
		progressStore.save();
		view.clearHighlight();
	}
	
	public boolean isBusy() {
		return loading;
	}
	
	public Document getBook() {
		return currentBook;
	}
	
	public void openChapter(int item) {
		// Ignores the current chapter, negative indexes, and indexes at or beyond the page span.
		if (  chapterIndex == item || item < 0 || currentBook == null || currentBook.getPageSpan() <= item ) {
			return;
		}
		openChapterOrFile(new BookEntry(currentBook, item), null, loading);
	}
	
	public void updateSelection(boolean visible) {
		if ( visible ) {
			if ( loading ) {
				view.showHighlight(pageStart, visibleEnd);
			}
		} else {
			view.clearHighlight();
		}
	}
	
	public int getChapterIndex() {
		return chapterIndex;
	}
	
	public void seekToPercent(int percent) {
		int size = view.getSourceLength();
		// Example: size 5000 at 40% gives 2000. At 100% the position equals size, so it becomes
		// 4999 and is aligned from the bottom.
		int position = percent * size / 100;
		ScrollAlignment align = ScrollAlignment.TOP;
		if ( position == size ) {
			position = size - 1;
			align = ScrollAlignment.REVERSE_BOTTOM;
		}
		// While speaking, reading stops and DialogTask runs once the scroll completes.
		if ( loading ) {
			stop(false);
			pageIndex = position;
			view.scrollToPosition(position, align, new DialogTask(this));
		} else {
			view.scrollToPosition(position, align, null);
		}
	}

	public File getFile() {
		return bookFile;
	}
	
	public void setSpeechRate(int speed) {
		if ( playback instanceof IflyTtsEngine ) {
			IflyTtsEngine engine = (IflyTtsEngine) playback;
			if ( speed != engine.getSpeed() ) {
				engine.setSpeed(speed);
			}
		}
	}

	public void deleteCurrent() {
		// Only file entries whose path contains the app's save directory are removed; any other
		// entry leaves the playlist unchanged.
		if ( currentItem == null || !currentItem.hasFile() || !currentItem.getFile().getAbsolutePath().contains(AppFiles.getSaveDir().getAbsolutePath()) ) {
			return;
		}
		if ( loading ) {
			stop(false);
		}
		playlist.remove(currentItem);
		showItem(emptyEntry , false);
	}
	
	public void setVolume(int volume) {
		if ( playback instanceof IflyTtsEngine ) {
			IflyTtsEngine engine = (IflyTtsEngine) playback;
			// Only volumes from 0 to 100 are applied, and only on an IflyTtsEngine.
			if ( !(volume < 0 || volume > 100) ) {
				engine.setVolume(volume);
			}
		}
	}

	public void clearPlaylist() {
		if ( isBusy() ) {
			stop(false);
		}
		// File-backed progress is saved before the playlist empties and the placeholder becomes
		// current.
		if ( currentItem != null && currentItem.hasFile() ) {
			progressStore.save();
		}
		playlist.clear();
		showItem(emptyEntry , false);
	}

	public void release() {
		// Acts only when a music player exists.
		if ( musicPlayer != null ) {
			if ( loading ) {
				stop(false);
			}
			musicPlayer.stop();
			musicPlayer = null;
		}
	}

	public void previousPage() {
		previousChapter();
	}

	public void nextPage() {
		nextChapter();
	}
	
	public void playOrPause() {
		// When idle, reading starts from pageIndex after keepNearView adjusts it; when busy,
		// reading stops.
		if ( currentItem == null && playlist.size() > 0 ) {
			currentItem = (BookEntry) playlist.get(0);
		}
		if ( currentItem != null ) {
			if ( !loading ) {
				pageIndex = view.keepNearView(pageIndex);
				readPage();
			} else {
				stop(false);
			}
		}
	}

	public void previousChapter() {
		// Mirrors openNext in reverse, but the previous file is tried without an autoSpeak check.
		// If currentItem is not in the playlist, indexOf returns -1 and the previous file is
		// tried.
		if ( chapterIndex > 0 ) {
			openChapterOrFile(new BookEntry(currentBook, chapterIndex - 1), null, loading);
		} else if ( currentItem != null && playlist.size() > 0 ) {
			int index = playlist.indexOf(currentItem);
			if ( index > 0 ) {
				openChapterOrFile((BookEntry) playlist.get(index - 1), null, loading);
			} else if ( bookFile != null ) {
				openChapterOrFile(null, FileUtils.getPreviousFile(bookFile), loading);
			}
		}
	}

	public void nextChapter() {
		openNext(true);
	}

	public Bookmark buildProgress() {
		String title = null;
		Bookmark bookmark = null;
		// Returns null when there is no book file. position is the document-wide value from
		// resolvePage. chapter and chapterPosition keep the in-chapter offset, the two values
		// showItem reads back from a resolved bookmark.
		if ( bookFile != null ) {
			int offset = view.keepNearView(pageStart);
			int position = currentBook.resolvePage(chapterIndex, offset);
			bookmark = new Bookmark(title = currentBook != null ? currentBook.getTitle() : title, bookFile.getAbsolutePath(), position, currentBook != null ? currentBook.getLength() : -1);
			bookmark.setChapter(chapterIndex);
			bookmark.setChapterPosition(offset);
			if ( currentBook instanceof TextDocument ) {
				bookmark.setEncoding(((TextDocument) currentBook).getEncoding());
			}
		}
		return bookmark;
	}
	
	@Override
	public void onStartReached() {
		// When idle with auto-next on, scrolling past either end of the text moves to the
		// neighbouring chapter.
		if ( !loading && settings.isAutoNextFile() ) {
			previousChapter();
		}
	}

	@Override
	public void onEndReached() {
		if ( !loading && settings.isAutoNextFile() ) {
			nextChapter();
		}
	}
	
	public TtsEngine getPlayback() {
		// Created lazily, with this controller registered as the listener so onRange receives
		// spoken ranges.
		if ( playback == null ) {
			playback = createPlayback();
			playback.addListener(this);
		}
		return playback;
	}

}
