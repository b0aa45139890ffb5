/*
 * Shows one pager page: a single remote picture loaded into an ImageView through the shared
 * Universal Image Loader instance. The view stays disabled, and so ignores taps, until a bitmap is
 * on screen. The loaded bitmap is kept in a field and written to the saved-state bundle, so a
 * recreated fragment shows it at once without loading again. A tap sends an analytics click event
 * and then opens ScaleImageActivity with the same URL.
 */
package cn.dorvenex.beauty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 主界面中每个pager item的显示
 * 
 */
public class PageItemFragment extends Fragment {
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Placeholder drawables cover the loading, empty-URL and failed cases. Results are cached both
	 * in memory and on disk, and RGB_565 decodes at two bytes per pixel with no alpha, half the
	 * size of ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_temp)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.bitmapConfig(Bitmap.Config.RGB_565).build();// 设置图片的解码类型//
	/**
	 * Extra key under which ScaleImageActivity reads the picture's URL.
	 */
	public static final String IMG_URL = "img_rul";
	// 保存fragment的状态
	Bitmap bmp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取bundle中图片被解析出来的真实url
		Bundle args = getArguments();
		// The fragment must be created with an arguments bundle holding the picture URL under
		// "src_url"; the click handler below reuses the same value.
		final String uri = args.getString("src_url");

		// inflate layout
		View mv = inflater.inflate(R.layout.item_page_fragment, null);

		final ImageView imageView = (ImageView) mv.findViewById(R.id.pic);
		// A disabled view does not fire its click listener, so the full-screen page cannot open
		// before a picture is shown; both branches below re-enable it.
		imageView.setEnabled(false);
		// 如果状态被保存，则直接显示；否则加载图片
		if (savedInstanceState != null
				&& savedInstanceState.getParcelable("bmp") != null) {
			// Restoring from the bundle skips the loader entirely. The null check matters because
			// onSaveInstanceState stores bmp even when no load has finished.
			imageView.setImageBitmap((Bitmap) savedInstanceState
					.getParcelable("bmp"));
			imageView.setEnabled(true);
		} else {
			mImageLoader.displayImage(uri, imageView, options,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// Kept only so onSaveInstanceState can put it in the bundle; when a
							// load fails this callback does not run and bmp stays null.
							bmp = loadedImage;
							L.i("PageItemFragment", "imageUri" + imageUri);
							imageView.setEnabled(true);
						}

					});
		}
		// 点击image，跳转到大图界面
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ScaleImageActivity.class);
				intent.putExtra(IMG_URL, uri);
				// The analytics event is sent before the activity starts, and the transition
				// override comes after startActivity so it applies to this switch.
				sendDetailPageOnClickTracking(uri);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);// 跳转到大图界面，转场动画
			}
		});
		return mv;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 保存image的状态
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("bmp", bmp);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 点击图片的tracking
	 * 
	 * @param uri
	 */
	private void sendDetailPageOnClickTracking(String uri) {
		// Casts the application object to MeituShenYan. The screen name is set on the tracker
		// before the event so the hit is recorded under this screen, and the URL travels as an
		// extra field under the IMG_URL key.
		Tracker tracker = ((MeituShenYan) getActivity().getApplication())
				.getAppTracker();
		tracker.setScreenName(getString(R.string.detatil_page_fragment_screen_name));
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
				.setCategory(
						getString(R.string.detatil_page_fragment_OnItemClick_categiory))
				.set(IMG_URL, uri)
				.setAction(getString(R.string.clicked_action));
		tracker.send(builder.build());
	}
}
