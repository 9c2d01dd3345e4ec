/*
 * Drives a WebView both as a browser and as a page text and HTML extractor. setWebView must be
 * called before anything else uses the view. It configures the view, installs both clients and
 * registers a JavaScript bridge named extractText that writes into a TextResult. Addresses ending
 * in .xml go to a background thread that parses them as RSS and posts a generated HTML page back
 * to the view. Extraction loads a javascript: URL whose script calls the bridge, and the calling
 * thread blocks on the TextResult lock until an answer arrives.
 */
package com.altavan.common.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.altavan.common.xml.XmlReader;
import com.altavan.common.util.FileUtils;
import com.altavan.common.rss.RssChannel;
import com.altavan.common.rss.RssParser;
import com.altavan.vBook.html.ScriptRule;
import com.altavan.vBook.html.UrlScripts;

public class WebBrowser {
	/**
	 * Thumbnail size in pixels, computed once from the first context's display density and shared
	 * by every instance; 0 means not yet computed.
	 */
	private static int thumbWidth = 0;
	private static int thumbHeight = 0;
	
	private WebView webView;
	private String extractScript;
	private UrlScripts ruleSet;
	/**
	 * Found by reflection in initView; it stays null when the WebView has no setEmbeddedTitleBar
	 * method, and applyEmbeddedTitleBar then uses its fallback.
	 */
	private Method titleBarMethod;
	private Context context;
	/**
	 * Receives answers from the main view's bridge; each ExtractWebView carries its own
	 * TextResult.
	 */
	private TextResult textResult;
	private String rssScript;
	
	public WebBrowser (Context cx) {
		super();
		context = cx;
	}
	
	public void applyEmbeddedTitleBar(View bar) {
		if (titleBarMethod != null && bar != null) {
			try {
				titleBarMethod.invoke(webView,bar);
			} catch (Exception ex) {
				android.util.Log.e("WebBrowser","Failed to call method",ex);				
			}
			webView.requestFocus();
		} else if (bar != null) {
			// Newer WebViews have no embedded title bar: the bar goes above the view instead.
			((android.view.ViewGroup) webView.getParent()).addView(bar, 0);
		}
	}
	
    @SuppressWarnings("unchecked")
	private void initView() {
		rssScript = readAssetText("rss.js");
    	
		Class[] singleView = new Class[1];
		
		singleView[0] = View.class;
		try {
			// Looked up with a single View parameter; a failure is only logged, so setup goes on
			// without it.
			titleBarMethod = WebView.class.getMethod("setEmbeddedTitleBar", singleView);
		} catch (Exception ex) {
			android.util.Log.e("WebBrowser","Failed to load method",ex);
		}
		
        webView.requestFocus();
        
        WebSettings settings = webView.getSettings();
        configureSettings(settings);
        webView.setWebViewClient(new BrowserViewClient(this));
        
        webView.setWebChromeClient(new BrowserChromeClient(context,this));
        
        textResult = new TextResult();
        // The name extractText must match the window.extractText calls that the extraction scripts
        // are built with.
        webView.addJavascriptInterface(new DefaultInterface(textResult), "extractText");
    }
    
