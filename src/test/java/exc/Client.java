package exc;

import static org.junit.Assert.*;

import exc.com.GRow;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GXFrame;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;

/**
 * Test helper: starts the server stand-in on a free loopback port with fresh data, then the client
 * as FeLaunch.main does, in this JVM (one per test class). Steps that open modal dialogs run in a
 * thread of their own, while the test looks at the dialog and closes it.
 */
public class Client
{
	public static int port;
	public static File work;

	/**
	 * Starts the stand-in and the client's G.init with the program's arguments, once per JVM.
	 */
	public static synchronized void start(String... args) throws Exception
	{
		// work marks that start has run; later calls, and their args, are ignored.
		if (work != null)
			return;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		File cwd = new File(".").getAbsoluteFile();
		// Leftover .pro and drf files in the working directory are removed before the client
		// starts.
		for (File f : cwd.listFiles())
			if (f.getName().endsWith(".pro") || f.getName().startsWith("drf"))
				f.delete();
		work = new File(cwd, "standin-" + port);
		if (work.exists())     // an earlier test class had the same port: fresh data
			try (java.util.stream.Stream<java.nio.file.Path> s = java.nio.file.Files.walk(work.toPath()))
			{
				// Reverse order deletes files before the directories holding them.
				s.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		// Uses the basedir property when set, else two levels up.
		File root = new File(System.getProperty("basedir", "../.."));
		standin.StandIn.start(port, new File(root, "stubs/data"), work);
		File boot = new File("bootini.tbl");
		if (G.getArgValue(args, "JAVAWEBSTART") != null)     // Web Start reads it from the class path
			boot = new File(new File(Client.class.getResource("Client.class").toURI()).getParentFile(), boot.getName());
		try (FileWriter w = new FileWriter(boot))
		{
			w.write("WURL=http://127.0.0.1:" + port + "/\r\nWCGI=servlet/exc\r\n");
		}
		G.setJavaWebStart(args);
		G.init(args);
	}

	/**
	 * Opens the logon window as FeLaunch does, types the user and password and signs in.
	 * @return the sign-in thread, which ends when the logon is done or a dialog it opened closes
	 */
	public static Thread signIn(String user, String password) throws Exception
	{
		start();
		final GPanel logon;
		// Reuses a logon window already on screen; otherwise a new one is opened.
		if (G.getObject("exc.fe.FeLogon") != null && G.getObject("exc.fe.FeLogon").getPanel().isShowing())
			logon = G.getObject("exc.fe.FeLogon");
		else
		{
			logon = (GPanel) G.loadObject("exc.fe.FeLogon");
			new GXFrame(logon, true, true);
			await("exc.fe.FeLogon");
		}
		set(logon, "fUserID", user);
		set(logon, "fPass", password);
		// Runs in its own thread because the sign-in may open modal dialogs that block until the
		// test closes them.
		Thread t = new Thread(() -> logon.onChange(100, null, null, null));
		t.start();
		return t;
	}

	/**
	 * Signs in and waits for the work list.
	 * @return the work list panel
	 */
	public static GPanel logon(String user, String password) throws Exception
	{
		signIn(user, password);
		return await("exc.fe.FeList");
	}

	private static void set(Object o, String field, String text) throws Exception
	{
		// getDeclaredField sees only fields of the panel's own class, unlike get, which also
		// searches superclasses.
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		Object item = f.get(o);
		Method m = item.getClass().getMethod("setText", String.class);
		m.invoke(item, text);
	}

	/**
	 * Waits for a panel of the client to be registered (opened).
	 */
	public static GPanel await(String name) throws Exception
	{
		// 300 polls 100 ms apart: about 30 s before failing.
		for (int i = 0; i < 300; i++)
		{
			GPanel p = G.getObject(name);
			if (p != null && p.getPanel() != null && p.getPanel().isShowing())
				return settle(p);
			Thread.sleep(100);
		}
		fail(name + " did not open");
		return null;
	}

	/**
	 * Waits for a shown panel's onOpen to end: close is blocked while it runs.
	 */
	public static GPanel settle(GPanel p) throws Exception
	{
		Thread.sleep(200);
		// Gives up after about 30 s and returns the panel anyway.
		for (int j = 0; j < 300 && (Boolean) get(p, "blockClose_"); j++)
			Thread.sleep(100);
		return p;
	}

	/**
	 * Waits for a dialog whose title or message contains the text, and returns it.
	 */
	public static Dialog awaitDialog(String part) throws Exception
	{
		for (int i = 0; i < 300; i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing())
				{
					Dialog d = (Dialog) w;
					String m = d.getTitle();
					try
					{
						// message fails for dialogs without pop_ or textArray_; the title is used
						// then.
						m = message(d);
					}
					catch (Exception e)
					{
						// not a message box
					}
					if (m != null && m.contains(part))
					{
						// Only the client's own dialogs have a panel to settle.
						if (d.getClass().getName().startsWith("exc."))
							settle(panelOf(d));
						return d;
					}
				}
			Thread.sleep(100);
		}
		fail("no dialog with " + part);
		return null;
	}

	/**
	 * @return the panel a modal dialog shows
	 */
	public static GPanel panelOf(Dialog d) throws Exception
	{
		return (GPanel) get(d, "pop_");
	}

	/**
	 * @return the lines of the message box a dialog shows
	 */
	public static String message(Dialog d) throws Exception
	{
		return d.getTitle() + "|" + String.join("|", (String[]) get(panelOf(d), "textArray_"));
	}

	/** closes a dialog as its close box does */
	public static void close(Dialog d) throws Exception
	{
		panelOf(d).close(GPanel.CANCEL);
	}

	public static Object get(Object o, String field) throws Exception
	{
		// Walks up the superclasses, since getDeclaredField sees only a class's own fields.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try
			{
				Field f = c.getDeclaredField(field);
				f.setAccessible(true);
				return f.get(o);
			}
			catch (NoSuchFieldException e)
			{
			}
		throw new NoSuchFieldException(field);
	}

	/** @return the client's work list rows (W layout) */
	public static GRow workList()
	{
		return G.data.getRow("WORKLIST");
	}
}
