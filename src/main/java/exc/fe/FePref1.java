/*
 * Builds a preferences panel from the user's profile. reloadData fetches the profile rows, and
 * buildPan lays out checkboxes from option fields plus combos for date format and decimal symbol.
 * onOpen rebuilds the panel and preselects each combo from the current language settings. onChange
 * writes combo changes back to the system data row and the language object. onOpen depends on
 * buildPan having set fDTEFMT and fDECSYM first.
 */
package exc.fe;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GCheckbox;
import exc.gx.GCombo;
import exc.gx.GPanel;

/** Preferences panel with option checkboxes, date format and decimal point.
 */
public class FePref1 extends GPanel
{
  static final int cxNumber= 120;

  static final int cxYesNo= 57;

  static final int cxCol1= 300;

  private GRow drSysOptions= null;

  private GRow drSysData= null;

  private GRow drAppOptions= null;

  GCheckbox chk;

  private GCombo fDTEFMT= null;

  private GCombo fDECSYM= null;

  public void buildPan() {
    // Must run first: drSysOptions and drAppOptions stay null until reloadData assigns them.
    reloadData();

    // Clears earlier widgets so that a repeated call, as from onOpen, doesn't stack duplicates.
    removeAll();
    int yOffset= 30;
    if (!G.isUI(G.UI_CLASSIC))
      setBackground(G.COLOR_DIALOG_BACKGROUND);

    chk= new GCheckbox(drSysOptions.defineText(0));
    chk.setLabelc(G.gs("ODD"));
    add(40, yOffset, chk);
    yOffset+= 21;

    chk= new GCheckbox(drSysOptions.defineText(1));
    chk.setLabelc(G.gs("MTN"));
    add(40, yOffset, chk);
    // yOffset advances only when a checkbox is actually added, so visible rows stay 21 apart with
    // no gaps.
    if (GUtil.getUWho() != 32)
    {
      yOffset+= 21;
      chk= new GCheckbox(drSysOptions.defineText(5));
      chk.setLabelc(G.gs("SFD"));
      add(40, yOffset, chk);
    }
    if (!G.vars.getText("NAME_WEEK").equals("Y")) {
      yOffset+= 21;
      chk= new GCheckbox(drAppOptions.defineText(1));
      chk.setLabel(G.gs("SCO"));
      add(40, yOffset, chk);
    }

    // system setting first, fall back to the plain variable
    String lpf= G.vars.getText("SYS@LATEPF");
    if (lpf.equals(""))
      lpf= G.vars.getText("LATEPF");
    if (lpf.equals("Y"))
    {
      yOffset+= 21;
      chk= new GCheckbox(drSysOptions.defineText(4));
      chk.setLabel(G.gs("NPF"));
      add(40, yOffset, chk);
    }

    yOffset+= 24;

    /* COMBO: Date format */
    int xOffset= 150;
    GCombo combo;
    fDTEFMT= combo= new GCombo();
    combo.setLabelc(G.gs_("BAS17"));
    combo.setEntry(false);
    // 100 is the message code onChange matches to store the date format.
    combo.setMessage(100);
    add(xOffset, yOffset, 150, 18, combo);

    // each language entry holds its date format in the third '~' token, before '^'
    String[] langs= G.vars.getArray("SYS@LANG");
    GVector vector= new GVector();
    for (int i= 0; i < langs.length; i++) {
      String[] parts= GUtil.getTokens(langs[i], '~');
      // For an entry "a~b~dd.mm.yy^x", parts[2] is "dd.mm.yy^x" and formats[0] is "dd.mm.yy"; each
      // entry needs at least three '~' tokens.
      String[] formats= GUtil.getTokens(parts[2], '^');
      vector.addElement(formats[0]);
    }
    // These three formats are always offered, even when no language entry uses them.
    ensureFormat(vector, "mm/dd/yy");
    ensureFormat(vector, "dd/mm/yy");
    ensureFormat(vector, "dd.mm.yy");
    String[] out= vector.toStringArray();
    GUtil.sortList(out, true);
    // skip duplicates in the sorted list
    String last= null;
    // Sorting puts equal formats next to each other, so comparing with the previous one removes
    // repeats between language entries.
    for (int i= 0; i < out.length; i++) {
      if (!out[i].equals(last)) {
        combo.add(out[i], out[i]);
        last= out[i];
      }
    }
    yOffset+= 24;

    /* COMBO: decimal point */
    GCombo combo1;
    fDECSYM= combo1= new GCombo();
    combo1.setLabelc(G.gs_("BAS18"));
    combo1.setEntry(false);
    combo1.setMessage(200);
    add(xOffset, yOffset, 150, 18, combo1);
    // Each label starts with its symbol character, which onOpen matches with charAt(0) and
    // onChange stores via substring(0, 1).
    String[] seps=
        {". ("+G.gs_("BAS19")+")", ", (" + G.gs_("BAS20") + ")"};
    for (int i= 0; i < seps.length; i++)
      combo1.add(seps[i], seps[i]);
  }

  /** Ensure that a format is in a vector.
   *
   * @param vector
   *          The vector.
   * 
   * @param format
   *          The format.
   */
  public void ensureFormat(GVector vector, String format) {
    // Returns on the first match, so an existing format is never added again.
    for (int i= vector.size() - 1; i >= 0; i--)
      if (((String) (vector.elementAt(i))).equals(format))
        return;
    vector.addElement(format);
  }

  public boolean onOpen()
  {
    buildPan();

    /* COMBO: Date format */
    String dateFormat= GUtil.lang.getDateFormat();
    String[] choices= fDTEFMT.getChoices();
    for (int i= 0; i < choices.length; i++) {
      if (choices[i].equals(dateFormat)) {
        fDTEFMT.setText(choices[i]);
        break;
      }
    }

    /* COMBO: Decimal point */
    char decSym= GUtil.lang.getDecSym();
    String[] choices1= fDECSYM.getChoices();
    for (int i= 0; i < choices1.length; i++) {
      if (choices1[i].charAt(0) == decSym) {
        fDECSYM.setText(choices1[i]);
        break;
      }
    }

    return true;
  }

  public
  boolean onChange(int msg, Object arg1, Object arg2, Object field) {
    boolean rc= true;
    String text= GPanel.getText(field);

    switch (msg) {
    case 100: // DTEFMT
      drSysData.getRow("DTEFMT").setText(0, text);
      // The '^' appended here mirrors the separator that follows the format in SYS@LANG entries.
      GUtil.lang.setDateFormat(text + '^');
      break;

    case 200: // DECSYM
      drSysData.getRow("DECSYM").setText(0, text.substring(0, 1));
      GUtil.lang.setDecSym(text.charAt(0));
      break;

    // Only code 1000 can refuse a change, by returning whether the user has "U" rights; every
    // other message returns true.
    case 1000: // only with update rights
      rc= G.hasRights("U");
      break;

    default:
      break;
    }
    return rc;
  }

  private void reloadData()
  {
    FePref fp= (FePref) G.createObject("exc.fe.FePref");
    GRow user= fp.getData();

    drSysOptions= FeProfile.getPart(user, 0);
    // Row 6 holds the DTEFMT and DECSYM rows that onChange updates.
    drSysData= drSysOptions.getRow(6);

    drAppOptions= FeProfile.getPart(user, 2);
    drAppOptions= drAppOptions.getRow("OPTIONS");
  }
}
