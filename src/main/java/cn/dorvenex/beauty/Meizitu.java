/*
 * Turns the picture site's pages into app data with jsoup. The home page or a tag page becomes a
 * list of MeizituEntity, and the page's pager links go to the listener. A post page becomes its
 * picture addresses. The methods that fetch over the network block, so they belong off the main
 * thread. The parse variant takes HTML already fetched and resolves its links against
 * R.string.site_url.
 */
package cn.dorvenex.beauty;

import android.content.Context;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片站的页面：首页和标签页的列表、图集页的图片，以及左侧菜单的标签
 */
public class Meizitu {
	/* 首页与标签页的排版不同 */
	private static final String HOME_POSTS = "#posts li";
	private static final String HOME_TITLE = "h2 a";
	private static final String TAG_POSTS = "#tag-posts .entry";
	private static final String TAG_TITLE = "h3 a";
	private static final String PAGER_LINKS = "#pager a";
	private static final String PICTURES = "#picture img";

	/**
	 * 从网站加载首页；加载失败时返回空列表
	 */
	public static ArrayList<MeizituEntity> getDataLists(Context context,
			OnLoadDocumentComplete listener) {
		try {
			Document doc = Jsoup.connect(context.getString(R.string.site_url))
					.get();
			return getDataLists(false, doc, listener);
		} catch (IOException e) {
			e.printStackTrace();
			return new ArrayList<MeizituEntity>();
		}
	}

	/**
	 * 解析给定的首页或标签页HTML
	 */
	public static ArrayList<MeizituEntity> getDataLists(boolean isFromTag,
			Context context, String html, OnLoadDocumentComplete listener) {
		// The site address is the base URI, which lets absUrl turn relative src and href values
		// into full addresses.
		return getDataLists(isFromTag,
				Jsoup.parse(html, context.getString(R.string.site_url)),
				listener);
	}

	private static ArrayList<MeizituEntity> getDataLists(boolean isFromTag,
			Document doc, OnLoadDocumentComplete listener) {
		ArrayList<MeizituEntity> datas = new ArrayList<MeizituEntity>();
		// Every post is expected to hold a title link and an img; without one, selectFirst gives
		// null.
		for (Element post : doc.select(isFromTag ? TAG_POSTS : HOME_POSTS)) {
			Element link = post.selectFirst(isFromTag ? TAG_TITLE : HOME_TITLE);
			Element img = post.selectFirst("img");
			datas.add(new MeizituEntity(link.text(), img.absUrl("src"), link
					.absUrl("href")));
		}
		// 分页链接：倒数第二个为下一页，最后一个为末页
		ArrayList<String> pages = new ArrayList<String>();
		for (Element a : doc.select(PAGER_LINKS)) {
			pages.add(a.absUrl("href"));
		}
		// The listener runs on the caller's thread before the list is returned; a page without
		// pager links gives it an empty list.
		listener.onComplete(doc, pages);
		return datas;
	}

	/**
	 * 加载图集页，把其中图片的地址交给listener；加载失败时不回调
	 */
	public static void getPicURLs(String url, OnLoadDocumentComplete listener) {
		try {
			Document doc = Jsoup.connect(url).get();
			ArrayList<String> imgUrl = new ArrayList<String>();
			for (Element img : doc.select(PICTURES)) {
				imgUrl.add(img.absUrl("src"));
			}
			listener.onComplete(doc, imgUrl);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 左侧菜单的标签名称和地址
	 */
	public static ArrayList<HashMap<String, String>> loadStaticMenuTagsAndURLs(
			Context context) {
		String[] names = context.getResources().getStringArray(
				R.array.tag_names);
		String[] paths = context.getResources().getStringArray(
				R.array.tag_paths);
		ArrayList<HashMap<String, String>> tags = new ArrayList<HashMap<String, String>>();
		// Each path is appended to the site address as it stands, so the first tag yields site_url
		// + "tag/garden/". tag_paths needs at least as many entries as tag_names.
		for (int i = 0; i < names.length; i++) {
			HashMap<String, String> tag = new HashMap<String, String>();
			tag.put(LeftGridViewAdapter.TAG_NAME, names[i]);
			tag.put(LeftGridViewAdapter.TAG_URL,
					context.getString(R.string.site_url) + paths[i]);
			tags.add(tag);
		}
		return tags;
	}
}
