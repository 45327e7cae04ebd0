/*
 * Stand-in for the browser and its page, which host the applets here: it does the browser's part
 * for one applet (creates it, hands it its parameters, images and status line, opens the pages it
 * asks for) and the page's part (a button per call=METHOD for the page's own script), and no more.
 *
 *   java -cp target/applets.jar host.AppletViewer CLASS name=value ... [call=METHOD ...]
 */
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class AppletViewer implements AppletStub, AppletContext {

	private Hashtable params = new Hashtable();
	private Applet applet;

	public static void main(String[] args) throws Exception {
		start(args);
	}

	/** Starts the applet as a browser does, in a shown Frame, and returns it. */
	public static Applet start(String[] args) throws Exception {
		final AppletViewer viewer = new AppletViewer();
		final Applet applet = (Applet)Class.forName(args[0]).newInstance();
		viewer.applet = applet;
		Panel page = new Panel();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			String name = args[i].substring(0, eq);
			final String value = args[i].substring(eq + 1);
			if (!name.equals("call")) {
				viewer.params.put(name, value);
				continue;
			}
			Button b = new Button(value);
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						System.out.println(value + ": " + applet.getClass().getMethod(value).invoke(applet));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			page.add(b);
		}
		applet.setStub(viewer);
		applet.setPreferredSize(new Dimension(Integer.parseInt(viewer.getParameter("width")),
			Integer.parseInt(viewer.getParameter("height"))));
		final Frame frame = new Frame(args[0]);
		frame.add("Center", applet);
		if (page.getComponentCount() > 0) frame.add("South", page);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		// Displayable, so init can make images, but not painted before init has returned.
		applet.setVisible(false);
		frame.show();
		applet.init();
		applet.setVisible(true);
		frame.pack();
		applet.start();
		return applet;
	}

	public String getParameter(String name) {
		return (String)params.get(name);
	}

	public URL getDocumentBase() {
		try {
			return new File(System.getProperty("user.dir")).toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	public URL getCodeBase() {
		try {
			String codebase = getParameter("codebase");
			return codebase == null ? getDocumentBase() : new URL(getDocumentBase(), codebase);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public void showStatus(String status) {
		System.out.println("status: " + status);
	}

	public void showDocument(URL url) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
			for (String line; (line = in.readLine()) != null; ) System.out.println(line);
			in.close();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public void showDocument(URL url, String target) {
		showDocument(url);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public boolean isActive() {
		return true;
	}

	public void appletResize(int width, int height) {}
	public AudioClip getAudioClip(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration getApplets() { return null; }
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator getStreamKeys() { return null; }
}
