/*
 * Launches the activity named in the package's launch intent, as resolved from the manifest, and
 * waits for its list to show posts. It then prints the action bar title and each listed title.
 */
package cn.dorvenex.beauty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host does: the picture site stand-in is up, the manifest's launcher activity
 * starts under Robolectric, and what the main screen lists is printed. Run: mvn -q test -Dtest=Start
 */
public class Start extends SiteTestCase {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage gives null when no launcher activity is declared, which would
		// end the test with an exception here.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		ListView list = activity.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 1);
		System.out.println(activity.getActionBar().getTitle() + " lists:");
		for (String title : titles((MainActivity) activity)) {
			System.out.println("  " + title);
		}
	}
}
