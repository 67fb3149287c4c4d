/*
 * Adds a purpose text area and a recipients button with an icon to the expense form, keeping the
 * purpose text and a nested list of recipient rows in the expense row. onStart must run first: it
 * builds the controls and stores the drExp that onChange and protectData later read. Displaying
 * the row or message 300 refreshes the button label. onCheck insists on at least one recipient
 * when they are required, opening the recipients popup (message 20002) if none exist. getPrintData
 * flattens the row into label/value pairs.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GPicture;
import exc.gx.GTextArea;
import exc.gx.GTextMsg;
import exc.gx.GXItem;

import java.awt.Color;

class TeaGifts extends TeaExpBase {
  /**
   * Column indexes into the expense row; the RECIPIENTS column holds a nested row whose child rows
   * are the recipients.
   */
  public static final int PURPOSE = 65;
  public static final int RECIPIENTS = 43;
  private GPicture fPic = null;
  private GTextArea fPurpose = null;
  private TeaRecipients theRecipients = null;
  private GRow drExp = null;
  private GButton fRecipients = null;
  private boolean funder_ = false;

  protected void onStart(GRow drExp) {
    int col1 = TccExpense.col1;
    int cxcol1 = 180;
    int line = 3;

    GXItem it = e.fAmt;
    int xx = it.getOrigX() + it.getOrigCX();

    fPurpose = new GTextArea(drExp.defineText(PURPOSE));
    fPurpose.setTipText(G.gs("BP48"));
    fPurpose.setLabelc(G.gs("DCR"));
    fPurpose.setMaxLength(80);
    if (!GUtil.de && !type("A")) {
      e.add(col1, TccExpense.line[line], cxcol1, 36, fPurpose);
      line += 2;
    }

    xx = col1 + cxcol1;
    // Snapshot taken before the recipients controls are added, so commonFieldsML_ excludes them
    // while commonFieldsMR_ includes them.
    e.commonFieldsML_ = e.getItems().copy();

    fRecipients = new GButton(G.gs("BP51") + "...");
    if (G.isUI(G.UI_CLASSIC))
      fRecipients.setBorder(Color.black);
    fRecipients.setMessage(20002);
    int yOff = TccExpense.line[4];
    fPic = new GPicture("people2.gif");
    fPic.setResize(16);
    if (!GUtil.de) {
      e.add(TccExpense.col2-40, yOff-4, fPic);
      e.add(TccExpense.col2, yOff, 120, 24, fRecipients);
    }
    e.commonFieldsMR_ = e.getItems().copy();

    this.drExp = drExp;
    super.onStart(drExp);
  }

  private void setRecipientButton() {
    // A negative amount hides the button and icon and leaves the label unchanged.
    funder_= (e.fAmt.getNumber() < 0.);
    fRecipients.setVisible(!funder_ && recReq());
    fPic.setVisible(!funder_ && recReq());

    if (funder_) return;

    int ct= e.drExp.getRow(RECIPIENTS).count();
    Color c = Color.black;
    String rec = G.gs("BP51");
    String s;
    // With no recipients the label is the caption plus "..."; with 3 it becomes "3 " plus the
    // caption plus "..." in dark blue.
    if (ct == 0)
      s = rec + "...";
    else {
      s = ct + " " + rec + "...";
      c = Color.blue.darker();
    }
    fRecipients.setText(s);
    fRecipients.setForeground(c);
  }

  public void onNew(GRow drExp) {
    super.onNew(drExp);
    drExp.clear(PURPOSE);
    drExp.setRow(RECIPIENTS, null);
  }

  protected void onDisplay(GRow drExp) {
    super.onDisplay(drExp);
    setRecipientButton();
  }

  /**
   * Recipients are required unless type_ is 2 and the parent's code is not "ADV".
   */
  private boolean recReq() {
    if (e.type_ == 2 &&
       !TccExpense.getCode(e.getParent()).equals("ADV")) {
      return false;
    }
    return true;
  }

  public boolean onCheck(GRow drExp) {
    boolean rc = false;
    if (super.onCheck(drExp)) {
      if (GUtil.de)
        return true;

      if (!type("A") && fPurpose.isVisible() && fPurpose.isBlank()) {
        e.error(fPurpose, GTextMsg.getText(16));
      } else {
        GRow dr = drExp.getRow(RECIPIENTS);
        int need = 1;
        boolean req = recReq();
        funder_ = (e.fAmt.getNumber() < 0.);
        // When recipients are not needed, any stored list is dropped so it is not kept with the
        // row.
        if (funder_ || !req)
          drExp.setRow(RECIPIENTS, null);
        else if (req && (dr.count() < need)) {
          // Opens the recipients popup, then re-reads the count, so the check passes only if at
          // least one recipient is now stored.
          onChange(20002, "", "", null);
          rc = drExp.getRow(RECIPIENTS).count() >= need;
          return rc;
        }
        rc = true;
      }
    }

    return rc;
  }

  public boolean onChange(int msg, Object o1, Object o2, Object o3) {
    switch (msg) {
      case 20002:
        theRecipients = (TeaRecipients) G.newObject("exc.tea.TeaRecipients");
        // An empty recipients row is replaced by a new GRow before it is handed to the popup.
        if (drExp.getRow(RECIPIENTS).count() == 0) {
          GRow theAtt = new GRow();
          drExp.setRow(RECIPIENTS, theAtt);
        }
        if (!GUtil.de) {
          String s = getOpt(1);
          // An empty option 1 falls back to "AR".
          if (s.length() == 0)
            s = "AR";
          theRecipients.onChange(1000,
            e.drExp.getRow(RECIPIENTS), s, null);
          G.pop(e, theRecipients, G.gs("BP51"), -1, 0, 0);
          setRecipientButton();
        }
        break;
      case 300:
        setRecipientButton();
        break;
    }

    return super.onChange(msg, o1, o2, o3);
  }

  protected void protectData(boolean fCard, boolean fItem) {
    // The row's own code with "/BEN" appended is searched for the parent's code, so item fields
    // are protected when the parent code is a substring of it, such as the row's own code or
    // "BEN".
    String c1 = TccExpense.getCode(drExp);
    c1 += "/BEN";

    // If a BEN approver, protect controlled fields.
    boolean p = (fItem
      && (c1.indexOf(TccExpense.getCode(e.getParent())) != -1));

    // Protect item if a card and the expense type is 0.
    p = p || (e.type_ == 0 && fCard);

    if (fPurpose != null)
      fPurpose.setProtect(p);

    super.protectData(fCard, fItem);
  }

  /** returns array for printing
  */
  public String[][] getPrintData(GRow drExp) {
    // Five label/value pairs: date, amount, purpose, recipient count and recipients; null is
    // returned when there are no recipients.
    String[][] prtDetail = new String[5][2];
    GRow theAtt = drExp.getRow(RECIPIENTS);
    GRow att = null;
    int count = theAtt.count();
    if (count == 0)
      return null;

    String atts = "";
    String name = "";
    String title = "";
    String comp = "";
    String empno = "";
    String amt = "";
    String temp = "";

    prtDetail[0][0] = G.gs("DTE");
    prtDetail[0][1] = WCDate.getMDY(drExp.getNumber(2));
    prtDetail[1][0] = G.gs("AMT");
    prtDetail[1][1] = drExp.getText(3);
    prtDetail[2][0] = G.gs("DCR");
    prtDetail[2][1] = drExp.getText(PURPOSE);
    prtDetail[3][0] = "# " + G.gs("ATT");
    prtDetail[3][1] = GUtil.format(count, 0);

    for (int i = 0; i < theAtt.count(); i++) {
      att = theAtt.getRow(i);
      name = att.getText(1);
      comp = att.getText(3);
      empno = att.getText(6);
      amt = att.getText(4);
      // Each recipient prints as its name followed by (column 3/column 6/column 4); the entries
      // are joined with spaces and trimmed.
      temp = "(" + comp + "/" + empno + "/" + amt + ")";
      atts += " " + name + " " + temp;
    }
    prtDetail[4][0] = G.gs("BP51");
    prtDetail[4][1] = atts.trim();

    return prtDetail;
  }

}
