package standin;

import exc.client.WCProcletRequest;
import exc.client.WCProcletResponse;
import exc.com.GRow;
import exc.com.WCBufferedStream;
import exc.com.WCDate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the expense server: the requests of logon as another user, sessions, help desk, offline, updates.
 */
class SessionRequests implements Requests.Handler
{
	final Requests base_;
	final Store store_;

	SessionRequests(Requests base)
	{
		base_ = base;
		store_ = base.store_;
	}

	public boolean handle(String name, WCProcletRequest q, Call c, WCProcletResponse r) throws Exception
	{
		switch (name)
		{
			case "getsess": getSession((GRow) q.get("parm"), r); return true;
			case "userlog": userLog((GRow) q.get("parm"), r); return true;
			case "version": version(q, r); return true;
			default: return false;
		}
	}

	/**
	 * @return the rights of a logon: "U", or for a logon as another user the rights the caller's
	 * rights column gives for that user (target=rights, ^-separated); null when the caller may not
	 * log on (neither the password nor a session of the caller's own, or no such pair)
	 */
	static String rights(Store store, Call c)
	{
		if (!c.signedOn() && (c.user_ == null || !c.userid_.equalsIgnoreCase(sessionUser(store, c.sent_))))
			return null;
		if (c.logonAs_ == null || c.logonAs_.trim().length() == 0)
			return "U";
		for (String p : c.user_.getText(Store.U_RIGHTS).split("\\^"))
			if (p.toUpperCase().startsWith(c.logonAs_.trim().toUpperCase() + "="))
				return p.substring(p.indexOf('=') + 1);
		return null;
	}

	/** hands out a new session id for the caller and keeps it */
	static void open(Store store, Call c)
	{
		c.session_ = "S" + Long.toHexString(System.nanoTime());
		GRow s = new GRow(1);
		s.setText(0, c.userid_.toUpperCase());
		store.kept("sessions").setRow(c.session_, s);
		System.out.println("session " + c.session_ + ": " + c.userid_);
	}

	/**
	 * @return the user of a session id the stand-in handed out (the packet's session is
	 * "CLIENT~id" or the id itself), or null
	 */
	static String sessionUser(Store store, String session)
	{
		if (session == null)
			return null;
		String id = session.startsWith("CLIENT~") ? session.substring(7) : session;
		GRow all = store.kept("sessions");
		int i = id.length() == 0 ? -1 : all.findByName(id);
		return i < 0 ? null : all.getRow(i).getText(0);
	}

	/** getsess: [user id, company id] of the session id in column 0 */
	void getSession(GRow parm, WCProcletResponse r)
	{
		String user = sessionUser(store_, parm == null ? null : parm.getText(0));
		if (user == null)
		{
			r.setResult(1114);
			r.setMessage("Invalid session.");
			return;
		}
		GRow out = new GRow(2);
		out.setText(0, user);
		out.setNumber(1, 0);
		r.add("result", out);
	}

	/**
	 * userlog: GET [GET, userid] answers the user's support log; ADD [ADD, -, entry] keeps the
	 * entry in the log of its subject (SUB_EMPID, column 14) with the next number (column 1) and
	 * the date (column 2), and answers it.
	 */
	void userLog(GRow parm, WCProcletResponse r) throws Exception
	{
		GRow logs = store_.kept("userlog");
		if (parm.getText(0).equals("GET"))
		{
			r.add("result", logs.getRow(parm.getText(1).toUpperCase()));
			return;
		}
		if (!parm.getText(0).equals("ADD"))
			throw new Exception("userlog: unknown action " + parm.getText(0));
		GRow e = parm.getRow(2);
		int n = 0;
		for (int i = 0; i < logs.count(); i++)
			n += logs.getRow(i).count();
		e.setNumber(1, n + 1);
		e.setDate(2, WCDate.now());
		logs.getRow(e.getText(14).toUpperCase()).addRow(e);
		r.add("result", e);
	}

	/**
	 * version: "check" answers the update packages the stand-in offers, one for each folder of
	 * updates/ (folder exc2hlp gives exc2hlp.zip): [name, time, size, size]; "get" answers the
	 * asked packages as a buffer: count, then name, size and bytes of each.
	 */
	void version(WCProcletRequest q, WCProcletResponse r) throws Exception
	{
		File dir = new File(store_.data_, "updates");
		GRow get = (GRow) q.get("get");
		if (get == null)
		{
			GRow out = new GRow();
			for (String f : store_.list("updates"))
			{
				File d = new File(dir, f);
				if (!d.isDirectory())
					continue;
				byte[] zip = zip(d);
				GRow v = new GRow(4);
				v.setText(0, f + ".zip");
				v.setNumber(1, newest(d));
				v.setNumber(2, zip.length);
				v.setNumber(3, zip.length);
				out.addRow(v);
			}
			r.add("result", out);
			return;
		}
		WCBufferedStream b = new WCBufferedStream();
		b.bufferInt(get.count());
		for (int i = 0; i < get.count(); i++)
		{
			String n = get.getText(i);
			File d = new File(dir, n.endsWith(".zip") ? n.substring(0, n.length() - 4) : n);
			if (!d.isDirectory())
				throw new Exception("No update " + n);
			byte[] zip = zip(d);
			b.bufferString(n);
			b.bufferInt(zip.length);
			b.buffer(zip);
		}
		r.add("result", b.toBytes());
	}

	private static long newest(File f)
	{
		long t = f.lastModified();
		if (f.isDirectory())
			for (File g : f.listFiles())
				t = Math.max(t, newest(g));
		return t;
	}

	private static byte[] zip(File dir) throws Exception
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b))
		{
			add(z, dir, "");
		}
		return b.toByteArray();
	}

	private static void add(ZipOutputStream z, File dir, String path) throws Exception
	{
		String[] names = dir.list();
		java.util.Arrays.sort(names);
		for (String n : names)
		{
			File f = new File(dir, n);
			if (f.isDirectory())
			{
				add(z, f, path + n + "/");
				continue;
			}
			// stored, so that the sizes stand in the entry's header, as in a package made with a zip tool
			byte[] b = Files.readAllBytes(f.toPath());
			ZipEntry e = new ZipEntry(path + n);
			CRC32 crc = new CRC32();
			crc.update(b);
			e.setMethod(ZipEntry.STORED);
			e.setSize(b.length);
			e.setCrc(crc.getValue());
			z.putNextEntry(e);
			z.write(b);
			z.closeEntry();
		}
	}
}
