import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.wellebex.hospitalcloudclient.activity.HomeScreens;
import com.wellebex.hospitalcloudclient.llyc.R;
import com.wellebex.testsupport.AppTestSupport;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (mvn -q test -Dtest=AppStart): starts the stand-in server, launches the app as
 * Android's launcher does, goes through the first start's welcome pages to the home screen, prints
 * the texts the home screen shows and writes a picture of it to target/home.png. Not a test: it
 * asserts nothing, and its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	/**
	 * NATIVE graphics mode is what makes root.draw below produce real pixels.
	 */
	@Test
	public void start() throws Exception {
		Activity welcome = HomeScreens.launch();
		ViewGroup pages = welcome.findViewById(R.id.welcome_switch_layout);
		// Starts at 1: n pages need n - 1 swipes to reach the last page, which holds the start
		// button.
		for (int i = 1; i < pages.getChildCount(); i++) {
			HomeScreens.swipeLeft(pages);
		}
		HomeScreens.tap(welcome.findViewById(R.id.welcome_start_button));
		Activity home = AppTestSupport.follow(welcome);
		HomeScreens.idle(3000);
		// the first start's coach marks go away with a tap each
		ViewGroup top = home.findViewById(com.wellebex.medclientuikit.R.id.layout_super);
		// The top-most child is read again after each tap, because the tap removes it. The first
		// top child that is not an ImageView ends the loop.
		for (View last = top.getChildAt(top.getChildCount() - 1); last instanceof ImageView; last = top.getChildAt(top.getChildCount() - 1)) {
			HomeScreens.tap(last);
		}
		System.out.println("==== the app started (" + welcome.getClass().getSimpleName() + ", then " + home.getClass().getSimpleName()
				+ "); the home screen shows:");
		System.out.print(AppTestSupport.texts(home));
		View root = home.getWindow().getDecorView();
		// The configured screen is 360 x 640 dp at xhdpi (2x), so the picture is 720 x 1280 px.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File out = new File("target/home.png");
		try (FileOutputStream os = new FileOutputStream(out)) {
			// The quality argument, 100, has no effect for PNG.
			picture.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("==== picture of the home screen: " + out.getAbsolutePath());
	}
}
