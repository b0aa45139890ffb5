/*
 * Holds one post's title, thumbnail address and post page address as the constructor receives
 * them; the fields are private and have no setters, so they never change afterwards.
 */
package cn.dorvenex.beauty;

/**
 * 列表中的一篇图集：标题、缩略图和图集页面的地址
 */
public class MeizituEntity {
	private String titles;
	private String picThumbURL;
	private String picDetailURL;

	public MeizituEntity(String titles, String picThumbURL,
			String picDetailURL) {
		this.titles = titles;
		this.picThumbURL = picThumbURL;
		this.picDetailURL = picDetailURL;
	}

	public String getTitles() {
		return titles;
	}

	public String getPicThumbURL() {
		return picThumbURL;
	}

	public String getPicDetailURL() {
		return picDetailURL;
	}
}
