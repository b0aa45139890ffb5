/*
 * Covers the drawer's tags and the Load more footer, both of which the app loads through its
 * WebView; runWebView supplies the HTML. A tag click must close the drawer, set the title and list
 * the tag's posts. Load more must append the next page until none is left. A tag page must come
 * back from the cache on restart, and Load more must cope with too few pager links.
 */
package cn.dorvenex.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import picturesite.PictureSite;

public class TagsTest extends SiteTestCase {

	/** Opens the drawer with the action bar's home button and taps the first tag. */
	private static void tapFirstTag(MainActivity activity) {
		shadowOf(activity).clickMenuItem(android.R.id.home);
		// The drawer moves only while frames run, so frames run before the tap and again after it
		// to let the drawer close.
		runFrames(activity);
		GridView grid = activity.findViewById(R.id.left_grid_view);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		runFrames(activity);
	}

	/** The list's Load more footer. */
	private static View loadMoreButton(MainActivity activity) {
		ListView list = activity.findViewById(R.id.list);
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	@Test
	public void tagClickShowsTheTagsPosts() throws Exception {
		MainActivity activity = startMain().get();
		DrawerLayout drawer = activity.findViewById(R.id.left_drawer_layout);
		View menu = activity.findViewById(R.id.left_menu_layout);
		tapFirstTag(activity);
		String tag = activity.getResources().getStringArray(R.array.tag_names)[0];
		assertFalse(drawer.isDrawerOpen(menu));
		assertEquals(tag, activity.getActionBar().getTitle());
		WebView webView = activity.findViewById(R.id.webView1);
		// The first tag's page goes to the WebView rather than being fetched directly.
		assertEquals(activity.getString(R.string.site_url) + "tag/garden/", shadowOf(webView).getLastLoadedUrl());
		runWebView(activity);
		assertEquals(titlesOf(site.tagged("garden").subList(0, PictureSite.TAG_PAGE_SIZE)), titles(activity));

		// A second tap on the tag already shown closes the drawer but loads no page: the last URL
		// stays the script from the first load.
		tapFirstTag(activity);
		assertFalse(drawer.isDrawerOpen(menu));
		assertEquals(activity.getString(R.string.script), shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void loadMoreAppendsTheNextPageUntilThereIsNoMore() throws Exception {
		MainActivity activity = startMain().get();
		View loadMore = loadMoreButton(activity);
		loadMore.performClick();
		// The button stays disabled while its page loads and is enabled again once the HTML
		// arrives.
		assertFalse(loadMore.isEnabled());
		runWebView(activity);
		assertTrue(loadMore.isEnabled());
		assertEquals(titlesOf(site.posts.subList(0, 2 * PictureSite.HOME_PAGE_SIZE)), titles(activity));

		// The second click finds no further page, so it only toasts, and the WebView's last URL is
		// still the script.
		loadMore.performClick();
		assertEquals(activity.getString(R.string.network_poor_or_no_more), ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.script), shadowOf((WebView) activity.findViewById(R.id.webView1))
				.getLastLoadedUrl());
	}

	@Test
	public void leavingOnATagPageBringsItBackOnTheNextStart() throws Exception {
		ActivityController<MainActivity> controller = startMain();
		tapFirstTag(controller.get());
		runWebView(controller.get());
		// userLeaving sends the leave hint before the usual teardown; with the site down, the
		// restart has to rebuild the tag page from its cache.
		controller.userLeaving().pause().stop().destroy();
		site.stop();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(activity.getResources().getStringArray(R.array.tag_names)[0], activity.getActionBar().getTitle());
		assertEquals(titlesOf(site.tagged("garden").subList(0, PictureSite.TAG_PAGE_SIZE)), titles(activity));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void loadMoreWithTooFewPagerLinksDoesNotCrash() throws Exception {
		// A list kept when the activity is recreated has no pager links yet: Load more loads nothing.
		ActivityController<MainActivity> controller = startMain();
		controller.recreate();
		loadMoreButton(controller.get()).performClick();
		// Null shows that the WebView was never told to load anything.
		assertNull(shadowOf((WebView) controller.get().findViewById(R.id.webView1)).getLastLoadedUrl());

		// A cached page whose pager links only its first page has no more.
		Document page = Jsoup.connect(controller.get().getString(R.string.site_url)).get();
		Elements links = page.select("#pager a");
		// Only the first link stays, one short of the pair that Meizitu's comment reads as next
		// page and last page.
		links.subList(1, links.size()).forEach(Element::remove);
		// Overwrites the "index" cache, so the next start reads this page from it.
		Files.writeString(new File(controller.get().getFilesDir(), "index").toPath(), page.outerHtml());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		loadMoreButton(activity).performClick();
		assertEquals(activity.getString(R.string.network_poor_or_no_more), ShadowToast.getTextOfLatestToast());
	}
}
