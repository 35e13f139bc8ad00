package com.priterex.booklib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (mvn -B test -Dtest=LaunchApp): the launcher activity under Robolectric
 * against the stand-in library server; prints the screen's title and rows and saves it as
 * target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp extends AppTestBase {

	@Test
	public void Launch() throws Exception {
		MainPageActivity Act = StartApp();
		System.out.println("== " + Act.getTitle());
		for (int i = 0; i < Act.MainLV.getCount(); i++)
			System.out.println("| " + Row(Act.MainLV, i).replace("\n", " | "));
		View Screen = Act.getWindow().getDecorView();
		Bitmap Shot = Bitmap.createBitmap(Screen.getWidth(), Screen.getHeight(), Bitmap.Config.ARGB_8888);
		Screen.draw(new Canvas(Shot));
		try (FileOutputStream Out = new FileOutputStream("target/screen.png")) {
			Shot.compress(Bitmap.CompressFormat.PNG, 100, Out);
		}
		System.out.println("Screen saved as target/screen.png");
	}
}
