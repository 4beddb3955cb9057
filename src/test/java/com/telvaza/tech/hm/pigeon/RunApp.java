package com.telvaza.tech.hm.pigeon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part: starts the activity that -Dactivity names (MainActivity by default, as the
 * launcher does), prints its window's views and writes target/&lt;activity&gt;.png. Unless
 * -Dhmpigeon.update.url names one, the device's update server is a local one that offers this
 * same version.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
	@Test
	public void run() throws Exception {
		// Only when no URL was given. Port 0 lets the system pick a free port, which is read back
		// once the server has started.
		if (System.getProperty("hmpigeon.update.url") == null) {
			byte[] xml = "<update><version>1</version></update>".getBytes("UTF-8");
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				exchange.sendResponseHeaders(200, xml.length);
				exchange.getResponseBody().write(xml);
				exchange.close();
			});
			server.start();
			// The property is set before the activity is started below.
			System.setProperty("hmpigeon.update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app_version.xml");
		}
		String name = System.getProperty("activity", "MainActivity");
		Class<?> type;
		try {
			// A fully qualified name is tried first; a bare name such as MainActivity falls back
			// to this package.
			type = Class.forName(name);
		} catch (ClassNotFoundException e) {
			type = Class.forName("com.telvaza.tech.hm.pigeon." + name);
		}
		// asSubclass throws ClassCastException when the named class is not an Activity.
		Activity activity = Robolectric.setupActivity(type.asSubclass(Activity.class));
		View root = activity.getWindow().getDecorView();
		print(root, "");
		// setupActivity has laid out the window by now; createBitmap throws on a zero width or
		// height.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The path is relative to the working directory, so target must already exist there.
		String file = "target/" + type.getSimpleName() + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}

	private static void print(View view, String indent) {
		// Views without an id print nothing in its place.
		String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + id + text + (view.isShown() ? " shown" : " hidden"));
		if (view instanceof ViewGroup) {
			// Depth first, two more spaces per level.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
