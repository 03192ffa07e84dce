/*
 * The start (README, "Start"): an example that launches the app's VideoPlayback under Robolectric
 * against the example backend in stubs/backend and does the host's part and no more: serves the
 * backend's files over HTTP on 127.0.0.1:18765, lets start-up run to camera on, closes the
 * first-run help with its Skip button, reports the marker "picture" seen as the camera would
 * (loadTexturesCallJni), prints what the screen then shows and draws it to <build dir>/start-screen.png.
 * Named so that surefire runs it only when asked: -Dtest=StartApp.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.menu.config.HelpView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import jp.ne.rakupuri.promoar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi") // a phone's screen density
public class StartApp {
	/** The port the rows of stubs/backend name in their file URLs. */
	static final int PORT = 18765;
	static final String MARKER = "picture";

	@Test
	public void start() throws Exception {
		File target = new File(ClassLoader.getSystemResource("StartApp.class").toURI()).getParentFile().getParentFile();
		File backend = new File(target, "start-backend");
		backend.mkdirs();
		for (File rows : new File("stubs/backend").listFiles((dir, name) -> name.endsWith(".json")))
			Files.copy(rows.toPath(), new File(backend, rows.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("parse.data.dir", backend.getPath());

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", exchange -> {
			File file = new File("stubs/backend/files", new File(exchange.getRequestURI().getPath()).getName());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
		});
		server.start();
		try {
			ActivityController<VideoPlayback> controller = Robolectric.buildActivity(VideoPlayback.class).setup();
			VideoPlayback app = controller.get();
			IntentForResult help = null;
			for (int i = 0; i < 600 && (status(app) != 7 || help == null); i++) {
				idle(1);
				if (help == null)
					help = shadowOf(app).getNextStartedActivityForResult();
			}
			System.out.println("START status " + status(app) + (status(app) == 7 ? " (camera running)" : " (camera NOT running)"));

			if (help != null) {
				// The help screen opened on first run: it covers the camera screen until its Skip is tapped.
				System.out.println("START help opened: " + help.intent.getComponent().getShortClassName());
				controller.pause().stop();
				ActivityController<HelpView> helpController = Robolectric.buildActivity(HelpView.class, help.intent).setup();
				helpController.get().findViewById(R.id.HelpButtonSkip).performClick();
				helpController.pause();
				shadowOf(app).receiveResult(help.intent, shadowOf(helpController.get()).getResultCode(), shadowOf(helpController.get()).getResultIntent());
				controller.restart().resume();
				helpController.stop().destroy();
				idle(10);
			}

			int type = app.loadTexturesCallJni(MARKER);
			System.out.println("START marker \"" + MARKER + "\" seen: loadTexturesCallJni -> content type " + type);
			for (int i = 0; i < 300 && ReflectionHelpers.getField(app, "mPictureTextures") == null; i++)
				idle(1);
			idle(20);

			System.out.println("START content state " + ReflectionHelpers.getField(app, "mContentsState")
					+ ", picture texture " + (ReflectionHelpers.getField(app, "mPictureTextures") != null ? "loaded" : "not loaded")
					+ " (the native OpenGL renderer that draws it on the marker does not run here)"
					+ ", preview of " + ReflectionHelpers.getField(app, "mPreviewTrackerName"));
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog.isShowing())
					System.out.println("START dialog showing: " + dialog.getClass().getSimpleName());
			View screen = app.getWindow().getDecorView();
			System.out.println("START screen (views shown):");
			print(screen, "  ");
			screenshot(screen, new File(target, "start-screen.png"));
			controller.pause().stop().destroy();
		} finally {
			server.stop(0);
		}
	}

	private static int status(VideoPlayback app) {
		return ReflectionHelpers.<Integer>getField(app, "mAppStatus");
	}

	/** Runs the main looper's due work while the app's background tasks run on their threads. */
	private static void idle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	private static void print(View view, String indent) {
		if (!view.isShown())
			return;
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				line.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line.append(" \"").append(((TextView) view).getText()).append('"');
		if (view instanceof ImageView)
			line.append(((ImageView) view).getDrawable() != null ? " [image]" : " [no image]");
		line.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
		System.out.println(line);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}

	private static void screenshot(View view, File png) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("START screenshot " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}
