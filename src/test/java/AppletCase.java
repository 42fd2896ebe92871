import java.applet.Applet;
import java.awt.Choice;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;

/** Opens applets from their pages as the program does, and drives them on the event thread. */
abstract class AppletCase {
	/**
	 * Every applet a test opens, so that dispose can close each window after the test.
	 */
	final List<Applet> opened = new ArrayList<>();

	interface Action {
		void run() throws Exception;
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	@SuppressWarnings("unchecked")
	<T extends Applet> T open(String page) throws Exception {
		Applet applet = AppletViewer.open(page);
		opened.add(applet);
		return (T) applet;
	}

	/** Opens the page's applet at another width, from a copy of the page in a temporary folder. */
	<T extends Applet> T openAt(String page, int width) throws Exception {
		File copy = File.createTempFile("page", ".html");
		copy.deleteOnExit();
		// Only the first width="digits" attribute is changed; a page without one is copied as it
		// is.
		String html = new String(Files.readAllBytes(Paths.get(page)));
		Files.write(copy.toPath(), html.replaceFirst("width=\"\\d+\"", "width=\"" + width + "\"").getBytes());
		return open(copy.getPath());
	}

	@After
	public void dispose() throws Exception {
		edt(() -> {
			// The applet's parent is taken to be its window, so disposing it closes the page.
			for (Applet a : opened) ((Window) a.getParent()).dispose();
		});
	}

	/** Runs the action on the event thread; a failed assertion there fails the test as such. */
	static void edt(Action action) throws Exception {
		try {
			EventQueue.invokeAndWait(() -> {
				try {
					action.run();
				} catch (Exception e) {
					// Checked exceptions are wrapped here; invokeAndWait then wraps the throw once
					// more in InvocationTargetException.
					throw new RuntimeException(e);
				}
			});
		} catch (InvocationTargetException e) {
			// An Error such as AssertionError is rethrown as it is, so JUnit reports a failure
			// rather than an error; any other cause stays wrapped.
			if (e.getCause() instanceof Error) throw (Error) e.getCause();
			throw e;
		}
	}

	/** Waits, checking on the event thread, until the condition holds, e.g. once a repaint has run. */
	static void until(Condition condition) throws Exception {
		AtomicBoolean met = new AtomicBoolean();
		// Polls every 10 ms for up to 20 s; each check runs on the event thread, after the events
		// queued before it.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			edt(() -> met.set(condition.holds()));
			if (met.get()) return;
		}
		throw new AssertionError("condition not met in 20 s");
	}

	static String status(Applet applet) {
		return ((AppletViewer) applet.getAppletContext()).status.getText();
	}

	static MouseEvent mouse(Component c, int id, int x, int y, int modifiers) {
		return new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1);
	}

	static KeyEvent enter(Component c) {
		// A release, since the applets act on Enter in keyReleased.
		return new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
	}

	static ItemEvent select(Choice c, String item) {
		// Choice.select fires no ItemEvent, so the event is built here and the caller passes it
		// on.
		c.select(item);
		return new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED);
	}

	static ActionEvent action(Component c, String command) {
		return new ActionEvent(c, ActionEvent.ACTION_PERFORMED, command);
	}

	/** What the action writes to standard output. */
	static String printed(Action action) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush, so everything printed is in the buffer when the action returns; the old
		// stream comes back even if the action throws.
		System.setOut(new PrintStream(bytes, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	/** A package-private field of an applet, for the tests that run one test over several applets. */
	static Object get(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static double num(Object o, String name) throws Exception {
		return ((Number) get(o, name)).doubleValue();
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
