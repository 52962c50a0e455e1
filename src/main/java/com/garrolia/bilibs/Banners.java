package com.garrolia.bilibs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

public class Banners extends AsyncTask<Void, Void, Void> {
	public static final String PREFS_PRIVATE = "PREFS_PRIVATE";
	// Znalezienie ORAZ
	static final Pattern URL_PATTERN = Pattern
			.compile("\\(ORAZ\\)([^(]+)\\(MD5\\)([^(]+)");
	// znalezienie POCZ
	static final Pattern POCZ_PATTERN = Pattern.compile("^banner://([^(]+)");
	/**
	 * One client instance serves both postWebBaners and postData.
	 */
	private HttpClient httpclient = new DefaultHttpClient();
	/**
	 * Reader for the current response body; postWebBaners and postData both assign it and close it
	 * in their finally blocks.
	 */
	private BufferedReader in = null;
	private Context context = null;
	private Activity myActivity = null;
	private WebView webView = null;
	private boolean bannersReady = false;
	/**
	 * When true, showBanners leaves the dialog window at its default size instead of 80% of the
	 * display width.
	 */
	private boolean largeScreen = false;
	private Dialog dialog = null;
	private SharedPreferences sharedPreferences;
	private Editor editor;
	private String applicationName;

	public Banners(Context context, String applicationName) {
		this(context, applicationName, false);
	}

