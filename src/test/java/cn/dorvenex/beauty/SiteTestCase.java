/*
 * Base class for the app tests. Each test gets a freshly started PictureSite, and at the end the
 * site stops and the ImageLoader singleton is destroyed, so no images or setup carry over to the
 * next test. The static helpers poll the main looper while background threads work, start the main
 * screen and read the list's titles. They also do by hand the WebView and drawer work that
 * Robolectric skips.
 */
package cn.dorvenex.beauty;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import picturesite.PictureSite;

/** Runs the app under Robolectric against the picture site stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTestCase {
	protected PictureSite site;

	@Before
	public void startSite() throws IOException {
		site = PictureSite.start();
	}

	@After
	public void stopSite() {
		site.stop();
		ImageLoader.getInstance().destroy();
	}

	/** Runs the main looper while the app's other threads work, until done holds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Fails after 15 seconds; each round sleeps 20 ms to give other threads time, then runs
		// the main-thread work they posted.
		long end = System.currentTimeMillis() + 15000;
		// One idle before the first check lets a condition already met by pending main-thread work
		// pass without sleeping.
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the launcher activity and waits until its list shows posts. */
	static ActivityController<MainActivity> startMain() throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final ListView list = controller.get().findViewById(R.id.list);
		// The count must be greater than 1 because the Load more footer counts as a row even when
		// no posts are shown.
		waitFor(() -> list.getAdapter().getCount() > 1);
		return controller;
	}

	static List<String> titlesOf(List<PictureSite.Post> posts) {
		return posts.stream().map(post -> post.title).toList();
	}

	/** The titles that the list shows, the Load more footer left out. */
	static List<String> titles(MainActivity activity) {
		ListView list = activity.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		List<String> titles = new ArrayList<String>();
		// Footers sit at the end of the adapter, so stopping at count minus footer count reads
		// only post rows: with 8 rows and 1 footer, rows 0 to 6 are read.
		for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((android.widget.TextView) adapter.getView(i, null, list).findViewById(R.id.title)).getText()
					.toString());
		}
		return titles;
	}

	/**
	 * Does the WebView's part, which Robolectric's WebView leaves out: fetches the URL it was last told to load,
	 * finishes the page, and hands its HTML to the "Android" interface as R.string.script does.
	 */
	static void runWebView(MainActivity activity) throws Exception {
		WebView webView = activity.findViewById(R.id.webView1);
		ShadowWebView shadow = shadowOf(webView);
		String url = shadow.getLastLoadedUrl();
		String html = Jsoup.connect(url).get().outerHtml();
		shadow.getWebViewClient().onPageFinished(webView, url);
		// onPageFinished must have made the app load R.string.script, the step that hands the HTML
		// to the interface.
		assertTrue(shadow.getLastLoadedUrl().equals(activity.getString(R.string.script)));
		((HtmlJavascriptInterface) shadow.getJavascriptInterface("Android")).showHtml(html);
		// Runs the handler message that showHtml posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs a second of frames; Robolectric draws nothing, so the drawer's scroll is computed here as a draw would. */
	static void runFrames(MainActivity activity) {
		DrawerLayout drawer = activity.findViewById(R.id.left_drawer_layout);
		// 60 steps of 16 ms make about one second of frames, which the tests rely on for the
		// drawer to finish opening or closing.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
	}
}
