// The start command's host (not part of the app): starts the manifest's launcher activity, or the
// screen named by -Dscreen=<class>, under Robolectric after the host's part (Host.start), writes a
// PNG of its window (and of a dialog it shows) to target/, and prints the visible texts.
// Run: mvn -q test -Dtest=StartApp [-Dscreen=.flashoncallsms.FlashTestActivity]
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Host.start();
		Application app = RuntimeEnvironment.getApplication();
		String screen = System.getProperty("screen", "");
		Intent intent;
		if (screen.isEmpty()) {
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		} else {
			intent = new Intent().setClassName(app, screen.startsWith(".") ? app.getPackageName() + screen : screen);
		}
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		for (int i = 0; i < 100; i++) // a second in small steps, so that a dialog shown on the way is attached too
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

		System.out.println("Screen: " + type.getName());
		save(activity.getWindow().getDecorView(), type.getSimpleName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			save(dialog.getWindow().getDecorView(), type.getSimpleName() + "-dialog");
		}
	}

	private static void save(View root, String name) throws Exception {
		int width = 720, height = 1280;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", "screen-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  picture: " + file.getPath());
		printTexts(root);
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  text: " + ((TextView) view).getText());
		else if (view.getContentDescription() != null)
			System.out.println("  image: " + view.getContentDescription());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
