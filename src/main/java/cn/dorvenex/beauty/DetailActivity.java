/*
 * Shows one post's pictures as swipeable pages. onCreate takes the title and the post page address
 * from the starting intent. It fetches that page off the main thread through Meizitu.getPicURLs,
 * then on the main thread appends the picture addresses to mPicURLs and refreshes the adapter. The
 * adapter reads mPicURLs both for its page count and for the address it hands each page fragment
 * under "src_url".
 */
package cn.dorvenex.beauty;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import org.jsoup.nodes.Document;

import java.util.ArrayList;

/**
 * 图集界面：每张图片一页
 */
public class DetailActivity extends FragmentActivity {
	private final ArrayList<String> mPicURLs = new ArrayList<String>();
	private PicPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		getActionBar().setIcon(R.drawable.ic_title);
		getActionBar().setTitle(getIntent().getStringExtra(MainActivity.TITLE));
		mAdapter = new PicPagerAdapter();
		((ViewPager) findViewById(R.id.pager)).setAdapter(mAdapter);

		// If the fetch fails, getPicURLs never calls back, so an empty list comes back and the
		// pager stays empty.
		new AsyncTask<String, Void, ArrayList<String>>() {

			/* 后台加载图集页 */
			@Override
			protected ArrayList<String> doInBackground(String... url) {
				final ArrayList<String> urls = new ArrayList<String>();
				Meizitu.getPicURLs(url[0], new OnLoadDocumentComplete() {
					@Override
					public void onComplete(Document doc,
							ArrayList<String> imgUrl) {
						urls.addAll(imgUrl);
					}
				});
				return urls;
			}

			@Override
			protected void onPostExecute(ArrayList<String> result) {
				mPicURLs.addAll(result);
				mAdapter.notifyDataSetChanged();
			}

		}.execute(getIntent().getStringExtra(MainActivity.PIC_HTML_URL));
	}

	class PicPagerAdapter extends FragmentStatePagerAdapter {

		PicPagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			args.putString("src_url", mPicURLs.get(position));
			PageItemFragment fragment = new PageItemFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return mPicURLs.size();
		}
	}
}