    /**
     * Empty hook called by BrowserViewClient at each page start, for subclasses to override.
     */
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
    	
    }

	protected boolean isDataUrl (String url) {
		return (url != null && url.startsWith("data:"));
	}
	
	/**
	 * Empty hook; loadXmlUrl reports 10, 60 and 100 through it as a feed is fetched, parsed and
	 * rendered.
	 */
	protected void onLoadProgress (WebView view, int progress) {
		
	}
	
	protected void onPageLoaded(WebView v, String url) {
		if (v == webView && !isDataUrl(url)) {
			
		}
	}

	static int getThumbWidth(Context context) {
		if (thumbWidth == 0) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// At density 2.0 the thumbnail is 180 by 160 pixels.
			thumbWidth = (int) (90 * metrics.density);
			thumbHeight = (int) (80 * metrics.density);
		}
		return thumbWidth;
	}
	
	static int getThumbHeight(Context context) {
		// Called only for its side effect, so thumbHeight is filled even when the width was never
		// asked for.
		getThumbWidth(context);
		return thumbHeight;
	}
	
    private void configureSettings(WebSettings settings) {
    	settings.setAppCacheEnabled(true);
    	settings.setCacheMode(WebSettings.LOAD_NORMAL);
    	// Caps the application cache at 500 MB.
    	settings.setAppCacheMaxSize(500 * 1024 * 1024);
    	settings.setAppCachePath("/sdcard/vBook/temp");
    	FileUtils.ensureDirectory("/sdcard/vBook/temp");
    	 
    	settings.setSupportZoom(true);
    	settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
    	
        settings.setJavaScriptEnabled(true);
        settings.setNeedInitialFocus(true);
        settings.setLoadWithOverviewMode(true);
    	
    }

    public void setRuleSet(UrlScripts set) {
    	this.ruleSet = set;
    }
    
    public void loadUrl(String url) {
    	if (url != null && url.length()>0 && !url.contains("://")) {
    		url = "http://" + url;
    	}
    	webView.loadUrl(url);
    }
    
	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public boolean canGoForward() {
		return webView.canGoForward();
	}

	public void goForward() {
		if (webView.canGoForward())
			webView.goForward();
	}

	public void goBack() {
		if (webView.canGoBack())
			webView.goBack();
	}

	protected boolean interceptXmlLoad(WebView v, String url) {
		// Only the suffix is checked, so an address with a query string after .xml is left to the
		// WebView.
		if (!url.endsWith(".xml"))
			return false;
		
		// Each intercepted address gets its own thread, and the caller returns at once.
		new Thread(new UrlLoadTask(this,url)).start(); 
		return true;
	}
	
	/**
	 * Runs on the thread started by interceptXmlLoad. Progress goes to 10 once the stream opens,
	 * 60 after parsing and 100 after the page is posted. Any failure is only logged, and the
	 * stream is closed in finally either way.
	 */
	void loadXmlUrl(String url) {
		InputStream input = null;
		
		try {
			URL u = new URL(url);
			input = u.openStream();
			onLoadProgress(webView,10);
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// RssParser matches on localName, which only a namespace-aware parser fills
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			
			XMLReader xmlReader = parser.getXMLReader();
			// remote feeds must not pull in external entities
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// RssParser is the content handler and builds the channel that renderPage turns into
			// HTML.
			RssParser feedParser = new RssParser();
			xmlReader.setContentHandler(feedParser);
			InputSource source = new InputSource(input);
			xmlReader.parse(source);
			onLoadProgress(webView,60);
			
			renderPage(feedParser.getChannel(),url);
			
			onLoadProgress(webView,100);
		} catch (Exception ex) {
			android.util.Log.e("WebBrowser","loading", ex);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception ex) {	
				}
			}
		}
	}
	
	private void renderPage(RssChannel channel,final String baseUrl) {
		// An empty channel renders nothing, so the view keeps whatever it showed when its load was
		// cancelled.
		if (!channel.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			builder.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
			// The title is HTML-escaped; String.valueOf turns a null title into the text "null".
			builder.append("<head><title>").append(TextUtils.htmlEncode(String.valueOf(channel.getTitle()))).append("</title></head><body>");
			builder.append(channel.toHtml()).append("</body></html>");

			final String html = builder.toString();
			// feeds are parsed on a background thread; the view takes the page on its own thread
			webView.post(new Runnable() {
				public void run() {
					// baseUrl serves as the base for relative links and as the history entry, so
					// history shows the feed address.
					webView.loadDataWithBaseURL(baseUrl
							, html, null, "utf-8", baseUrl);
				}
			});
			
		}
		
	}

	private void parseAndRender(String input,String baseUrl) {
		if (input == null || input.length() == 0)
			return;
		
		if (!input.startsWith("<?xml version=")) {
			input = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
					input;
		}
		RssChannel channel = new RssChannel();
		try {
			XmlReader.parse(input, channel);
		} catch (Exception ex) {
			android.util.Log.e("WebBrowser","parse", ex);
		}
		renderPage(channel,baseUrl);
	}


	public void reload() {
		webView.reload();
	}

	public Bitmap captureThumbnail(WebView pageView) {
		Bitmap thumb = null;
		Picture pic = pageView.capturePicture();

		if (pic != null) {
			// RGB_565 stores no alpha and uses two bytes per pixel.
			Bitmap bitmap = Bitmap.createBitmap(getThumbWidth(context), getThumbHeight(context), Bitmap.Config.RGB_565);
			Canvas c = new Canvas(bitmap);
			
			float scale = 1.0f;
			
			int pageWidth = pic.getWidth();
			int pageHeight = pic.getHeight();
			if (pageWidth > 0) {
				// Fits the page width to the thumbnail width; a 980-pixel page with a 180-pixel
				// thumbnail gives 180/980, about 0.184.
				scale = (float) getThumbWidth(context)/(float) pageWidth;
				
				float scaleY = scale;
				// In a landscape view, a page shorter than the view is stretched to fill the
				// thumbnail height; otherwise both axes use the width scale.
				if (pageView.getWidth() > pageView.getHeight()) {
					if (pageHeight < pageView.getHeight() && pageHeight>0)
						scaleY = (float) getThumbHeight(context)/(float) pageHeight;
				}
				c.scale(scale, scaleY);
				pic.draw(c);
				thumb = bitmap;
			} 
		}
		// Null when capturePicture returns nothing or the page width is 0.
		return thumb;
	}
	
	/**
	 * Casts to ExtractWebView, so the view must come from createWebView. It polls every 500 ms,
	 * with no time limit, until PageFinishedClient sets the flag, then runs the HTML script.
	 */
	public String loadAndExtractHtml(WebView w,String url) {
		ExtractWebView pageView = (ExtractWebView) w;
		
		pageView.loadUrl(url);
		while (!pageView.isPageLoaded()) {
			try {Thread.sleep(500L);} catch (InterruptedException ex) { 
				android.util.Log.e("WebBrowser", "sleep", ex);
			}
		}

		return extractHtmlFromView(pageView,pageView.getTextResult());
	}
	
	/**
	 * Same load and polling steps as loadAndExtractHtml, then runs the text script for the page's
	 * current address.
	 */
	public String loadAndExtractText(WebView w,String url) {
		ExtractWebView pageView = (ExtractWebView) w;
		
		pageView.loadUrl(url);
		while (!pageView.isPageLoaded()) {
			try {Thread.sleep(500L);} catch (InterruptedException ex) { 
				android.util.Log.e("WebBrowser", "sleep", ex);
			}
		}

		return extractTextFromView(pageView,pageView.getTextResult());
	}

	private String extractTextFromView(WebView view,TextResult result) {
		// The script is built for the view's current URL, because rule matching depends on it.
		String script = buildExtractScript(view.getUrl());
		// the script may answer before the wait begins; null stands for no answer yet
		result.setText(null);
		view.loadUrl(script);
		synchronized (result.getLock()) {
			// The loop checks the text again after each wake-up. An interrupt ends the wait early,
			// and the method may then return null.
			try {while (result.getText() == null) result.getLock().wait();} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		
		return result.getText();
	}

	private String extractHtmlFromView(WebView view,TextResult result) {
		String script = buildHtmlScript();
		// the script may answer before the wait begins; null stands for no answer yet
		result.setText(null);
		view.loadUrl(script);
		synchronized (result.getLock()) {
			try {while (result.getText() == null) result.getLock().wait();} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		
		return result.getText();
	}

	/**
	 * The script runs extractText.js, then the matched rule's script, then myText=getText(), then
	 * the rule's text script, and ends by passing myText to onBodyText. The asset is read once and
	 * cached in extractScript.
	 */
	private String buildExtractScript(String url) {
		StringBuilder builder = new StringBuilder();
		
		if (extractScript == null) {
			extractScript = readAssetText("extractText.js");
		}
		
		builder.append("javascript:").append(extractScript);
		
		ScriptRule match = findRule(url);
		if (match != null && match.getScript() != null) {
			builder.append(match.getScript());
		}
		
		builder.append(" myText=getText();");
		if (match != null && match.getTextScript() != null) {
			builder.append(match.getTextScript());
		}
		
		builder.append(" window.").append("extractText").append(".onBodyText(myText);");
		return builder.toString();
	}
	
	private ScriptRule findRule(String url) {
		// The first rule whose findMatch returns non-null wins, so rule order decides; the result
		// is null when none matches.
		for (Object rule : ruleSet) {
			ScriptRule match = ((ScriptRule) rule).findMatch(url);
			if (match != null)
				return match;
		}
		return null;
	}

	private String buildHtmlScript() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("javascript:window.").append("extractText")
		.append(".onHTML((document.characterSet?document.characterSet : document.charset)+document.getElementsByTagName('html')[0].outerHTML);");
		return builder.toString();
	}

	/**
	 * Bridge object exposed to page scripts. Both callbacks store their string into the same
	 * TextResult, which wakes the thread waiting on it.
	 */
	public static class DefaultInterface {
		private TextResult sink;
		
		DefaultInterface(TextResult sink) {
			this.sink = sink;
		}
		
	    @JavascriptInterface
	    public void onBodyText(String result) {
	    	android.util.Log.i("WebBrowser","Loaded text: " + result.length());
	    	sink.setText(result);
	    }

	    @JavascriptInterface
	    public void onHTML(String result) {
	    	sink.setText(result);
	    }
	}
	
    public WebView getWebView () {
    	return webView;
    }

    public String getTitle() {
    	return webView.getTitle();
    }

	public String getPageText() {
		// Uses the main view and its shared TextResult, so two extractions running at once would
		// overwrite each other's answer.
		return extractTextFromView(webView,textResult);
	}

	public void setWebView(WebView view) {
		this.webView = view;
		// initView runs each time a view is set, so each new view gets its own clients and bridge.
		initView();
	}

	public String getPageHtml() {
		return extractHtmlFromView(webView,textResult);
	}

	public WebView createWebView() {
		// Each extraction view registers a bridge on its own TextResult, so its answers never
		// reach the main view's waiters.
		ExtractWebView w = new ExtractWebView(context);
		w.addJavascriptInterface(new DefaultInterface(w.getTextResult()), "extractText");
		
		return w;
	}

   private String readAssetText(String path) {
    	InputStream input = null;
    	String val;
    	
    	// The path is relative, so it resolves inside the WebBrowser class's package; an
    	// IOException while reading gives null.
    	input = WebBrowser.class.getResourceAsStream(path);
    	try {
    		val = FileUtils.readString(input);
    	} catch (IOException ex) {
    		val = null;
    	} finally {
    		if (input != null) try {input.close();} catch (Exception ex) {}
    	}
    	
    	return val;
    }

	public Context getContext() {
		return context;
	}
}
