package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCombo;
import exc.gx.GNumCalc;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;

/**
 * Panel multiple tax rates editor window for a form line
 */

public class TccMultTax extends GPanel {

  private GNumber[] fVat_ = null;
  private GCombo[] fVatPct_ = null;
  private GText[] fVatReset_ = null;
  private GRow exp_ = null;
  private GRow vat_ = null;

  public TccMultTax() {
    setSize(485, 150);
  }

  public void onStart() {
    super.onStart();
  }

  public boolean onOpen() {

    // The panel is rebuilt from scratch on every open, so old controls and arrays never carry
    // over.
    removeAll();

    GXItem ll = new GText(G.gs("MTH"));
    ll.setForeground(Color.blue);
    ll.setFont(G.FONT_BOLD);

    add(5, 10, new GPicture("money2.gif"));
    add(50, 20, ll);

    // get expenditure row
    GRow row = exp_.getRow(46);

    // One editor line per tax in the tax view, and index i ties together the field, its list, its
    // reset link and messages 500+i, 600+i, 700+i and 800+i.
    GRow vr = TccBase.vat.getTaxView();
    int count = vr.count();
    fVat_ = new GNumber[count];
    fVatPct_ = new GCombo[count];
    fVatReset_ = new GText[count];

    for (int i = 0; i < count; i ++) {
      GRow r = vr.getRow(i);
      String s = r.getText(TeaVatMon.TV_LABEL);
      String t = r.getText(TeaVatMon.TV_UPD);

      //has this been used? External taxes can be turned on or off
      if (row.count() > 0) t = "N";

      double tx = r.getNumber(TeaVatMon.TV_PCT);

      String tid = r.getText(TeaVatMon.TV_VATID);

      // get expenditure VAT row
      GRow vatrow = vat_.findRow(0, tid);
      // A missing tax row is created with column 0 set to the tax id, so every tax shown always
      // has a row to edit.
      if (vatrow == null) {
        vatrow = new GRow(); //ie one per tax row
        vat_.addRow(vatrow);
        vatrow.setText(0, tid);
      }

      String[] sa = new String[0];
      // Text after the first two characters is a backquote-separated list of rates, so "L:5`10"
      // gives the choices "5" and "10".
      if (t.length() > 2) sa = GUtil.getTokens(t.substring(2), '`');

      if (!(t.startsWith("Y"))) {
        //manual or list entry
        fVat_[i] = new GNumber(vatrow.defineNumber(8));
      } else {
        //use a calculator button
        fVat_[i] = new GNumCalc(vatrow.defineNumber(8));
      }
      fVat_[i].setLabelc(s);
      // Only "Y" taxes are editable by hand; all others are protected.
      fVat_[i].setProtect(!(t.startsWith("Y")));
      fVat_[i].setNumber(vatrow.getNumber(8));
      fVat_[i].setObject(vatrow);
      fVat_[i].setMessage(500+i);
      fVat_[i].setKeyMessage(600+i);

      add(70, 50 + (i*18), 100, 18, fVat_[i]);
      if (t.startsWith("L") && sa.length > 0) {

        fVatPct_[i] = new GCombo(vatrow.defineText(16));
        fVatPct_[i].setLabelc(s + " " + G.gs("VPR"));
        fVatPct_[i].setPopUp(false);
        // A blank choice is offered only for negative-rate taxes, and choosing it sets the tax to
        // zero.
        if (tx < 0) fVatPct_[i].add(" "); //allow list exclusive taxes to be selectable

        for (int x = 0; x < sa.length; x ++) {
          if (sa[x].trim().length() > 0) fVatPct_[i].add(sa[x]);
        }

        // The reset choice is listed only when column 13 is "Y", meaning the amount has been
        // changed by hand.
        if (tx >= 0 && vatrow.getText(13).equals("Y")) fVatPct_[i].add(G.gs("VRT"));

        fVatPct_[i].setText(vatrow.getText(16));
        fVatPct_[i].setMessage(800 + i);
        add(fVat_[i].right()+90, 50 + (i*18), 100, 18, fVatPct_[i]);

      } else if (t.startsWith("Y") && GUtil.isCreating()) {
        //partial VAT reset line
        fVatReset_[i] = new GText();
        fVatReset_[i].setText("[ <L>"+(700+i)+"/"+G.gs("VRT")+"</L> ]");
        fVatReset_[i].setVisible(vatrow.getText(13).equals("Y"));
        fVatReset_[i].setTipText(G.gs("VTT")+": " +
                         GUtil.format(vatrow.getNumber(14), vatrow.number(7).getDecimal()));
        add(fVat_[i].right()+25, 48 + (i*18), fVatReset_[i]);
      }

      // Height grows by 18 per tax, so three taxes give a height of 154.
      setSize(485, 100 + (count*18) );

      GXItem b = new GButton(GUtil.OK);
      b.setMessage(100);
      // The button is placed from the current size, so it is re-added below each new line as the
      // panel grows.
      add(right() - 75, bottom() - 15, 60, CYBUTTON, b);
    }

    return true;
  }

