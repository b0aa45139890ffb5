/*
 * Main screen that lists entries parsed from HTML pages, each with a title, a thumbnail and a
 * detail URL. The rows are held in the static mData, shown by ListViewAdapter, and opened in
 * DetailActivity. Rows come from three sources: the cached "index" file at start-up, an AsyncTask
 * that reloads the head page, and mHandler, which parses HTML strings from messages with what 100
 * after a tag click or a load-more click has loaded a URL into the WebView. mAppend and isFromTag
 * are shared state that must be set before each load; they decide whether parsed rows replace or
 * extend mData and how pages are parsed. resetButtonState ends every load path and re-enables the
 * controls that the load disabled.
 */
package cn.dorvenex.beauty;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.nodes.Document;

public class MainActivity extends Activity {

	private static final String tag = "MainActivity";
	private static final String RESUMED = "resumed";
	private static final String PIC_THUMB = "thumb";
	/**
	 * Also used as HashMap keys for each row in mData and as Intent extra keys for DetailActivity,
	 * so renaming one changes both sides.
	 */
	public static final String PIC_HTML_URL = "hrel";
	public static final String TITLE = "title";
	/**
	 * Name of the private preference file that holds the first-install flag, the last selected tag
	 * title and the last isFromTag value.
	 */
	private static final String FLAG = "flags";
	private static final String FIRST_INSTALL = "FIRST_INSTALL";
	public static final String IS_FROM_TAG = "isFromTag";
	/**
	 * Static, so it outlives one activity instance; a recreated activity that skips reloading
	 * still shows the rows already in it.
	 */
	private static final ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
	private ListViewAdapter mAdapter;
	private ListView mListView;
	private Button mLoadMore, mGoTop;
	private RelativeLayout mLoadingImg;
	private ObjectAnimator mObjAnim, mObjAnimLoading;
	private DrawerLayout mDrawerLayout;
	private GridView mGridView;
	private LeftMenuShowToggleListener myToggleListener;
	private LeftGridViewAdapter mGridViewAdapter;
	/**
	 * Page URLs reported by the last parse; load-more reads the last two entries, and null or
	 * empty means there is nothing to load.
	 */
	private ArrayList<String> mNextPageStr;
	/**
	 * Document of the last non-append load, written to the "index" cache when the user leaves.
	 */
	private Document mLastDoc;
	private View mLeft_menu;
	private String mTagURL;
	private String mSelectedTagTitle;
	/**
	 * Head-page reload task; a tag click cancels it so its onPostExecute cannot overwrite the tag
	 * listing.
	 */
	private AsyncTask<String, Void, ArrayList<MeizituEntity>> mTask;
	private AdView mAdView;
	private WebView mWebView;
	private ImageLoader imgLoader = ImageLoader.getInstance();// 加载图片
	private DisplayImageOptions options;// 图片加载参数设置

	/*
	 * 标识新加载的数据是否追加到当前列表末尾（加载更多时为true）
	 */
	private boolean mAppend = false;
	/*
	 * 标识当前listview的数据是否来自带tag链接 初始值为false，点击tag设置为true；点击刷新重置为false
	 */
	private Boolean isFromTag = false;

	/**
	 * Defaults to true when the key is absent, so a fresh install keeps the loading overlay until
	 * the first load finishes.
	 */
	private boolean isFirstInstall() {
		return getSharedPreferences(FLAG, MODE_PRIVATE).getBoolean(
				FIRST_INSTALL, true);

	}

	private void setNotFirstInstallFlag() {
		getSharedPreferences(FLAG, MODE_PRIVATE).edit()
				.putBoolean(FIRST_INSTALL, false).commit();
	}

