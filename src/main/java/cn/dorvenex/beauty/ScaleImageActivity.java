/*
 * Full-screen view of one picture whose URL arrives in the intent extra under
 * PageItemFragment.IMG_URL. onCreate starts the image load, and when L.D is false it also requests
 * an interstitial and a banner ad. The loader callback fills mBitmap and mImgUri, and both
 * options-menu actions depend on those fields. Saving hands the bitmap to SaveImageToSDCard and
 * then registers the file in the MediaStore; setting a wallpaper passes the bitmap to the system.
 * Each action sends its own analytics event before doing its work.
 */
package cn.dorvenex.beauty;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;

/**
 * 图片大图显示界面
 * 
 * 
 */
public class ScaleImageActivity extends Activity {
	/**
	 * URL taken from the launching intent; mImgUri is instead the URL the loader reports on
	 * completion, and that one names the saved file.
	 */
	private String uri;
	private Bitmap mBitmap;
	private String mImgUri;
	/**
	 * Absolute path of the last file that save targeted, set by the SavePathListener callback;
	 * used in the toast and in the MediaStore record.
	 */
	private String mPath;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Same placeholders, caching and RGB_565 decoding as the pager page uses.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_temp)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565).build();// 设置图片的解码类型//
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_scale);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setIcon(R.drawable.ic_title);
		getActionBar().setTitle(getString(R.string.scale_title));
		// 获取url
		uri = getIntent().getExtras().getString(PageItemFragment.IMG_URL);
		final ImageView iv = (ImageView) findViewById(R.id.scale_pic);
		// Only completion is handled; start, failure and cancellation are left empty, so a failed
		// load just shows the error drawable.
		mImageLoader.displayImage(uri, iv, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// mBitmap and mImgUri stay null until this runs; until then the menu actions report
				// failure.
				mBitmap = loadedImage;
				mImgUri = imageUri;
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
		// Ads are requested only when L.D is false.
		if (!L.D) {
			MainActivity.addInterstitialAd(this);
			AdView adView = (AdView) findViewById(R.id.scale_banner);
			showBannerAd(adView);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.scale_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 保存图片 {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Value returned to the framework; true marks the item as handled.
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.save_pic:
			// Tracking fires whether or not the save succeeds.
			sendScaleActivitySaveMenuItemTracking();
			// 将图片保存到sdcard
			boolean isSaved = mBitmap != null && SaveImageToSDCard.newInstance().save(mBitmap,
					mImgUri, new SaveImageToSDCard.SavePathListener() {

						@Override
						public void onCreatedFilePath(String savePath) {
							mPath = savePath;
						}
					});

			// save calls the listener before returning, so mPath already holds the new path here.
			// When mBitmap is null, the && skips save and mPath keeps any earlier value, but in
			// that case only the failure toast is shown.
			if (isSaved) {
				Toast.makeText(this,
						getString(R.string.save_msg) + mPath,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.save_failed),
						Toast.LENGTH_SHORT).show();
			}

			// Registers the written file with the media database so gallery apps can list it. The
			// name comes from mImgUri by the same rule SaveImageToSDCard used, and DATE_TAKEN is
			// the save time in milliseconds.
			if (isSaved) {
				// 设置图片其他信息
				ContentResolver resolver = getContentResolver();
				ContentValues values = new ContentValues();

				// 图片名称
				String fileName = SaveImageToSDCard.parseFileName(mImgUri);
				values.put(MediaStore.Images.Media.TITLE, fileName);
				values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);

				// 拍摄时间
				values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

				// mime_type
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

				// 文件路径
				values.put(MediaStore.Images.Media.DATA, mPath);

				// 将信息写入数据库
				resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}

			// The save item always reports handled, even after a failed save; the wallpaper item
			// below reports its actual outcome.
			result = true;
			break;
		case R.id.set_wallpaper:
			sendScaleActivitySetWallpaperMenuItemTracking();

			boolean isSetWallpaperSuccess = false;
			try {
				// Throws IOException when the wallpaper cannot be set, which skips the success
				// flag and toast; so does a picture that has not loaded.
				if (mBitmap == null) {
					throw new IOException("The picture has not loaded");
				}
				// Context.setWallpaper replaces the system wallpaper with this bitmap.
				setWallpaper(mBitmap);// 设置为墙纸
				isSetWallpaperSuccess = true;
				Toast.makeText(this, getString(R.string.set_wallpaper_success),
						Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.set_wallpaper_failed),
						Toast.LENGTH_SHORT).show();
			}
			result = isSetWallpaperSuccess;
			break;
		default:
			// Any other item, such as the home button shown by setDisplayHomeAsUpEnabled, goes to
			// the base Activity implementation.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 大图界面保存图片的tracking
	 */
	private void sendScaleActivitySaveMenuItemTracking() {
		// Both tracking methods set the screen name first so the event is recorded under this
		// screen; they differ only in the event category.
		Tracker tracker = ((MeituShenYan) getApplication()).getAppTracker();
		tracker.setScreenName(getString(R.string.scale_activity_screen));
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(
				getString(R.string.scale_activity_save_pic_category),
				getString(R.string.clicked_action));
		tracker.send(builder.build());
	}

	/**
	 * 大图界面设置为墙纸的tracking
	 */
	private void sendScaleActivitySetWallpaperMenuItemTracking() {
		Tracker tracker = ((MeituShenYan) getApplication()).getAppTracker();
		tracker.setScreenName(getString(R.string.scale_activity_screen));
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(
				getString(R.string.scale_activity_setwallpaper_category),
				getString(R.string.clicked_action));
		tracker.send(builder.build());
	}

	/**
	 * 显示google横幅广告
	 */
	private void showBannerAd(AdView adView) {
		// Sends a default ad request with no extra targeting.
		AdRequest.Builder builder = new AdRequest.Builder();
		adView.loadAd(builder.build());
	}
}
