/*
 * Dialog that fills in and creates one new entry held in the GRow passed to setData. setData must
 * be called before onStart, because onStart binds every field to columns of data_. Categories come
 * from the TEAHDCAT table as code/text pairs. OK first asks for confirmation through a popup that
 * raises message 105. On 105 the row is sent to the host's "userlog" call with "ADD", and the code
 * and date that come back are written into columns 1 and 2.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GTextArea;

import java.awt.Color;

/**
 * FeHDNew : create a new HD entry.
 */
public class FeHDNew extends GPanel {

	// components

	private GText aSrc;
	private GText aRef;
	private GText aRepName;

	private GText aSub;

	private GCombo aCat;
	private GEntry aSubj;
	private GTextArea aCom4;

	// data

	private GRow data_ = null;

	// popup

	private GMessage apop_ = null;
	/**
	 * Each row is [0] code, [1] display text; the combo and text2code both depend on this order.
	 */
	private String[][] cats_ = null; // TEAHDCAT entries: code, text

	public FeHDNew() {
		setSize(700, 280);
	}

	public void onStart() {
		setProtect(false); 
		
		String[] table = G.vars.getTable("TEAHDCAT");
		if (table.length != 0) {
			cats_ = new String[table.length][2];
			
			// Each table entry is split on '^', so an entry is expected to read code^text.
			for (int i = 0; i < table.length; i++) {
				cats_[i] = GUtil.getTokens(table[i], '^');
			}
		} else {
			
			// With an empty table one default category is used, so the combo always has an option
			// for onOpen's select(0).
			cats_ = new String[1][2];
			cats_[0][0] = "C01";
			cats_[0][1] = G.gs_("BAS35");
		}

		// popup
		
		apop_ = new GMessage(OMP, 4096);
		apop_.setPopClose(false); // keep alive

		// geometry

		int idx = 0;
		int cum = 20;
		int top = cum;
		// Twelve row positions spaced 21 pixels apart from 20 (20, 41, 62, ...); idx moves down
		// one per placed row, so the optional reference row pushes every later row down.
		int lineY[] = new int[12];
		int ydelta = 21;
		
		for (int i = 0; i < lineY.length; i++) {
			lineY[i] = cum;
			cum += ydelta;
		}

		// image

		GPicture pic = new GPicture("new6_.gif");
		pic.setResize(4);
		add(10, top - 6, pic);

		// source

		int col1 = 110;
		int w = 400;

		aSrc = new GText(data_.defineText(40));
		aSrc.setResize(6);
		aSrc.setLabelc(G.gs_("BAS31")); // source
		aSrc.setForeground(Color.blue.darker());
		aSrc.setBorder(G.COLOR_TABS.darker());
		add(col1, lineY[idx], w, 18, aSrc);
		++idx;

		// The reference row is built only when column 5 is not blank; otherwise aRef and aRepName
		// stay null, yet message 600 uses both.
		if (!data_.isBlank(5)) {

			aRef = new GText(data_.defineText(5));
			aRef.setResize(6);
			aRef.setLabelc(G.gs_("REF")); // reference
			aRef.setForeground(Color.blue.darker());
			aRef.setBorder(G.COLOR_TABS.darker());
			add(col1, lineY[idx], 100, 18, aRef);

			String s = G.gs_("BAS36"); // clear
			// Right-aligns the link: panel width minus the width of "[ clear ]" minus a 10-pixel
			// margin.
			int xoffset = cx - stringWidth(this, "[ " + s + " ]") - 10;
			// The link carries message number 600, which onChange handles by clearing the
			// reference fields.
			GText txt = new GText("[ <L>" + 600 + "/" + s +"</L> ]"); 
			add(xoffset, lineY[idx], txt);

			aRepName = new GText(data_.defineText(42));
			aRepName.setForeground(Color.blue.darker());
			add(aRef.right() + 20, lineY[idx], aRepName);
			++idx;
		}
		
		w = cx - col1 - 15;
		
		aSub = new GText(data_.defineText(41));
		aSub.setResize(6);
		aSub.setLabelc(G.gs_("BAS37")); // subject
		aSub.setForeground(Color.blue.darker());
		aSub.setBorder(G.COLOR_TABS.darker());
		add(col1, lineY[idx], w, 18, aSub);
		++idx;
		
		// category

		aCat = new GCombo(data_.defineText(7));
		aCat.setResize(6);
		aCat.setEntry(false);
		aCat.setMessage(500);
		aCat.setLabelc(G.gs_("FCAT")); // category
		add(col1, lineY[idx], w, 18, aCat);

		for (int i = 0; i < cats_.length; i++)
			aCat.add(cats_[i][1], cats_[i][0]);
		++idx;
		
		// subject

		w = cx - col1 - 15;

		aSubj = new GEntry(data_.defineText(8));
		aSubj.setResize(6);
		aSubj.setMaxLength(100);
		aSubj.setLabelc(G.gs_("SBJ")); // subject
		add(col1, lineY[idx], w, 18, aSubj);
		++idx;

		// text

		aCom4 = new GTextArea(data_.defineText(9), 1);
		aCom4.setMaxLength(800);
		aCom4.setResize(6);
		aCom4.setLabelc(G.gs_("CMT"));
		add(col1, lineY[idx], w, 108, aCom4);
		++idx;
		
		// buttons

		GButtonGroup bg = new GButtonGroup();
		add(bg);

		GButton b1 = new GButton(OK);
		b1.setMessage(100);
		add(right() - 140, cy - 26, 60, CYBUTTON, b1);
		bg.add(b1);
		bg.setDefault(b1);

		b1 = new GButton(CANCEL);
		b1.setMessage(200); 
		add(right() - 70, cy - 26, 60, CYBUTTON, b1);
		bg.add(b1);
	}

