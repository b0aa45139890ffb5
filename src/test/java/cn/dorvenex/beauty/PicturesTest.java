/*
 * Follows a post from the main list into DetailActivity and one of its pictures into
 * ScaleImageActivity. The tests check the pages, the picture address passed along, saving to the
 * public Pictures folder and setting the wallpaper. They also check the failure toasts when no
 * picture has loaded. The helpers chain: openFirstPicture builds on openFirstPost and
 * loadedPicture, and each waits for the app's threads through waitFor.
 */
package cn.dorvenex.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import picturesite.PictureSite;

public class PicturesTest extends SiteTestCase {

	private String pictureURL(int number) {
		return String.format("http://localhost:%d/wp-content/uploads/%s/%02d.jpg", PictureSite.PORT,
				site.posts.get(0).slug, number);
	}

	/** Taps the first post of the main list and starts the post screen that it asks for. */
	private ActivityController<DetailActivity> openFirstPost() throws Exception {
		MainActivity main = startMain().get();
		ListView list = main.findViewById(R.id.list);
		// The click asks the main activity to start the post screen; Robolectric only records that
		// intent, so the screen is built from it by hand.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		ViewPager pager = controller.get().findViewById(R.id.pager);
		// Waits until the background fetch of the post page has filled the adapter.
		waitFor(() -> pager.getAdapter().getCount() > 0);
		return controller;
	}

	/** The picture of the pager's current page, once it is loaded. */
	private static ImageView loadedPicture(DetailActivity detail) throws Exception {
		ViewPager pager = detail.findViewById(R.id.pager);
		// A page view counts as loaded once it is enabled, which is when a tap on it can open the
		// picture.
		waitFor(() -> pager.getChildCount() > 0 && pager.getChildAt(0).isEnabled());
		return (ImageView) pager.getChildAt(0);
	}

	/** Taps the first post's first picture and starts the large picture screen, its picture loaded. */
	private ScaleImageActivity openFirstPicture() throws Exception {
		DetailActivity detail = openFirstPost().get();
		loadedPicture(detail).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		ScaleImageActivity activity = Robolectric.buildActivity(ScaleImageActivity.class, intent).setup().get();
		ImageView picture = activity.findViewById(R.id.scale_pic);
		// The picture counts as loaded once its drawable no longer comes from the ic_temp
		// resource.
		waitFor(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.ic_temp);
		return activity;
	}

	@Test
	public void tappingAPostShowsItsPicturesInThePager() throws Exception {
		DetailActivity detail = openFirstPost().get();
		PictureSite.Post post = site.posts.get(0);
		assertEquals(post.title, detail.getActionBar().getTitle());
		assertEquals(post.pictures, ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());
		// The first fragment in the manager is taken as page 0, whose address must be picture 01.
		PageItemFragment first = (PageItemFragment) detail.getSupportFragmentManager().getFragments().get(0);
		assertEquals(pictureURL(1), first.getArguments().getString("src_url"));
	}

	@Test
	public void tappingALoadedPictureOpensTheLargePicture() throws Exception {
		ActivityController<DetailActivity> controller = openFirstPost();
		loadedPicture(controller.get()).performClick();
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(ScaleImageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(pictureURL(1), intent.getStringExtra(PageItemFragment.IMG_URL));

		// A picture restored with its page, as when paging back, shows and opens without loading again.
		site.stop();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		// recreate runs the same save-and-restore cycle that paging back causes.
		controller.recreate();
		ViewPager pager = controller.get().findViewById(R.id.pager);
		ImageView restored = (ImageView) pager.getChildAt(0);
		assertTrue(restored.isEnabled());
		restored.performClick();
		assertEquals(pictureURL(1), shadowOf(controller.get()).getNextStartedActivity()
				.getStringExtra(PageItemFragment.IMG_URL));
	}

	@Test
	public void saveWritesThePictureUnderPictures() throws Exception {
		ScaleImageActivity activity = openFirstPicture();
		shadowOf(activity).clickMenuItem(R.id.save_pic);
		// The file name is the post slug plus the two-digit picture number, for example
		// slug_01.jpg.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				site.posts.get(0).slug + "_01.jpg");
		assertTrue(saved.length() > 0);
		assertEquals(activity.getString(R.string.save_msg) + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		// The first media-store insert must record the saved file's path in its DATA column.
		assertEquals(saved.getAbsolutePath(), shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString(MediaStore.Images.Media.DATA));
	}

	@Test
	public void setAsWallpaperSetsThePicture() throws Exception {
		ScaleImageActivity activity = openFirstPicture();
		shadowOf(activity).clickMenuItem(R.id.set_wallpaper);
		assertEquals(activity.getString(R.string.set_wallpaper_success), ShadowToast.getTextOfLatestToast());
		// The shadow keeps the bitmap given for the system wallpaper, which must now exist.
		assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void saveAndWallpaperBeforeThePictureLoadsSayTheyFailed() throws Exception {
		// The main screen starts first and then the site stops, so the picture screen, opened
		// directly, can never load its picture.
		startMain();
		site.stop();
		Intent intent = new Intent().putExtra(PageItemFragment.IMG_URL, pictureURL(1));
		ScaleImageActivity activity = Robolectric.buildActivity(ScaleImageActivity.class, intent).setup().get();
		shadowOf(activity).clickMenuItem(R.id.save_pic);
		assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(R.id.set_wallpaper);
		assertEquals(activity.getString(R.string.set_wallpaper_failed), ShadowToast.getTextOfLatestToast());
	}
}
