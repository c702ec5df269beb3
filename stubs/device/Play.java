/*
 * Saves whichever frame the shadowed surface last posted within two seconds; if none was posted,
 * screen() is null.
 */
package device;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.zalterel.opengl.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

/**
 * The start on this host, not part of the game: `mvn -q test -Dtest=Play` starts MainActivity as a
 * phone's launcher does, lets the game run about two seconds and writes its screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		DeviceSurface surface = Shadow.extract(content.getChildAt(0));
		Thread.sleep(2000);
		File file = new File("target/screen.png");
		try (OutputStream out = new FileOutputStream(file)) {
			surface.screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file.getAbsolutePath());
	}
}