	/**
	 * Restores the tag title that onUserLeaveHint stored; with none stored, the layout's default
	 * title stays.
	 */
	private void setActionBarTitleWhenCreateActivity() {
		String title = getSharedPreferences(FLAG, MODE_PRIVATE).getString(
				TITLE, null);
		if (title != null) {
			getActionBar().setTitle(title);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, or the framework
		// throws.
		getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_main);
		setProgressBarIndeterminateVisibility(false);
		setActionBarTitleWhenCreateActivity();
		getActionBar().setIcon(R.drawable.ic_title);
		// 设置图片加载参数
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_temp) // 加载图片时的图片
				.showImageForEmptyUri(R.drawable.ic_empty) // 没有图片资源时的默认图片
				.showImageOnFail(R.drawable.ic_error) // 加载失败时的图片
				.cacheInMemory(true)// 启用内存缓存
				.cacheOnDisk(true)// 启用外存缓存
				.considerExifParams(true) // 考虑EXIF参数
				.bitmapConfig(Bitmap.Config.RGB_565)// 使用的图片解码类型
				.build();// 创建参数
		// One bitmap size per URI in memory, five loader threads, and a 10 * 1024 * 1024 =
		// 10485760 byte LRU memory cache.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				this)
				.denyCacheImageMultipleSizesInMemory()
				.threadPoolSize(5)
				.memoryCache(
						new LruMemoryCache(10 * 1024 * 1024))
				.memoryCacheSize(10 * 1024 * 1024).build();

		// 全局初始化此配置
		imgLoader.init(configuration);

