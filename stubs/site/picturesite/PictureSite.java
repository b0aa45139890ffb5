/*
 * Stand-in for the picture site that the app browses (the real one can't be reached from here):
 * a small HTTP server on localhost:18080, built from the data set in posts.txt beside it.
 * It serves the home page (/ and /page/N/), tag pages (/tag/SLUG/ and /tag/SLUG/N/) laid out
 * differently from the home page, post pages (/post/SLUG/) and their pictures and thumbnails as
 * small JPEGs under /wp-content/uploads/SLUG/. Every list page ends with a pager whose last two
 * links are the next page and the last page.
 */
package picturesite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Pictures here are flat fills of one colour chosen from the request path, rather than real
 * images, and every post, tag and page comes from posts.txt, read once when the site is built.
 */
public class PictureSite {
	public static final int PORT = 18080;
	public static final int HOME_PAGE_SIZE = 4;
	public static final int TAG_PAGE_SIZE = 2;
	private static final Pattern HOME = Pattern.compile("/(?:page/(\\d+)/)?");
	private static final Pattern TAG = Pattern.compile("/tag/([a-z-]+)/(?:(\\d+)/)?");
	private static final Pattern POST = Pattern.compile("/post/([a-z-]+)/");
	private static final Pattern PICTURE = Pattern.compile("/wp-content/uploads/([a-z-]+)/(thumb|\\d+)\\.jpg");

	/** One post of the data set. */
	public static class Post {
		public final String slug, title;
		public final List<String> tags;
		public final int pictures;

		Post(String line) {
			String[] f = line.split("\\|");
			slug = f[0];
			title = f[1];
			tags = List.of(f[2].split(","));
			pictures = Integer.parseInt(f[3]);
		}
	}

	public final List<Post> posts = new ArrayList<>();
	private final HttpServer server;

	private PictureSite() throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				PictureSite.class.getResourceAsStream("posts.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (!line.startsWith("#")) {
					posts.add(new Post(line));
				}
			}
		}
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/", this::handle);
	}

	public static PictureSite start() throws IOException {
		PictureSite site = new PictureSite();
		site.server.start();
		return site;
	}

	public void stop() {
		server.stop(0);
	}

	public List<Post> tagged(String tag) {
		List<Post> found = new ArrayList<>();
		for (Post post : posts) {
			if (post.tags.contains(tag)) {
				found.add(post);
			}
		}
		return found;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher m;
		if ((m = HOME.matcher(path)).matches()) {
			send(exchange, "text/html; charset=utf-8", homePage(page(m.group(1))));
		} else if ((m = TAG.matcher(path)).matches() && !tagged(m.group(1)).isEmpty()) {
			send(exchange, "text/html; charset=utf-8", tagPage(m.group(1), page(m.group(2))));
		} else if ((m = POST.matcher(path)).matches() && find(m.group(1)) != null) {
			send(exchange, "text/html; charset=utf-8", postPage(find(m.group(1))));
		} else if ((m = PICTURE.matcher(path)).matches() && find(m.group(1)) != null) {
			send(exchange, "image/jpeg", picture(path, m.group(2).equals("thumb")));
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static int page(String number) {
		return number == null ? 1 : Integer.parseInt(number);
	}

	private Post find(String slug) {
		for (Post post : posts) {
			if (post.slug.equals(slug)) {
				return post;
			}
		}
		return null;
	}

	private byte[] homePage(int page) {
		StringBuilder html = new StringBuilder("<html><head><title>Pictures</title></head><body><ul id=\"posts\">");
		for (Post post : onPage(posts, page, HOME_PAGE_SIZE)) {
			html.append("<li><a href=\"/post/").append(post.slug).append("/\"><img src=\"").append(thumb(post))
					.append("\"></a><h2><a href=\"/post/").append(post.slug).append("/\">").append(post.title)
					.append("</a></h2></li>");
		}
		html.append("</ul>");
		return pager(html, "/page/", posts.size(), page, HOME_PAGE_SIZE);
	}

	private byte[] tagPage(String tag, int page) {
		List<Post> tagged = tagged(tag);
		StringBuilder html = new StringBuilder("<html><head><title>").append(tag)
				.append("</title></head><body><h1>").append(tag).append("</h1><div id=\"tag-posts\">");
		for (Post post : onPage(tagged, page, TAG_PAGE_SIZE)) {
			html.append("<div class=\"entry\"><h3><a href=\"/post/").append(post.slug).append("/\">")
					.append(post.title).append("</a></h3><p><img src=\"").append(thumb(post)).append("\"></p></div>");
		}
		html.append("</div>");
		return pager(html, "/tag/" + tag + "/", tagged.size(), page, TAG_PAGE_SIZE);
	}

	private static List<Post> onPage(List<Post> all, int page, int size) {
		int from = Math.min((page - 1) * size, all.size());
		return all.subList(from, Math.min(from + size, all.size()));
	}

	/* The pager: every page by number, then the next page (the last one's is itself), then the last. */
	private static byte[] pager(StringBuilder html, String prefix, int count, int page, int size) {
		int last = Math.max(1, (count + size - 1) / size);
		html.append("<div id=\"pager\">");
		for (int i = 1; i <= last; i++) {
			html.append("<a href=\"").append(prefix).append(i).append("/\">").append(i).append("</a> ");
		}
		html.append("<a href=\"").append(prefix).append(Math.min(page + 1, last)).append("/\">next</a> ");
		html.append("<a href=\"").append(prefix).append(last).append("/\">last</a></div></body></html>");
		return html.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String thumb(Post post) {
		return "/wp-content/uploads/" + post.slug + "/thumb.jpg";
	}

	private byte[] postPage(Post post) {
		StringBuilder html = new StringBuilder("<html><head><title>").append(post.title)
				.append("</title></head><body><h1>").append(post.title).append("</h1><div id=\"picture\">");
		for (int i = 1; i <= post.pictures; i++) {
			html.append(String.format("<img src=\"/wp-content/uploads/%s/%02d.jpg\">", post.slug, i));
		}
		return html.append("</div></body></html>").toString().getBytes(StandardCharsets.UTF_8);
	}

	/* A plain picture in a colour of its own. */
	private static byte[] picture(String path, boolean thumb) throws IOException {
		BufferedImage image = thumb ? new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB)
				: new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB);
		float hue = (path.hashCode() & 0xffff) / 65536f;
		int rgb = Color.HSBtoRGB(hue, 0.5f, 0.8f);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		send(exchange, 200, type, body);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
