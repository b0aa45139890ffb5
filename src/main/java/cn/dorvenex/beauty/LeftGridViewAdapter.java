/*
 * Feeds the drawer's tag grid from a list of maps, each keyed by TAG_NAME and TAG_URL in the form
 * Meizitu.loadStaticMenuTagsAndURLs builds them. getView recycles rows through a ViewHolder kept
 * in the view's tag. It writes the name into the row's text view and keeps the address in the
 * holder.
 */
package cn.dorvenex.beauty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 左侧菜单中标签的网格
 */
public class LeftGridViewAdapter extends BaseAdapter {
	public static final String TAG_NAME = "tag_name";
	public static final String TAG_URL = "tag_url";
	private Context mContext;
	private ArrayList<HashMap<String, String>> mDatas = new ArrayList<HashMap<String, String>>();

	/**
	 * This is the only place mContext is set; getView needs it to inflate rows, and the
	 * constructor leaves it null.
	 */
	public static LeftGridViewAdapter newInstance(Context context) {
		LeftGridViewAdapter adapter = new LeftGridViewAdapter();
		adapter.mContext = context;
		return adapter;
	}

	/**
	 * Swaps the list reference without calling notifyDataSetChanged, so the caller has to refresh
	 * the grid afterwards.
	 */
	public void setmDatas(ArrayList<HashMap<String, String>> datas) {
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.left_grid_item, parent, false);
			holder = new ViewHolder();
			holder.tagTv = (TextView) convertView.findViewById(R.id.tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tagTv.setText(mDatas.get(position).get(TAG_NAME));
		holder.uri = mDatas.get(position).get(TAG_URL);
		return convertView;
	}

	static class ViewHolder {
		TextView tagTv;
		String uri;
	}
}