		// Order matters: initListView creates mAdapter, mLoadMore and mGoTop, which doWorkflow's
		// cache load and resetButtonState use, and getWebViewReference must assign mWebView before
		// a tag click can load into it.
		initListView();
		initLeftMenu();
		getWebViewReference();
		doWorkflow(savedInstanceState);
		sendLanguage();

	}

	/**
	 * Shows the loading overlay only on a first install, then fills the list from the cache, or
	 * from the network when the cache yields nothing.
	 */
	private void doWorkflow(Bundle savedInstanceState) {

		mLoadingImg = (RelativeLayout) findViewById(R.id.loading);
		if (isFirstInstall()) {
			// Kept so resetButtonState can end it; both places check isFirstInstall, so it is
			// created whenever it will later be ended.
			mObjAnimLoading = Animations.rotationYanim(mLoadingImg);
		} else {
			mLoadingImg.setVisibility(View.GONE);
		}

		// RESUMED is only ever set by onSaveInstanceState, so a recreated activity skips both
		// cache and network and relies on the static mData.
		if (savedInstanceState == null
				|| !savedInstanceState.getBoolean(RESUMED)) {
			// True means the cache file was missing, unreadable or produced an empty list.
			boolean reLoadFromNetwork = tryLoadPreDataFromFile();
			if (reLoadFromNetwork) {
				mTask = reLoadFromNetworkAsyncTask().execute();
			}
		} else {
			L.i(tag,
					"savedInstanceState != null && savedInstanceState.getBoolean(RESUMED)");
		}

		if (!L.D) {
			addInterstitialAd(this);
		}

	}

	private void initLeftMenu() {
		mLeft_menu = findViewById(R.id.left_menu_layout);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.left_drawer_layout);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		myToggleListener = new LeftMenuShowToggleListener(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.tags_title, R.string.app_name);
		mDrawerLayout.setDrawerListener(myToggleListener);

		mGridView = (GridView) findViewById(R.id.left_grid_view);
		mGridViewAdapter = LeftGridViewAdapter.newInstance(this);
		mGridView.setAdapter(mGridViewAdapter);
		mGridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		mGridView.setSelected(true);
		mGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> gridview, View itemView,
							int position, long id) {

						// preTagId starts at -1, so the first click always loads; clicking the tag
						// already shown only closes the drawer.
						if (preTagId == (int) id) {
							mDrawerLayout.closeDrawer(mLeft_menu);
						} else {
							preTagId = (int) id;
							if (mTask != null) {
								// AsyncTask.cancel stops onPostExecute from running, so an older
								// head-page result cannot replace the tag rows.
								mTask.cancel(true);
							}

							// 加载标签页时替换标题为当前被选择的Tag标签
							LeftGridViewAdapter.ViewHolder holder = (LeftGridViewAdapter.ViewHolder) itemView.getTag();
							mSelectedTagTitle = (String) holder.tagTv.getText();
							mDrawerLayout.closeDrawer(mLeft_menu);
							mTagURL = holder.uri;
							setProgressBarIndeterminateVisibility(true);
							// mAppend false and isFromTag true tell mHandler to replace mData with
							// this tag's rows and parse them in tag mode.
							mWebView.loadUrl(mTagURL);
							mAppend = false;
							isFromTag = true;
							sendMenuItemClickTracking();

						}

					}

				});

		// Menu tags come from Meizitu.loadStaticMenuTagsAndURLs, not from a network load.
		ArrayList<HashMap<String, String>> datas = Meizitu
				.loadStaticMenuTagsAndURLs(this);
		mGridViewAdapter.setmDatas(datas);
		mGridViewAdapter.notifyDataSetChanged();

	}

	private void initListView() {
		mGoTop = (Button) findViewById(R.id.goTop);
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new ListViewAdapter();
		addheaderAndFooter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The id equals the position (see getItemId), so it indexes mData directly.
				Intent it = new Intent();
				it.setClass(MainActivity.this, DetailActivity.class);
				it.putExtra(PIC_HTML_URL,
						mData.get((int) id).get(PIC_HTML_URL));
				it.putExtra(TITLE, mData.get((int) id).get(TITLE));
				it.putExtra(IS_FROM_TAG, isFromTag);
				sendListviewOnItemClickTracking(id);
				startActivity(it);
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// At the top, prePosition is reset so the next rows bound by getView animate as a
				// downward scroll.
				if (firstVisibleItem == 0) {
					prePosition = 0;
				}
				// The go-top button appears once the first visible index is 2 or more; at 0 or 1
				// it is hidden.
				if (firstVisibleItem > 1) {
					mGoTop.setVisibility(View.VISIBLE);
				} else {
					mGoTop.setVisibility(View.INVISIBLE);
				}
			}
		});

		mGoTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.setSelection(0);
				sendGotopClickTracking();
			}
		});

		ImageView view = new ImageView(this);
		view.setImageResource(R.drawable.ic_empty);
		mListView.setEmptyView(view);

	}

	private void addheaderAndFooter() {
		// The load-more button is added as a list footer; it must be added before setAdapter for
		// the list to include it.
		mLoadMore = new Button(this);
		mLoadMore.setText(getString(R.string.load_more));
		mLoadMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		mLoadMore.setTextColor(Color.WHITE);
		mLoadMore.setGravity(Gravity.CENTER);
		mLoadMore.setBackgroundResource(R.drawable.btn_selector);
		mLoadMore.setOnClickListener(getloadmoreListener());
		mListView.addFooterView(mLoadMore);
	}

	private View.OnClickListener getloadmoreListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picks the next page from mNextPageStr. Normally the second-to-last entry is
				// used; if the path segment just before its final '/' is "1" (for example
				// "a/list/1/b"), entry min(2, count-1) is used instead. If the chosen entry equals
				// the last entry there is no further page, so a toast is shown. With a single
				// entry, index max(-1, 0) = 0 is the last entry itself, which always gives the
				// toast. Each entry needs at least one '/', since lastIndexOf returning -1 makes
				// substring(0, -1) throw.
				int pageCount = mNextPageStr == null ? 0 : mNextPageStr.size();
				if (pageCount > 0) {
					sendLoadmoreClickTracking();
					String lastOne = mNextPageStr.get(pageCount - 1);
					String lastPreOne_nextPage = mNextPageStr
							.get(Math.max(pageCount - 2, 0));
					String temp = lastPreOne_nextPage.substring(0,
							lastPreOne_nextPage.lastIndexOf("/"));
					String temp2 = temp.substring(temp.lastIndexOf("/") + 1,
							temp.length());
					if (temp2.equals("1")) {

						lastPreOne_nextPage = mNextPageStr.get(Math.min(2, pageCount - 1));

					}
					L.i(tag, "lastPreOne_nextPage" + lastPreOne_nextPage);
					if (!lastPreOne_nextPage.equals(lastOne)) {
						mWebView.loadUrl(lastPreOne_nextPage);
						// mAppend true makes mHandler add the parsed rows after the current ones
						// and leave mLastDoc unchanged.
						mAppend = true;
						mLoadMore.setEnabled(false);
						mLoadMore.setText(getString(R.string.loading_more));
						// Stored so resetButtonState can stop this rotation when the page arrives
						// or fails.
						mObjAnim = Animations.rotationXanim(mLoadMore);
						mGoTop.setEnabled(false);
					} else {
						Toast.makeText(MainActivity.this,
								getString(R.string.network_poor_or_no_more),
								Toast.LENGTH_LONG).show();
					}

				}
			}
		};
	}

	/**
	 * Replaces mTask so a later tag click cancels this reload rather than an older one.
	 */
	private void tryRefresh() {
		mTask = reLoadFromNetworkAsyncTask().execute();

	}

	/**
	 * Returns false only when the cached "index" page yields rows; any I/O failure falls through
	 * to true, which triggers a network reload.
	 */
	private boolean tryLoadPreDataFromFile() {
		try {
			FileInputStream inputStream = openFileInput("index");
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(inputStream, Charset.forName("utf-8")));
			String temp = null;
			String s = "";
			// readLine strips line terminators and nothing is re-added, so the cached HTML is
			// parsed as one joined line.
			while ((temp = reader.readLine()) != null) {
				s += temp;
			}
			reader.close();
			// Restores the mode in which the cached page was saved, so Meizitu.getDataLists parses
			// it the same way.
			isFromTag = getSharedPreferences(FLAG, MODE_PRIVATE).getBoolean(
					IS_FROM_TAG, false);
			ArrayList<MeizituEntity> entity = Meizitu.getDataLists(isFromTag,
					this, s, new OnLoadDocumentComplete() {

						@Override
						public void onComplete(Document doc,
								ArrayList<String> nextPageStrArr) {
							mNextPageStr = nextPageStrArr;

						}
					});

			ArrayList<HashMap<String, String>> dataList = updateMainListViewData(
					entity, false);

			// dataList is the shared mData itself, so rows left over from an earlier instance also
			// count as success here.
			if (dataList.size() > 0) {
				mAdapter.notifyDataSetChanged();
				L.i(tag, "==》1、mData.size()=" + mData.size());
				return false;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return true;
	}

	private AsyncTask<String, Void, ArrayList<MeizituEntity>> reLoadFromNetworkAsyncTask() {

		return new AsyncTask<String, Void, ArrayList<MeizituEntity>>() {

			/* 后台加载首页数据 */
			@Override
			protected ArrayList<MeizituEntity> doInBackground(String... URL) {

				// true makes the parsed head page get written to the "index" cache as soon as it
				// arrives.
				return reloadHeadPage(true);
			}

			/* 完成后的 */
			@Override
			protected void onPostExecute(ArrayList<MeizituEntity> result) {
				updateMainListViewData(result, false);
				// An empty result leaves the old rows in place, because updateMainListViewData
				// clears only for a non-empty list; the toast then depends on whether any network
				// is available.
				if (result.size() <= 0) {
					L.i(tag, "onPostExecute---->result.size()" + result.size());
					if (ConnUtil.isNetworkAvailable(MainActivity.this)) {
						Toast.makeText(MainActivity.this,
								getString(R.string.network_poor_and_try_again),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(MainActivity.this,
								getString(R.string.network_disable),
								Toast.LENGTH_LONG).show();
					}

				} else {
					mAdapter.notifyDataSetChanged();
					L.i(tag, "notifyDataSetChanged");
				}
				// Runs on both outcomes so refresh, load-more and go-top never stay disabled.
				resetButtonState();
			}

		};
	}

	/**
	 * With cache true the document goes straight to the "index" file; with false it is kept in
	 * mLastDoc until onUserLeaveHint writes it.
	 */
	private ArrayList<MeizituEntity> reloadHeadPage(final boolean cache) {

		return Meizitu.getDataLists(this,
				new OnLoadDocumentComplete() {
					@Override
					public void onComplete(Document doc,
							ArrayList<String> nextPageStrArr) {
						L.i(tag, "LoadonComplete");
						mNextPageStr = nextPageStrArr;
						if (cache) {
							cacheLastHTMLContent(doc);
						} else {
							mLastDoc = doc;
						}
					}
				});

	}

	/**
	 * Undoes what a refresh, tag or load-more started: spinner off, buttons re-enabled, footer
	 * text and rotation reset.
	 */
	private void resetButtonState() {
		setProgressBarIndeterminateVisibility(false);
		mGoTop.setEnabled(true);
		mLoadMore.setEnabled(true);
		if (refreshItem != null)
			refreshItem.setEnabled(true);
		mLoadMore.setText(getString(R.string.load_more));
		if (mObjAnim != null) {
			mObjAnim.end();
		}

		// The first completed load, whether success or error, hides the overlay and commits the
		// flag, so later launches skip it.
		if (isFirstInstall()) {
			mObjAnimLoading.end();
			mLoadingImg.setVisibility(View.GONE);
			setNotFirstInstallFlag();
		}

	}

	/**
	 * Replaces or extends the shared rows. For example, with 20 rows and 10 new entities, append
	 * false gives 10 and append true gives 30; an empty or null list leaves the 20 untouched. The
	 * shared list is returned.
	 */
	private ArrayList<HashMap<String, String>> updateMainListViewData(
			ArrayList<MeizituEntity> datas, boolean append) {

		if (datas != null) {
			if (!append && datas.size() > 0) {
				mData.clear();
			}
			for (MeizituEntity entity : datas) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(TITLE, entity.getTitles());
				map.put(PIC_THUMB, entity.getPicThumbURL());
				map.put(PIC_HTML_URL, entity.getPicDetailURL());
				mData.add(map);
			}
			L.i(tag, "==>2、mData.size()=" + mData.size());
		}

		return mData;

	}

	/**
	 * Overwrites the private "index" file with the document's HTML in UTF-8;
	 * tryLoadPreDataFromFile reads it back on a later launch.
	 */
	private void cacheLastHTMLContent(Document doc) {

		byte[] buffer = doc.toString().getBytes(Charset.forName("utf-8"));

		try {
			FileOutputStream outputStream = openFileOutput("index",
					MODE_PRIVATE);
			outputStream.write(buffer);
			outputStream.close();
			L.i(tag, "outputStream.write success");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator after any restored state has been applied.
		myToggleListener.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			L.i(tag, "===>ORIENTATION_LANDSCAPE");

		}
		myToggleListener.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdView != null) {
			mAdView.destroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAdView != null) {
			mAdView.pause();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	/**
	 * save ActionBar title
	 * */
	@Override
	protected void onUserLeaveHint() {
		// Persists the tag title, the last non-append document and isFromTag, which the next cold
		// start reads through setActionBarTitleWhenCreateActivity and tryLoadPreDataFromFile.
		super.onUserLeaveHint();
		if (mSelectedTagTitle != null) {
			getSharedPreferences(FLAG, MODE_PRIVATE).edit()
					.putString(TITLE, mSelectedTagTitle).commit();
		}

		if (mLastDoc != null) {
			cacheLastHTMLContent(mLastDoc);
		}
		getSharedPreferences(FLAG, MODE_PRIVATE).edit()
				.putBoolean(IS_FROM_TAG, isFromTag).commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Marks the bundle so doWorkflow knows the activity is being recreated rather than started
		// fresh.
		outState.putBoolean(RESUMED, true);

		L.i(tag, "===>onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Kept so resetButtonState can re-enable refresh; it stays null until refresh is first tapped.
	 */
	MenuItem refreshItem;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// The drawer toggle consumes the home button first; only other items reach the switch.
		if (!myToggleListener.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case R.id.refresh:
				refreshItem = item;
				refreshItem.setEnabled(false);
				setProgressBarIndeterminateVisibility(true);
				getActionBar().setTitle(getString(R.string.app_name));
				mAppend = false;
				// Clears tag mode so the head page is parsed, and later cached, as a non-tag
				// listing.
				isFromTag = false;
				sendRefreshMenuItemTracking();
				tryRefresh();
				handled = true;
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;

			}

		}
		return handled;
	}

	/**
	 * Builds an interstitial and requests an ad. loadAd completes asynchronously, so when the ad
	 * is not ready at once, show is tried a single time 1000 ms later on a Handler bound to the
	 * calling thread's looper.
	 */
	public static void addInterstitialAd(Context ct) {
		// 创建全屏广告
		final InterstitialAd interstitialAd = new InterstitialAd(ct);
		interstitialAd.setAdUnitId(ct.getString(R.string.interstital_uid));
		// 创建广告请求
		AdRequest.Builder adRequest = new AdRequest.Builder();
		interstitialAd.loadAd(adRequest.build());
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			// Handler 设置1秒后广告被显示
			new Handler().postDelayed(new Runnable() {
				public void run() {
					interstitialAd.show(); // 显示全屏广告
					L.i(tag, "interstitialAd.show()");
				}
			}, 1000);
		}

	}

	Animation refreshAnim;

	/**
	 * Binds mData rows; getItem and getItemId both return the position, which the click listener
	 * uses as the mData index.
	 */
	class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// New rows cache their child views in a ViewHolder tag; recycled rows reuse it.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item,
						parent, false);
				holder = new ViewHolder();

				holder.text = (TextView) convertView.findViewById(R.id.title);
				holder.image = (ImageView) convertView.findViewById(R.id.pic);
				holder.banerView = (AdView) convertView
						.findViewById(R.id.item_baner);
				holder.switcher = (ViewSwitcher) convertView
						.findViewById(R.id.switcher_banner);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(mData.get(position).get(TITLE));
			imgLoader.displayImage(
					mData.get(position).get(PIC_THUMB), holder.image,
					options, animateFirstListener);

			// Direction comes from the previous bound position: after 5, binding 6 tilts from 60
			// to 0 degrees (scrolling down), while binding 4 tilts from -60.
			if (prePosition <= position) {
				ObjectAnimator animator = ObjectAnimator.ofFloat(convertView,
						"RotationX", 60, 0);

				animator.setDuration(600);
				animator.setInterpolator(new DecelerateInterpolator());
				animator.start();
			} else {
				ObjectAnimator animator = ObjectAnimator.ofFloat(convertView,
						"RotationX", -60, 0);
				animator.setDuration(600);
				animator.setInterpolator(new DecelerateInterpolator());
				animator.start();

			}
			prePosition = position;

			// A banner request is made on every bind, recycled rows included.
			if (!L.D) {
				AdRequest.Builder aBuilder = new AdRequest.Builder();

				holder.banerView.loadAd(aBuilder.build());
			}

			return convertView;
		}

		/**
		 * One listener shared by all rows, so every loaded thumbnail gets the same fade.
		 */
		private final ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		private class ViewHolder {
			TextView text;
			ImageView image;
			AdView banerView;
			ViewSwitcher switcher;
		}

	}

	/**
	 * Fades a loaded thumbnail from alpha 0 to 1 over 1000 ms; null bitmaps leave the placeholder
	 * as is.
	 */
	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;

				ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
						imageView, "alpha", 0f, 1f);
				objectAnimator.setInterpolator(new AccelerateInterpolator());
				objectAnimator.setDuration(1000);
				objectAnimator.start();

			}
		}
	}

	/**
	 * Written by getView after each bind and reset to 0 by onScroll at the top.
	 */
	int prePosition = 0;
	private int preTagId = -1;

	class LeftMenuShowToggleListener extends ActionBarDrawerToggle {
		/**
		 * Holds the open timestamp, then the elapsed time: opened at 1000 ms and closed at 4500 ms
		 * gives 3500 ms, which is sent as a timing.
		 */
		long duration = 0;

		public LeftMenuShowToggleListener(Activity activity,
				DrawerLayout drawerLayout, int drawerImageRes,
				int openDrawerContentDescRes, int closeDrawerContentDescRes) {
			super(activity, drawerLayout, drawerImageRes,
					openDrawerContentDescRes, closeDrawerContentDescRes);

		}

		@Override
		public void onDrawerClosed(View drawerView) {
			super.onDrawerClosed(drawerView);
			if (mSelectedTagTitle != null) {
				getActionBar().setTitle(mSelectedTagTitle);
			}
			invalidateOptionsMenu();
			duration = System.currentTimeMillis() - duration;
			sendMenuClosedTracking(duration);

		}

		@Override
		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
			// Title is blank while the drawer is open and replaced by the selected tag title on
			// close.
			getActionBar().setTitle("");
			invalidateOptionsMenu();
			sendMenuOpenedTracking();
			duration = System.currentTimeMillis();
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void getWebViewReference() {
		mWebView = (WebView) findViewById(R.id.webView1);
		// JavaScript is on and HtmlJavascriptInterface is exposed under the name "Android" for
		// pages loaded here.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new HtmlJavascriptInterface(this), "Android");
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());

	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {

			// After every page finishes, including tag and load-more pages, the URL stored in
			// R.string.script is loaded into the same view.
			String script = getString(R.string.script);
			view.loadUrl(script);

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			Toast.makeText(MainActivity.this, error.toString(),
					Toast.LENGTH_SHORT).show();
			// Controls are reset before super, whose default handling cancels the load.
			setProgressBarIndeterminateVisibility(false);
			resetButtonState();
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Same choice as the head-page reload: a poor-network toast when a network exists,
			// otherwise a network-disabled toast.
			if (ConnUtil.isNetworkAvailable(MainActivity.this)) {
				Toast.makeText(MainActivity.this,
						getString(R.string.network_poor_and_try_again),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(MainActivity.this,
						getString(R.string.network_disable), Toast.LENGTH_LONG)
						.show();
			}
			setProgressBarIndeterminateVisibility(false);
			resetButtonState();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Log.i(tag, consoleMessage.toString());
			return super.onConsoleMessage(consoleMessage);
		}

	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("Handler", msg.toString());
			// Only messages with what 100 are handled; their obj must be the page HTML as a
			// String.
			if (msg.what == 100) {
				String html = (String) msg.obj;
				ArrayList<MeizituEntity> datas = Meizitu.getDataLists(
						isFromTag, MainActivity.this, html,
						new OnLoadDocumentComplete() {

							@Override
							public void onComplete(Document doc,
									ArrayList<String> nextPageStrArr) {

								mNextPageStr = nextPageStrArr;
								// Only a replacing load updates mLastDoc, so the cache keeps the
								// first page of the listing and not a page added by load-more.
								if (!mAppend) {
									mLastDoc = doc;
								}
							}
						});

				updateMainListViewData(datas, mAppend);

				mAdapter.notifyDataSetChanged();
				if (!mAppend) {
					// A replaced listing scrolls back to its first row; appended rows keep the
					// current position.
					mListView.setSelection(0);
				}
				mListView.postInvalidate();
				setProgressBarIndeterminateVisibility(false);
				resetButtonState();
				Log.i("Handler", "handler handled");
			}

		};
	};

	/**
	 * Sends mSelectedTagTitle and mTagURL, so it must run after the click handler has set both.
	 */
	private void sendMenuItemClickTracking() {
		Tracker tracker = ((MeituShenYan) getApplication()).getAppTracker();
		tracker.setScreenName(getString(R.string.left_menu_screen));
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(getString(R.string.left_menu_item_tag_category))
				.setAction(mSelectedTagTitle)
				.set(getString(R.string.left_menu_item_tag_url), mTagURL)
				.build());

	}

	/**
	 * Reports the clicked position and whether the list came from a tag.
	 */
	private void sendListviewOnItemClickTracking(long id) {
		Tracker tracker = ((MeituShenYan) getApplication()).getAppTracker();
		tracker.setScreenName(getString(R.string.main_activity_screen));
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(getString(R.string.listview_onitemClick_category))
				.setAction(getString(R.string.listview_onitemClick_action))
				.set(getString(R.string.listview_onitemClick_position),
						String.valueOf(id))
				.set(IS_FROM_TAG,
						String.valueOf(isFromTag)).build());

	}

	private void sendGotopClickTracking() {
		Tracker tracker = ((MeituShenYan) getApplication()).getAppTracker();
		tracker.setScreenName(getString(R.string.main_activity_screen));
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(getString(R.string.gotop_category))
				.setAction(getString(R.string.clicked_action)).build());

	}

	private void sendLoadmoreClickTracking() {
		Tracker tracker = ((MeituShenYan) getApplication()).getAppTracker();
		tracker.setScreenName(getString(R.string.main_activity_screen));
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(getString(R.string.loadmore_category))
				.setAction(getString(R.string.clicked_action)).build());

	}

	private void sendRefreshMenuItemTracking() {
		Tracker tracker = ((MeituShenYan) getApplication()).getAppTracker();
		tracker.setScreenName(getString(R.string.main_activity_screen));
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(getString(R.string.refresh_click_category))
				.setAction(getString(R.string.refresh_click_action)).build());

	}

	private void sendMenuOpenedTracking() {
		Tracker tracker = ((MeituShenYan) getApplication()).getAppTracker();
		tracker.setScreenName(getString(R.string.left_menu_screen));
		tracker.send(new HitBuilders.EventBuilder(
				getString(R.string.left_menu_screen),
				getString(R.string.left_menu_action_open)).build());

	}

	/**
	 * Sends the open-to-close time computed in onDrawerClosed as a timing value.
	 */
	private void sendMenuClosedTracking(long duration) {
		Tracker tracker = ((MeituShenYan) getApplication()).getAppTracker();
		tracker.setScreenName(getString(R.string.left_menu_screen));
		tracker.send(new HitBuilders.TimingBuilder()
				.setCategory(
						getString(R.string.left_menu_action_open_close_duration))
				.setValue(duration).build());

	}

	/**
	 * Sends the language code of the current configuration's locale as the event action.
	 */
	private void sendLanguage() {
		Tracker tracker = ((MeituShenYan) getApplication()).getAppTracker();
		Configuration configuration = getResources().getConfiguration();
		String lan = configuration.locale.getLanguage();
		tracker.setScreenName(getString(R.string.main_activity_screen));
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(getString(R.string.language_category)).setAction(
						lan).build());

	}

}