	// setData

	public void setData(GRow data) {
		data_ = data;
	}

	public boolean onOpen() {
		// Preselects the first category when none is set.
		if (aCat.isBlank()) // default is first option
			aCat.select(0); 
		setCursor(aSubj);
		setTitle(G.gs_("NEN"));
		return true;
	}

	public boolean onChange(int msg, Object o1, Object o2, Object o3) {
		switch (msg) {

		case 100: // OK: create record
			apop(apop_, PRQ, 105);
			break;

		case 105: // create 
			// Copies the current category text into the code column before the row is sent, so the
			// host gets a matching code.
			onChange(500); // update category code

			// server interface
			
			GHost host = G.getHost();
			GRow grSend = (GRow) data_.copy();
			
			// Parameter row: element 0 holds the action "ADD", element 2 holds the entry row.
			GRow parm = new GRow(3);
			parm.setText(0, "ADD");
			parm.setRow(2, grSend);
			int rc = host.exec("userlog", parm);
			// Closed before rc is checked, so the confirmation popup disappears on failure too.
			apop_.close();
			
			// new entry: insert audit info read from server 

			if (rc != 0) {
				// On failure the host's message is shown and the dialog stays open.
				errorBox(host.getText());
				break;
			}
			
			// update record row
			
			GRow grRes = (GRow) host.getResult();
			
			// Only the code and date are taken from the server's result; all other columns keep
			// what the user entered.
			data_.setText(1, grRes.getText(1)); // code
			data_.setDate(2, grRes.getDate(2)); // date

			close(OK);
			break;
			
		case 200: // CANCEL: close screen
			close(CANCEL);
			break;

		case 500: // category changed
			String text = data_.getText(7); // category text
			// Column 7 holds the category text the combo shows; column 6 receives the matching
			// code.
			data_.setText(6, text2code(text)); // category code
			break;

		case 600: // clear Ref field 
			aRef.setText(G.gs_("BAS35"));
			aRepName.clear();
			break;
		}
		return true;
	}

	// text2code : category text -> category code
	private String text2code(String text) {
		for (int i = 0; i < cats_.length; i++) {
			if (cats_[i][1].equals(text))
				return cats_[i][0];
		}
		// Returned when no category text matches, for example when the combo is blank.
		return "???";
	}
}
