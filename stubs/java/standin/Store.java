package standin;

import exc.com.GRow;
import exc.com.WCDate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the expense server: its data. The sample data are plain text files in the
 * client's own line syntax (stubs/data); what the stand-in changes is kept as GRow files in
 * its working folder, which starts as a copy of nothing and is filled as users work.
 */
public class Store
{
	/** columns of a user line in users.tbl and of the stored user row */
	public static final int U_ID = 0, U_PASS = 1, U_EMAIL = 2, U_EMPNO = 3, U_FIRST = 4, U_MIDDLE = 5,
		U_LAST = 6, U_APPR = 7, U_ROLES = 8, U_LANG = 9, U_CTY = 10, U_FLAGS = 11, U_RIGHTS = 12, U_PRIVS = 13;

	/** columns of a work item */
	public static final int I_ID = 0, I_TYPE = 1, I_OWNER = 2, I_DESC = 3, I_STATUS = 4, I_DATE = 5,
		I_APPR = 6, I_DATA = 7, I_HIST = 8, I_EXTRA = 9, I_PREP = 10;

	final File data_;
	final File work_;
	GRow users_;
	GRow items_;
	GRow accum_;
	GRow mail_;
	GRow kept_;

	public Store(File data, File work)
	{
		data_ = data;
		work_ = work;
		work_.mkdirs();
		users_ = load("users");
		if (users_ == null)
		{
			users_ = new GRow();
			for (String line : lines("users.tbl"))
			{
				String[] t = line.split("~", -1);
				GRow u = new GRow(t[0].toUpperCase(), t.length);
				for (int i = 0; i < t.length; i++)
					u.setText(i, t[i]);
				users_.addRow(u);
			}
		}
		items_ = orEmpty(load("items"));
		accum_ = orEmpty(load("accum"));
		mail_ = orEmpty(load("mail"));
		kept_ = orEmpty(load("kept"));
	}

	/**
	 * @return a named collection the stand-in keeps (e.g. a log), created empty
	 */
	public GRow kept(String name)
	{
		return kept_.getRow(name);
	}

	private static GRow orEmpty(GRow r)
	{
		return r == null ? new GRow() : r;
	}

	private GRow load(String name)
	{
		File f = new File(work_, name + ".pro");
		return f.exists() ? GRow.loadFile(f.getPath()) : null;
	}

	/** writes what the stand-in keeps back to its working folder */
	public synchronized void save()
	{
		users_.saveFile(new File(work_, "users.pro").getPath(), false);
		items_.saveFile(new File(work_, "items.pro").getPath(), false);
		accum_.saveFile(new File(work_, "accum.pro").getPath(), false);
		mail_.saveFile(new File(work_, "mail.pro").getPath(), false);
		kept_.saveFile(new File(work_, "kept.pro").getPath(), false);
	}

	/**
	 * @return the lines of a sample data file X.tbl and of its parts X+part.tbl, without blank
	 * and comment lines
	 */
	public List<String> lines(String name)
	{
		List<String> out = new ArrayList<String>();
		File f = new File(data_, name);
		String base = f.getName().substring(0, f.getName().length() - 4);
		String[] parts = f.getParentFile().list();
		if (parts == null)
			return out;
		Arrays.sort(parts);
		for (String p : parts)
		{
			if (!p.equals(f.getName()) && !(p.startsWith(base + "+") && p.endsWith(".tbl")))
				continue;
			try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(new File(f.getParentFile(), p)), "UTF-8")))
			{
				for (String s = r.readLine(); s != null; s = r.readLine())
					if (s.trim().length() > 0 && !s.startsWith("#"))
						out.add(s);
			}
			catch (Exception e)
			{
				// an unreadable part is an empty one
			}
		}
		return out;
	}

	/** @return the names of the files in a sample data folder */
	public String[] list(String dir)
	{
		String[] s = new File(data_, dir).list();
		if (s == null)
			return new String[0];
		Arrays.sort(s);
		return s;
	}

	public GRow user(String id)
	{
		return id == null || id.trim().length() == 0 ? null : find(users_, U_ID, id);
	}

	/** case-insensitive search of a text column */
	static GRow find(GRow rows, int col, String s)
	{
		for (int i = 0; i < rows.count(); i++)
			if (rows.getRow(i).getText(col).equalsIgnoreCase(s.trim()))
				return rows.getRow(i);
		return null;
	}

	public GRow item(String id)
	{
		return find(items_, I_ID, id);
	}

	/**
	 * @return a new work item of the form type, with an id that starts with the type and that no
	 * item had before
	 */
	public GRow newItem(String type, String owner)
	{
		int n = lastId(type) + 1;
		kept("ids").getRow(type).setNumber(0, n);
		GRow it = new GRow(11);
		it.setText(I_ID, type + String.format("%07d", n));
		it.setText(I_TYPE, type);
		it.setText(I_OWNER, owner.toUpperCase());
		it.setDate(I_DATE, WCDate.today());
		it.setRow(I_HIST, new GRow());
		items_.addRow(it);
		return it;
	}

	/**
	 * @return the number of the last id of the form type an item had, kept in "ids" (a row for
	 * each type) so that the id of a deleted item is not handed out again
	 */
	public int lastId(String type)
	{
		GRow last = kept("ids").getRow(type);
		for (int i = 0; i < items_.count(); i++)
		{
			String id = items_.getRow(i).getText(I_ID);
			if (id.startsWith(type))
				last.setNumber(0, Math.max(last.getNumber(0), Integer.parseInt(id.substring(type.length()))));
		}
		return (int) last.getNumber(0);
	}

	/**
	 * Records a step in an item's routing history: [received, action, done, first, middle, last].
	 */
	public void step(GRow it, String action, GRow by)
	{
		GRow h = new GRow(6);
		h.setDate(0, it.getDate(I_DATE));
		h.setText(1, action);
		h.setDate(2, WCDate.now());
		h.setText(3, by.getText(U_FIRST));
		h.setText(4, by.getText(U_MIDDLE));
		h.setText(5, by.getText(U_LAST));
		GRow hist = it.getRow(I_HIST);
		hist.addRow(h);
		it.setRow(I_HIST, hist);
	}
}
