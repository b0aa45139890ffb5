/*
 * Callback contract that hands over a parsed jsoup Document together with a list of image URL
 * strings.
 */
package cn.dorvenex.beauty;

import java.util.ArrayList;

import org.jsoup.nodes.Document;

public interface OnLoadDocumentComplete {
	void onComplete(Document doc, ArrayList<String> imgUrl);
}