  //close, mark manual changes, reset or recalculate taxes
  public boolean onChange(int msg,Object d, Object old, Object gcomp) {
    boolean rc = true;
    int i = 0;
    if (msg == 100) {
      close();
    } else if (msg >= 500 && msg < 700) {
      //manual VAT change
      if (msg < 600) {
        i = msg - 500;
      } else {
        i = msg - 600;
      }
      // A value message (500 to 599) counts only when the number actually differs; any key message
      // (600 to 699) marks the row as changed by hand.
      if ((msg >= 600) || (msg < 600 && ((Double) d).doubleValue() != ((Double) old).doubleValue())) {
        //fVat_[i] has been changed so update row
        GRow row = (GRow) fVat_[i].getObject();
        row.setText(13, "Y");
        if (row.getNumber(4) >= 0 && fVatReset_[i] != null) {
          //only non-negative taxes show the reset link
          fVatReset_[i].setVisible(true);
        }
      }
    } else if (msg >= 700 && msg < 800) {
      //reset VAT
      i = msg - 700;
      GRow row = (GRow) fVat_[i].getObject();
      // Column 14 holds the calculated tax that a reset restores.
      row.setNumber(8, row.getNumber(14));
      row.setText(13, "N");
      fVatReset_[i].setVisible(false);
    } else if (msg >= 800 && msg < 900) {
      //pct selection list
      i = msg - 800;
      GRow row = (GRow) fVat_[i].getObject();
      String pct = fVatPct_[i].getText();
      if (pct.trim().length() == 0) {
        //made a blank selection
        row.setNumber(8, 0.0);
        row.setText(13, "N");
      } else {
        if (pct.equals(G.gs("VRT"))) {
          //reset this single tax and remove
          row.setNumber(8, row.getNumber(14));
          row.setText(13, "N");
          //set the list to have the VRT removed
          String[] sl = fVatPct_[i].getChoices();
          fVatPct_[i].removeAll();
          for (int k = 0; k < sl.length; k ++) {
            if (!sl[k].equals(G.gs("VRT"))) fVatPct_[i].add(sl[k]);
          }
          fVatPct_[i].setText("");
          // Returning here skips recalculation, so the restored value from column 14 stays in
          // place.
          return true;
        }
        // A chosen "20" gives r = 0.2. With formula "F" tax is added on top, so 100 gives 20;
        // otherwise tax is taken out of a gross amount, so 120 gives 20.
        double r = GUtil.str2num(pct)/100;
        String s = row.getText(12); //formula
        double amt = row.getNumber(7);
        double tx = 0;
        if (s.equals("F")) {
          tx = amt * r;
        } else {
          tx = amt - (amt / (1 + r));
        }
        if (!row.getText(13).equals("Y")) {
          //have a pct selection - is VRT in list
          row.setText(13, "Y");
          String[] sl = fVatPct_[i].getChoices();
          boolean found = false;
          // The reset choice is added at most once, and never when a blank choice exists.
          for (int k = 0; k < sl.length && !found; k ++) {
            if (sl[k].trim().length() == 0) found = true;
            if (sl[k].equals(G.gs("VRT"))) found = true;
          }
          if (!found) fVatPct_[i].add(G.gs("VRT"));
        }
        //update number
        fVat_[i].setNumber(tx);
      }
    } else {
      super.onChange(msg, d, old, gcomp);
    }
    return true;
  }

  protected void saveData(GRow gr) {
  }

  protected void loadData(GRow gr) {
    exp_ = gr; //set expenditure
    // Row 103 holds the expenditure tax rows; this must run before onOpen, which reads both
    // fields.
    vat_ = gr.getRow(103); //tax rows of the expenditure
  }
}
