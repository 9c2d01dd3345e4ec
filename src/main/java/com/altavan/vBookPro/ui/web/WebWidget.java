/*
 * Runs the reader's embedded browser. It wires the activity's back, forward, home and bookmark
 * buttons, and keeps an embedded title bar and a floating title-bar window in step. Calls such as
 * loadUrl, goBack, goForward and reload show the floating bar before handing off to WebBrowser,
 * and onPageLoaded removes it. Menu clicks start ContentTask threads, which post their results to
 * the handler made in initView. The constructor runs initView, so every field is set before any
 * other call.
 */
package com.altavan.vBookPro.ui.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.altavan.common.util.FileUtils;
import com.altavan.common.web.WebBrowser;
import com.altavan.vBook.AppFiles;
import com.altavan.vBookPro.R;
import com.altavan.vBookPro.ui.ReaderHost;

import java.io.File;
import java.io.IOException;

public class WebWidget extends WebBrowser implements 
		MenuItem.OnMenuItemClickListener {
	ReaderHost host;

	private TitleBar titleBar;

	private TitleBar floatingTitleBar;
	private ImageButton backButton;
	private ImageButton forwardButton;

	/**
	 * Created last in initView; tasks post to it through webWidget.handler.
	 */
	Handler handler;

	public WebWidget(ReaderHost host) {
		super(host.getActivity());
		this.host = host;
		initView();

	}

	/**
	 * The buttons are looked up in the activity's layout, not inside this widget.
	 */
	private void initViews(Activity activity) {
		backButton = (ImageButton) activity.findViewById(R.id.back);
		backButton.setOnClickListener(new BackClickListener(this));
		forwardButton = (ImageButton) activity.findViewById(R.id.forward);
		forwardButton.setOnClickListener(new ForwardClickListener(this));
		ImageButton homeButton = (ImageButton) activity.findViewById(R.id.home);
		homeButton.setOnClickListener(new HomeClickListener(this));

		ImageButton bookmarkButton = (ImageButton) activity
				.findViewById(R.id.bookmark);
		bookmarkButton.setOnClickListener(new OpenBookmarksClickListener(this));
	}

	private void setFavicon(Bitmap icon) {
		titleBar.setFavicon(icon);
		floatingTitleBar.setFavicon(icon);

	}

	/**
	 * Writes into AppFiles.getSaveDir() under the given name. A name that resolves outside that
	 * folder, such as "../x.html", is logged and not written. An IOException from the write or
	 * from canonicalizing a path is logged, and nothing is thrown to the caller.
	 */
	void saveFile(String name, String content, String namespaces) {
		File f = AppFiles.getSaveDir();
		try {
			File target = new File(f, name);
			// A null save folder is compared as the empty path, which canonicalizes to the working
			// directory.
			if (!isInside(f != null ? f : new File(""), target)) {
				Log.w("WebWidget", "save: name outside save folder: " + name);
				return;
			}
			FileUtils.writeText(target, content, namespaces);
		} catch (IOException ex) {
			Log.e("WebWidget", "save", ex);
		}
	}

	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		// The added separator stops a sibling match. For base "/data/saves", target
		// "/data/saves2/a" fails because "/data/saves/" is not its prefix.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	// Lower-cases a mixed-case scheme and adds missing slashes after http: or https:.
	public static String normalizeUrl(String url) {
	    // With no ':' the index is -1, so the loop does not run and only the http checks apply.
	    int index = url.indexOf(':');
	    String result = url;
	    boolean allLowerCase = true;
	    for (int i=0; i<index; ++i) {
	        char c = url.charAt(i);
	        if (!Character.isLetter(c)) {
	            break;
	        }
	        allLowerCase &= Character.isLowerCase(c);
	        // Everything before the first : is letters.
	        if (i == index-1 && !allLowerCase) {
	            result = url.substring(0, index).toLowerCase() + url.substring(index);
	        }
	    }
	    if (!result.startsWith("http://") && !result.startsWith("https://")) {
	        if (result.startsWith("http:") || result.startsWith("https:")) {
	            if (!result.startsWith("http:/") && !result.startsWith("https:/")) {
	                result = result.replaceFirst(":", "://");
	            } else {
	                result = result.replaceFirst("/", "//");
	            }
	        }
	    }
	    return result;
	}

	private void updateNavButtons() {
		// Called after each page start and on loads that are not data URLs, so the button states
		// match the history.
		boolean isEnabled = canGoBack();
		backButton.setEnabled(isEnabled);
		isEnabled = canGoForward();
		forwardButton.setEnabled(isEnabled);

	}

	private void showFloatingTitleBar() {
		// Adds the bar only when it is not already attached, so repeated navigation calls add it
		// once.
		if (floatingTitleBar.getParent() == null) {
			WebView webView = getWebView();
			if (webView != null) {
				WindowManager manager = (WindowManager) getContext()
						.getSystemService(Context.WINDOW_SERVICE);

				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.FILL_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT, // height
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
				params.gravity = Gravity.TOP;

				// When the page is scrolled to the top, the bar appears without animation.
				boolean atTop = (webView.getScrollY() == 0);
				ViewParent parent = webView.getParent();
				// The bar's y is the top of the frame two levels above the web view. This requires
				// that grandparent to be a FrameLayout.
				FrameLayout frame = (FrameLayout) parent.getParent();
				params.y = frame.getTop();
				params.windowAnimations = atTop ? 0 : R.style.TitleBar;

				manager.addView(floatingTitleBar, params);
			}
		}
	}

	private void hideFloatingTitleBar() {
		if (floatingTitleBar.getParent() != null) {
			WindowManager.LayoutParams attrs = (WindowManager.LayoutParams) floatingTitleBar
					.getLayoutParams();

			WebView webView = getWebView();
			// The animation is set before removal, so the removal uses it.
			attrs.windowAnimations = (webView != null && webView.getScrollY() == 0) ? 0
					: R.style.TitleBar;

			WindowManager manager = (WindowManager) getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			manager.updateViewLayout(floatingTitleBar, attrs);
			manager.removeView(floatingTitleBar);
		}
	}

	/**
	 * The order matters. The buttons must exist before updateNavButtons, and the web view must be
	 * set before getWebView gets the context menu listener.
	 */
	public void initView() {

		Activity activity = host.getActivity();

		titleBar = new TitleBar(activity, this);
		// This puts the embedded bar into its finished state when 100 reaches the bar's maximum.
		titleBar.setProgress(100);

		floatingTitleBar = new TitleBar(activity, this);
		// Runs once both title bars exist.
		setFavicon(host.getBrowserSettings().getFavicon());

		WebView webView = (WebView) activity.findViewById(R.id.web_view);
		initViews(activity);
		setWebView(webView);
		applyEmbeddedTitleBar(titleBar);

		getWebView().setOnCreateContextMenuListener(new ContextMenuListener(this));
		handler = new WebMenuHandler(this);
		updateNavButtons();
	}

	@Override
	protected void onLoadProgress(WebView webView, final int progress) {
		super.onLoadProgress(webView, progress);
		// A feed reports its progress from its loading thread.
		host.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				floatingTitleBar.setProgress(progress);
			}
		});
	}

	@Override
	protected void onPageLoaded(WebView webView, String url) {
		super.onPageLoaded(webView, url);
		hideFloatingTitleBar();
		// Data URLs leave the embedded bar's URL and the navigation buttons unchanged.
		if (!isDataUrl(url)) {
			titleBar.refreshUrl();
			updateNavButtons();
		}
	}

	@Override
	protected void onPageStarted(WebView webView, String url, Bitmap favicon) {
		super.onPageStarted(webView, url, favicon);
		setFavicon(favicon);
		setTitleBarText(url, null);
		showFloatingTitleBar();
		updateNavButtons();
	}

	@Override
	public void loadUrl(String urlString) {
		showFloatingTitleBar();
		super.loadUrl(urlString);
	}

	void setTitleBarText(String urlString, String mimeType) {
		titleBar.setTitle(urlString);
		floatingTitleBar.setTitle(urlString);

	}

	@Override
	public void goBack() {
		if (canGoBack()) {
			showFloatingTitleBar();
		}
		super.goBack();
	}

	@Override
	public void goForward() {
		if (canGoForward()) {
			showFloatingTitleBar();
		}
		super.goForward();
	}

	@Override
	public void reload() {
		showFloatingTitleBar();
		super.reload();
	}

	void showBookmarks() {

		host.showBookmarks();
	}

	public void addCurrentPageToSpeakList() {
		// Passing no view or URL makes ContentTask.resolveTitle use this widget's own title.
		Thread t = new Thread(new SpeakListTask(this, null, null));
		t.start();
	}

	public void saveCurrentPageAsText() {
		Thread t = new Thread(new SaveTextTask(this, null, null));
		t.start();

	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Each id gets a new WebView, created on the calling thread and handed to a worker thread
		// along with the link URL.
		int id = item.getItemId();
		if (100 == id) {
			String url = item.getIntent().getExtras().getString("url");
			WebView view = createWebView();
			Thread t = new Thread(new SpeakListTask(this, view, url));
			t.start();
		} else if (101 == id) {
			String url = item.getIntent().getExtras().getString("url");
			WebView view = createWebView();
			Thread t = new Thread(new SaveTextTask(this, view, url));
			t.start();
		} else if (102 == id) {
			String url = item.getIntent().getExtras().getString("url");
			WebView view = createWebView();
			Thread t = new Thread(new SaveHtmlTask(this, view, url));
			t.start();
		}
		// Every item returns true, so the click counts as handled whatever its id.
		return true;
	}
}
