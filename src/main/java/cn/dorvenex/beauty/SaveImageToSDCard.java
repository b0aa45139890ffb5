/*
 * Writes a bitmap as a full-quality JPEG into the device's public Pictures directory, naming the
 * file after the picture's URL. save builds the target through getSavePath, which uses
 * parseFileName, and compresses the bitmap into that file. It then reports the target path to the
 * caller's listener before returning whether the write succeeded. One instance is shared through
 * newInstance.
 */
package cn.dorvenex.beauty;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 保存bitmap到sdcard
 * 
 */
public class SaveImageToSDCard {
	/**
	 * Creates the instance lazily on the first call and returns that same object afterwards.
	 */
	public static SaveImageToSDCard newInstance() {
		if (mInstance == null) {
			mInstance = new SaveImageToSDCard();
		}
		return mInstance;
	}

	private static SaveImageToSDCard mInstance;

	/**
	 * 保存img到sdcard
	 * 
	 * @param img
	 * @param imgUri
	 * @param listener
	 * @return 保存成功，则返回true
	 */
	public boolean save(Bitmap img, String imgUri, SavePathListener listener) {
		boolean isSave = false;// 是否保存成功

		// 将图片保存到sdcard
		File file = getSavePath(imgUri);
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			// compress returns false when the bitmap cannot be encoded; isSave then stays false,
			// while the stream is still closed in finally. Quality 100 is the JPEG maximum.
			if (img.compress(Bitmap.CompressFormat.JPEG, 100, os)) {// 保存0~100
				os.flush();
				isSave = true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			isSave = false;
		} catch (IOException e) {
			e.printStackTrace();
			isSave = false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The listener is called on every path that reaches here, success or not, and
		// synchronously before save returns, so callers can read the path right after the call;
		// the listener must not be null.
		if (file != null) {
			// 回调通知
			listener.onCreatedFilePath(file.getAbsolutePath());
		} else {
			listener.onCreatedFilePath(null);
		}

		return isSave;
	}

	public interface SavePathListener {
		void onCreatedFilePath(String savePath);
	}

	private File getSavePath(String imgUri) {
		String fileName = parseFileName(imgUri);
		// 存放在公共图片路径下
		File picPath = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		// 如果目录不存在，则创建
		if (!picPath.exists()) {
			picPath.mkdirs();
		}

		// A null URL gives a null name and thus a null File.
		return fileName != null ? new File(picPath, fileName) : null;
	}

	/**
	 * 将网络url解析为文件名称
	 * 
	 * @param imgUrl
	 * @return
	 */
	public static String parseFileName(String imgUrl) {
		String fileName = null;
		if (imgUrl != null) {
			// Drops as many leading characters as the fixed prefix has, without checking that the
			// URL starts with it, then turns slashes into underscores: a remainder of "a/b/c.jpg"
			// becomes "a_b_c.jpg".
			fileName = imgUrl.substring(
					"http://www.meizitu.com/wp-content/uploads/".length())
					.replace("/", "_");
		}
		return fileName;
	}
}