	/**
	 * The context must be an Activity, because it is cast here and used to create the WebView,
	 * read the display width and post work to the UI thread.
	 */
	public Banners(Context context, String applicationName, boolean largeScreen) {
		this.context = context;
		this.largeScreen = largeScreen;
		this.myActivity = (Activity) context;
		this.applicationName = applicationName;
		// These preferences map each downloaded image's file name to the MD5 value given for its
		// last successful download.
		sharedPreferences = context.getSharedPreferences(PREFS_PRIVATE,
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		initWebView();
	}

	/**
	 * JavaScript is enabled and the WebView cache is bypassed, so each load reads the cached page
	 * file afresh.
	 */
	private void initWebView() {
		webView = new WebView(myActivity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);

		webView.setWebViewClient(new WebViewClient() {

			public void onPageStarted(WebView view, String url,
					android.graphics.Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			};

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("MAIN", "shouldOverrideUrlLoading " + url);
				// market
				if (url.startsWith("http://goto")
						&& NetworkUtils.isNetworkAvailable(context)) {
					Log.i("MAIN", "shouldOverrideUrlLoading MARKET");
					// postData blocks on the network, so it runs in a background task; its reply
					// is opened only if NetworkUtils.isViewableLink accepts it.
					new AsyncTask<String, Void, String>() {
						@Override
						protected String doInBackground(String... urls) {
							return postData(urls[0]);
						}

						@Override
						protected void onPostExecute(String link) {
							if (NetworkUtils.isViewableLink(link)) {
								Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri
										.parse(link));
								context.startActivity(goToMarket);
							}
						}
					}.execute(url);
					return true;
				} else {
					if (!bannersReady) {
						Matcher m = POCZ_PATTERN.matcher(url);
						if (m.find()) {

							String myUrl = "http://" + m.group(1);
							Log.i("MAIN", "url=" + "http://" + m.group(1));
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									Matcher m = URL_PATTERN.matcher(url);
									while (m.find()) {
										String img = m.group(1);
										String md5 = m.group(2);
										downloadFile(myUrl, img, md5);
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									// The page is reloaded from the cached file once every listed
									// image has been handled, whether or not each download
									// succeeded.
									webView.loadUrl("file://"
											+ context.getFilesDir().toString() + "/"
											+ applicationName + ".html");
									bannersReady = true;
								}
							}.execute();
							return true;
						} else {
							Log
									.e("MAIN",
											"Error shouldOverrideUrlLoading : wrong pattern");
						}
					}
				}
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// After each page load, a javascript: URL stretches the body to full height and
				// makes its overflow visible.
				view
						.loadUrl("javascript:document.body.style.height='100%';document.body.style.overflow='visible';void(0);");
			}
		});
	}

	/**
	 * Must run on the UI thread. The dialog is shown and cancelled once before its window is
	 * resized, then shown again; unless largeScreen is set, the width is width * 8 / 10 in integer
	 * arithmetic, e.g. 720 px gives 576 px, with the height wrapping the content.
	 */
	public void showBanners() {
		dialog = new Dialog(context);
		int width = myActivity.getWindowManager().getDefaultDisplay()
				.getWidth();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(getWebView());
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.cancel();
		if (largeScreen == false)
			dialog.getWindow().setLayout(width * 8 / 10,
					LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * Removes the WebView from any earlier parent first, because Android throws when a view that
	 * already has a parent is added again; this lets it be placed in a new dialog or layout each
	 * time.
	 */
	public WebView getWebView() {
		if (webView.getParent() != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		return webView;
	}

	private void downloadFile(String url, String img, String md5) {
		String file = context.getFilesDir().toString() + File.separator + img;
		String dirStructrure = file.subSequence(0, file.lastIndexOf("/"))
				.toString();
		String imageName = img.subSequence(img.lastIndexOf("/") + 1,
				img.length()).toString();

		// Paths that resolve outside the files directory are refused, e.g. an img of
		// ../shared_prefs/x.xml.
		if (!isInsideFilesDir(new File(file))) {
			Log.e("MAIN", "img = " + img + " poza katalogiem aplikacji");
			return;
		}

		if (new File(file).exists() && isFileTheSame(imageName, md5)) {
			Log.i("MAIN", "img = " + img + " juz sciagniety");
		} else {
			try {
				URL imageUrl = new URL(url + img);
				new File(dirStructrure).mkdirs();
				URLConnection ucon = imageUrl.openConnection();
				/*
				 * Define InputStreams to read from the URLConnection.
				 */
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				// The whole body is buffered in memory before the file is opened, so an error
				// while reading leaves any existing file untouched.
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				bis.close();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(baf.toByteArray());
				fos.close();
				editor.putString(imageName, md5);
				editor.commit();
				Log.i("MAIN", "img = " + img + " sciagam");
			} catch (IOException e) {
				Log.d("ImageManager", "Error: " + e);
			}
		}

	}

	/**
	 * Canonical paths resolve '..' and symbolic links before the prefix test; adding the separator
	 * means the files directory itself and a sibling such as files2 fail it. If either path can't
	 * be resolved, the target counts as outside.
	 */
	private boolean isInsideFilesDir(File target) {
		try {
			String base = context.getFilesDir().getCanonicalPath();
			String path = target.getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Only the stored hash is compared with the expected one; the file's contents are not hashed.
	 */
	private boolean isFileTheSame(String imageName, String md5) {
		String savedMd5 = sharedPreferences.getString(imageName, "");
		if (savedMd5.equals(md5))
			return true;
		return false;
	}

	public boolean isBannersReady() {
		return bannersReady;
	}

	/**
	 * Posts the application name, display language, device and model, display width and fixed
	 * fields as a form to the cross endpoint for applicationName. Response lines are joined
	 * without line breaks and trimmed; any protocol or I/O failure returns null, which
	 * doInBackground treats as nothing to save.
	 */
	public String postWebBaners() {
		// oper polaczenie
		// i pobieranko danych
		StringBuffer sb = new StringBuffer();
		final Locale defaultLocale = Locale.getDefault();
		String language = defaultLocale.getDisplayLanguage();
		// Whitespace is stripped from the joined value, e.g. device foo and model Bar X become
		// fooBarX.
		String deviceModel = Build.DEVICE + Build.MODEL;
		deviceModel = deviceModel.replaceAll("\\s", "");
		HttpPost httppost = new HttpPost("http://goto.banners.example/cross/"
				+ applicationName);
		try {
			// utworzenie listy parametrow
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			// dodanie wybranych parametrow
			nameValuePairs.add(new BasicNameValuePair("game", applicationName));
			nameValuePairs.add(new BasicNameValuePair("lanuage", language));
			nameValuePairs.add(new BasicNameValuePair("user_id", "noID"));
			nameValuePairs.add(new BasicNameValuePair("device", deviceModel));
			nameValuePairs.add(new BasicNameValuePair("system", "android"));
			nameValuePairs.add(new BasicNameValuePair("autostart", "true"));
			nameValuePairs.add(new BasicNameValuePair("resolution", ""
					+ myActivity.getWindowManager()
							.getDefaultDisplay().getWidth()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httppost.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			httppost.setHeader("User-Agent", "(" + Build.MANUFACTURER + "/"
					+ Build.DEVICE + "/" + Build.MODEL + ")" + "API "
					+ Build.VERSION.SDK_INT + ". Language " + language);

			// tutaj wysylamy zadanko
			HttpResponse response = httpclient.execute(httppost);
			// wychapujemy cialo odpowiedzi i robimy z niego strumien
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			String line = "";
			// czytanie calego strumienia
			try {
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException ioe) {
				return null;
			} finally {
				if (in != null)
					// zeby uniknac wyciekow, musi byc zamkniety
					in.close();
			}
		} catch (ClientProtocolException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		return sb.toString().trim();
	}

	/**
	 * Posts an empty form to the given url with the same headers and returns the trimmed body,
	 * which the WebView client uses as the link to open; returns null on failure.
	 */
	public String postData(String url) {
		// oper polaczenie
		// i pobieranko danych
		StringBuffer sb = new StringBuffer();
		HttpPost httppost = new HttpPost(url);
		try {
			final Locale defaultLocale = Locale.getDefault();
			String language = defaultLocale.getDisplayLanguage();
			// utworzenie listy parametrow
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httppost.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			httppost.setHeader("User-Agent", "(" + Build.MANUFACTURER + "/"
					+ Build.DEVICE + "/" + Build.MODEL + ")" + "API "
					+ Build.VERSION.SDK_INT + ". Language " + language);

			// tutaj wysylamy zadanko
			HttpResponse response = httpclient.execute(httppost);
			// wychapujemy cialo odpowiedzi i robimy z niego strumien
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			String line = "";
			// czytanie calego strumienia
			try {
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException ioe) {
				return null;
			} finally {
				if (in != null)
					// zeby uniknac wyciekow, musi byc zamkniety
					in.close();
			}
		} catch (ClientProtocolException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		return sb.toString().trim();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Online, a fetched page overwrites the cached file, and the load is posted even when the
		// fetch returned null, so an earlier copy is shown if one exists. Offline, the file is
		// loaded only if it exists. WebView calls go through runOnUiThread because this method
		// runs on a worker thread.
		if (NetworkUtils.isNetworkAvailable(context)) {
			String htmlText = postWebBaners();
			Log.i("MAIN", "htmlText = " + htmlText);
			FileOutputStream fos;
			if (htmlText != null) {
				try {
					fos = myActivity.openFileOutput(applicationName
							+ ".html", Context.MODE_PRIVATE);
					fos.write(htmlText.getBytes());
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			myActivity.runOnUiThread(new Runnable() {
				public void run() {
					webView.loadUrl("file://" + context.getFilesDir().toString() + "/"
							+ applicationName + ".html");
				}
			});
		} else {
			String file = context.getFilesDir().toString() + File.separator
					+ applicationName + ".html";
			if (new File(file).exists()) {
				myActivity.runOnUiThread(new Runnable() {
					public void run() {
						webView.loadUrl("file://"
								+ context.getFilesDir().toString() + "/"
								+ applicationName + ".html");
					}
				});
			}
		}
		return null;
	}

}
