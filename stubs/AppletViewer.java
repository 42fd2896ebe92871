// Stands in for a web browser's applet host, which cannot be had for this Java: it reads a page's
// <applet> tag, creates the applet, hands it its parameters and size, calls init() and start(),
// and shows showStatus text in a status line under the applet.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext {
	static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
	Map<String, String> attributes = new HashMap<>(), params = new HashMap<>();
	URL base;
	Label status = new Label();

	public static void main(String[] args) throws Exception {
		open(args[0]);
	}

	public static Applet open(String page) throws Exception {
		AppletViewer viewer = new AppletViewer();
		File file = new File(page).getAbsoluteFile();
		viewer.base = file.getParentFile().toURI().toURL();
		String html = new String(Files.readAllBytes(file.toPath()));
		Matcher tag = Pattern.compile("(?is)<applet\\s([^>]*)>(.*?)</applet>").matcher(html);
		if (!tag.find()) throw new IllegalArgumentException("no <applet> tag in " + page);
		readAttributes(tag.group(1), viewer.attributes);
		Matcher param = Pattern.compile("(?is)<param\\s([^>]*)>").matcher(tag.group(2));
		while (param.find()) {
			Map<String, String> p = new HashMap<>();
			readAttributes(param.group(1), p);
			viewer.params.put(p.get("name").toLowerCase(), p.get("value"));
		}
		String code = viewer.attributes.get("code").replaceFirst("\\.class$", "");
		Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
		applet.setStub(viewer);
		applet.setPreferredSize(new Dimension(Integer.parseInt(viewer.attributes.get("width")),
				Integer.parseInt(viewer.attributes.get("height"))));
		Frame frame = new Frame(code);
		frame.add(applet, BorderLayout.CENTER);
		frame.add(viewer.status, BorderLayout.SOUTH);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
		// Runs on the event thread, and the applet is hidden until init() is done, so no paint
		// reaches it before then.
		EventQueue.invokeAndWait(() -> {
			frame.pack();
			applet.setVisible(false);
			applet.init();
			applet.setVisible(true);
			applet.start();
			frame.validate();
			frame.setVisible(true);
		});
		return applet;
	}

	static void readAttributes(String text, Map<String, String> into) {
		Matcher m = ATTRIBUTE.matcher(text);
		while (m.find()) {
			String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			into.put(m.group(1).toLowerCase(), value);
		}
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) {
		String value = params.get(name.toLowerCase());
		return value != null ? value : attributes.get(name.toLowerCase());
	}
	public AppletContext getAppletContext() { return this; }
	/**
	 * Resize requests are ignored in this stub, while an applet's host normally resizes the applet
	 * to the asked size.
	 */
	public void appletResize(int width, int height) {}

	// AppletContext
	public void showStatus(String text) { status.setText(text); }
	public AudioClip getAudioClip(URL url) { return null; }
	/**
	 * Gives null in this stub, unlike an applet context, which returns an image for the URL.
	 */
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	/**
	 * Empty in this stub, while an applet context lists the applets in the document, this one
	 * included.
	 */
	public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
	public void showDocument(URL url) {}
	public void showDocument(URL url, String target) {}
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
