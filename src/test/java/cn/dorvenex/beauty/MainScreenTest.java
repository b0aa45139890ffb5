/*
 * Drives MainActivity against the local picture site. The first start loads the home page and
 * caches it in the "index" file, and a later start shows that cache while the site is stopped.
 * Refresh loads the page again. A failed load shows a toast whose text depends on whether a
 * network is present. The go-top button appears once the list passes its second row, and analytics
 * events reach the Tracker's log.
 */
package cn.dorvenex.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import picturesite.PictureSite;

public class MainScreenTest extends SiteTestCase {

	@Test
	public void firstStartLoadsTheHomePageAndCachesIt() throws Exception {
		MainActivity activity = startMain().get();
		assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
		File index = new File(activity.getFilesDir(), "index");
		assertEquals(titlesOf(site.posts.subList(0, PictureSite.HOME_PAGE_SIZE)), titles(activity));
		assertTrue(index.exists());
		// The flag must be cleared after the first start; because the lookup defaults to true, a
		// missing key also fails.
		assertFalse(activity.getSharedPreferences("flags", Context.MODE_PRIVATE).getBoolean("FIRST_INSTALL", true));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void startAgainShowsTheCachedListWithoutTheSite() throws Exception {
		// The first run leaves the cache behind; stopping the site afterwards means the second
		// start can show only what it reads from that cache.
		startMain().pause().stop().destroy();
		site.stop();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Two seconds of main-looper time let delayed work scheduled by the start run before the
		// checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(titlesOf(site.posts.subList(0, PictureSite.HOME_PAGE_SIZE)), titles(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void refreshFetchesTheHomePageAgainAndResetsTheTitle() throws Exception {
		MainActivity activity = startMain().get();
		activity.getActionBar().setTitle("other");
		File index = new File(activity.getFilesDir(), "index");
		// Deleting the cache turns its reappearance into the signal that the refresh has finished,
		// which waitFor polls for.
		assertTrue(index.delete());
		shadowOf(activity).clickMenuItem(R.id.refresh);
		waitFor(index::exists);
		assertEquals(activity.getString(R.string.app_name), activity.getActionBar().getTitle());
		assertEquals(titlesOf(site.posts.subList(0, PictureSite.HOME_PAGE_SIZE)), titles(activity));
	}

	@Test
	public void failingLoadToastsWhetherTheNetworkIsPoorOrOff() throws Exception {
		MainActivity activity = startMain().get();
		// With the site down but a network still reported, the load fails and the poor-network
		// message is expected.
		site.stop();
		shadowOf(activity).clickMenuItem(R.id.refresh);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.network_poor_and_try_again), ShadowToast.getTextOfLatestToast());

		// Cleared so the next wait only ends on a new toast.
		ShadowToast.reset();
		// With no active network, the refresh must give the network-disabled message and leave the
		// list from the start in place.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		shadowOf(activity).clickMenuItem(R.id.refresh);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.network_disable), ShadowToast.getTextOfLatestToast());
		assertEquals(titlesOf(site.posts.subList(0, PictureSite.HOME_PAGE_SIZE)), titles(activity));
	}

	@Test
	public void goTopShowsPastTheSecondRowAndScrollsBack() throws Exception {
		MainActivity activity = startMain().get();
		ListView list = activity.findViewById(R.id.list);
		View goTop = activity.findViewById(R.id.goTop);
		assertEquals(View.INVISIBLE, goTop.getVisibility());
		// Selecting row 2 moves the list past its second row, the point at which the button must
		// show.
		list.setSelection(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, list.getFirstVisiblePosition());
		assertEquals(View.VISIBLE, goTop.getVisibility());

		// The click must return the list to row 0 and hide the button again.
		goTop.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, list.getFirstVisiblePosition());
		assertEquals(View.INVISIBLE, goTop.getVisibility());
	}

	@Test
	public void adsAndTrackingRunThroughTheStandIns() throws Exception {
		MainActivity activity = startMain().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		activity.findViewById(R.id.goTop).performClick();
		// Hits are read back from the log under the tag "Tracker" as text holding field=value
		// pairs such as category=Language.
		List<String> hits = ShadowLog.getLogsForTag("Tracker").stream().map(log -> log.msg).toList();
		assertTrue(hits.toString(), hits.stream().anyMatch(hit -> hit.contains("category=Language")));
		assertTrue(hits.toString(), hits.stream().anyMatch(hit -> hit.contains("category=GoTop")));
	}
}
