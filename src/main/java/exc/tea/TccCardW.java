/*
 * Builds a window listing the current user's card transactions and PDA transactions in one
 * sortable list. onStart lays out the labels, list columns and OK button, and records in FLDS_
 * which row field each column shows. onOpen loads the user profile and posts message 200. onChange
 * then either fetches prefill data from the host first (messages 200, then 201) or goes straight
 * to 202, which rebuilds the list from getCardData and formatLine and updates the totals.
 * showCard_ and over_ are set once in onStart, and the column layout, formatLine and sortList all
 * depend on them staying the same.
 */
package exc.tea;

import exc.client.GHost;
import exc.com.GField;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.GXDDate;
import exc.com.WCDate;
import exc.fe.FeList;
import exc.fe.FePDA;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GExr;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

import java.awt.Color;
import java.awt.Image;

/**
 * Credit card transactions window
 */
public class TccCardW extends GPanel
{
  // Window size
  private static final int PAN_X = 800;
  private static final int PAN_Y = 450;

  // Fields
  public static final int FLD_CODE = 0;
  /**
   * Indexes into each display row built by getCardData; FLDS_ maps every visible list column back
   * to one of these.
   */
  protected static final int FLD_DATE = 1;
  public static final int FLD_DESCR = 2;
  protected static final int FLD_VENDOR = 3;
  protected static final int FLD_AMTEXP = 4;
  public static final int FLD_EXPREF = 5; // source row
  private static final int FLD_CURCODE = 6;
  private static final int FLD_CURRENCY = 7;
  private static final int FLD_SVDESCR = 8; // saved description
  protected static final int FLD_FLAG = 9;
  private static final int FLD_CARD = 10;
  private static final int FLD_OVER = 11;
  private static final int FLD_CCIMG = 12;
  private static final int FLD_LOC = 13;
  /**
   * Used both as the legend picture and as the only image of the overdue column, so the row value
   * "0" set in getCardData picks that image.
   */
  private static final String OVERIMAGE = "ex2.gif";

  // Data
  private int[] FLDS_ = null;
  private GList lst1 = null;
  private GRow drCard = null;

  /**
   * Codes accepted even without an expense definition, but only when a POP<code> variable is
   * non-empty; the second element is the description shown for them.
   */
  private String[][] spec_ =
    { { "AUT", G.gs("MAU") },
    { "MEA", G.gs("MEL") },
    { "OTX", G.gs("OTX") },
    { "CAR", G.gs("XCAR") },
    { "HTL", G.gs("XHTL") },
    { "AIR", G.gs("XAIR") },
    { "GRN", G.gs("XGRN") },
    { "PHO", G.gs("XPOO") },
    { "FEE", G.gs("XFEE") } };

  /**
   * 0 hides card columns, 1 adds the card digits column, 2 also adds the card image column.
   */
  private int showCard_ = 0;
  /**
   * Age in days past which a row is flagged overdue; 0 disables both the check and the column.
   */
  private double over_;

  private GPicture fOverPic_;
  private GText fOverTxt_;
  /**
   * Set while building rows when any row is overdue; it controls whether the legend picture and
   * text are visible.
   */
  private boolean fOver_ = false;

  /**
   * Primary currency code, used when a row has no currency of its own.
   */
  private String pcur_ = null;

  /**
   * cards_ comes from the CARDS variable, carddef_ is the index of the "XXX" default entry, and
   * cardimg_ holds one extra slot for PDA rows.
   */
  private int cardcount_ = 0;
  private String[][] cards_ = null;
  private int carddef_ = 0;
  private Image[] cardimg_ = null;

  private GHost host_ = null;
  private String userid_ = null;
  private GMessage mm = null;
  private FeList fl = null;
  private GRow profile_ = null;

  /**
   * Created only when FeList.pdaOn, and onChange touches them only under the same condition.
   */
  private GText tC_ = null;
  private GText tP_ = null;

  public TccCardW() 
  {
    setSize(PAN_X, PAN_Y);
  }

  public void onStart()
  {
    // "Y" gives 1, and a three-letter value ending in 'Y' gives 2; for example "YNY" gives 2,
    // while "YY" gives 1.
    String showCard = G.vars.getText("SHOWCARD");
    if(showCard.startsWith("Y"))
    {
      showCard_ = 1;
      if(showCard.length() == 3 && showCard.charAt(2) == 'Y')
        showCard_ = 2;
    }

    over_ = G.vars.getNumber("SHOWOVER");

    int prev;
    
    // top row - optional items
    GText fGenLabel = new GText(G.gs("SC3"));
    
    fGenLabel.setForeground(
        G.isUI(G.UI_CLASSIC) ? java.awt.Color.black : G.COLOR_INST);
    
    fGenLabel.setFont(
        G.isUI(G.UI_CLASSIC) ? G.FONT_BOLD : G.INST_FONT_BOLD);
    
    add(18, G.isUI(G.UI_CLASSIC) ? 6 : 3, fGenLabel);
    prev = fGenLabel.right();

    fOverPic_ = new GPicture(OVERIMAGE);
    fOverPic_.setResize(0);
    
    if(G.isUI(G.UI_CLASSIC))
      add(prev + 30, 8, fOverPic_);
    else
      add(prev + 50, 5, fOverPic_);
    
    prev = fOverPic_.right();

    fOverTxt_ = new GText(G.gs("IPI"));
    fOverTxt_.setResize(0);

    if(G.isUI(G.UI_CLASSIC))
      add(prev + 12, 6, fOverTxt_);
    else
      add(prev + 1, 3, fOverTxt_);

    // -- list stuff
    int xx = 18;
    int yy = 30; 
    lst1 = new GList();
    lst1.setType(1);
    lst1.setResize(65);
    lst1.setSort(true);
    lst1.setBorder(java.awt.Color.black);
    add(xx, yy, 765, 390, lst1);

    // column layout depends on the card and overdue options
    int fldcnt = 5;
    int[] w = new int[2];
    w[1] = 160;
    w[0] = 160;

    // Finds the first "~" entry starting with "XXX"; that entry becomes the default card used by
    // cardIndex.
    String[] sa = GUtil.getTokens(G.vars.getText("CARDS"), '~');
    int i;
    for(i = 0; i < sa.length && !sa[i].startsWith("XXX"); i++)
      ;
    int ln = sa.length;
    // With no default entry, one is appended, so carddef_ points at it; for example, two entries
    // give i = 2, and the new entry lands at index 2.
    if(i == ln)
    {
      // no default card entry, append one
      String[] sa1 = new String[ln + 1];
      System.arraycopy(sa, 0, sa1, 0, ln);
      sa1[ln] = "XXX^" + FeList.getCardPic();
      sa = sa1;
    }
    carddef_ = i;
    // Each parsed entry is used as a card code at [0] and an image name at [1].
    cards_ = GUtil.parseArray(sa);
    cardcount_ = cards_.length;
    cardimg_ = new Image[cards_.length + 1];
    for(i = 0; i < cards_.length; i++)
      cardimg_[i] = G.getImage(cards_[i][1]);
    // last image is used for PDA rows
    cardimg_[cardimg_.length - 1] = G.getImage("minipda.gif");

    // Widths start at 160/160 and become 185/185 when cards are shown. The image column takes 16
    // from the vendor width and the overdue column takes 16 from the description width. With
    // SHOWCARD "YNY" and SHOWOVER 30 this gives 8 columns, with widths 169 and 169.
    if(showCard_ > 0)
    {
      fldcnt++;
      w[0] = 185;
      w[1] = 185;
      if(showCard_ > 1)
      {
        fldcnt++;
        w[1] -= 16;
      }
    }
    if(over_ != 0)
    {
      w[0] -= 16;
      fldcnt++;
    }

    // fldcnt is reused as the fill position, so the entries below follow the same order as the
    // columns.
    FLDS_ = new int[fldcnt];
    fldcnt = 0;
    FLDS_[fldcnt++] = FLD_DATE;
    lst1.addColumn(60, G.gs("DTE"), 4);
    if(over_ != 0)
    {
      FLDS_[fldcnt++] = FLD_OVER;
      Image[] imx = { G.getImage(OVERIMAGE) };
      lst1.addColumn(16, " ", imx, false).setTipText(G.gs("ODC"));
    }
    FLDS_[fldcnt++] = FLD_DESCR;
    lst1.addColumn(w[0], G.gs("EXP"));
    FLDS_[fldcnt++] = FLD_VENDOR;
    String ven = G.gs("VEC");
    // Falls back to the VEN text when there is no VEC text.
    if(ven == null)
      ven = G.gs("VEN");
    lst1.addColumn(w[1], ven);
    FLDS_[fldcnt++] = FLD_LOC;
    lst1.addColumn(185, G.gs("LOC"));
    if(showCard_ > 0)
    {
      FLDS_[fldcnt++] = FLD_CARD;
      lst1.addColumn(50, G.gs("CRD"), 4);
      if(showCard_ > 1)
      {
        FLDS_[fldcnt++] = FLD_CCIMG;
        lst1.addColumn(16, " ", cardimg_, false);
      }
    }
    FLDS_[fldcnt++] = FLD_AMTEXP;
    lst1.addColumn(80, G.gs("AMT"), 3);

    // - buttons ---------------------------------------------------
    
    GButton fOk = new GButton(GUtil.OK);
    if(G.isUI(G.UI_CLASSIC))
      add(lst1.right() - 60, lst1.bottom() + 5, 60, GPanel.CYBUTTON, fOk);
    else
      add(lst1.right() - 80, lst1.bottom() + 5, 80, 0, fOk);
    // Message 100 makes onChange close the window.
    fOk.setMessage(100);

    host_ = G.getHost();
    fl = (FeList) G.createObject("exc.fe.FeList");
    
    lst1.setVisible(true);

    if (FeList.pdaOn)
    {
      // The sample text is replaced with real totals each time case 202 rebuilds the list.
      tC_ = new GText(G.gs("TCD") + ": 1000.00");
      tP_ = new GText(G.gs("TPD") + ": 1000.00");

      if (G.isUI(G.UI_CLASSIC))
      {
        add(fOk.left() - 120, fOk.top() - 6, tC_);
        add(fOk.left() - 120, fOk.top() + 7, tP_);
      
        tC_.setForeground (Color.blue.brighter());
        tP_.setForeground (Color.blue.brighter());
      
        tC_.setFont (G.FONT_BOLD);
        tP_.setFont (G.FONT_BOLD);
      }
      else
      {
        add(fOk.left() - 200, fOk.top() - 6, tC_);
        add(fOk.left() - 200, fOk.top() + 7, tP_);
      
        tC_.setForeground(G.COLOR_INST);
        tP_.setForeground(G.COLOR_INST);
      }
    }
  }

  public boolean onOpen()
  {
    // Field 3 of this row is the user id, used here for the prefill key and again in getCardData
    // for the PDA list.
    profile_ = (GRow) G.data.getRow ("USER").copy();
    fl.reloadFormIni(profile_);
    pcur_ = G.exr.getPCurrency().getCode(G.vars.getText("POP_CUR").equals("I"));
    userid_ = profile_.getText(3);
    TccBase.loadExpAndVat();
    // Loads the list only after opening, through message 200.
    postMessage(200,null,null,null);
    return true;
  }

  public boolean onChange(int MSG, Object o1, Object o2, Object o3)
  {
    int rc = 0;
    boolean ret = true;
    switch(MSG)
    {
      case 100:
        close();
        break;

      case 200:

        // With the pre-flag set, a wait message is shown and the host fetch runs under message
        // 201; otherwise the list is rebuilt at once from data already held.
        boolean preFlag = fl.getPreFlag();

        if(preFlag)
        {
          mm = new GMessage(GPanel.OMP, 4096);
          mm.setPopClose(false);
          apop(mm,GPanel.PRQ,201);
          break;
        }

        onChange(202, null, null, null);
        break;

      case 201:

        // A non-zero return shows the host's text and stops without rebuilding, leaving the list
        // empty or as it was.
        rc = host_.getPrefill(userid_);
        mm.close();
    
        if(rc != 0)
        {
          errorBox(host_.getText());
          return false;
        }

        // Stores the host result under the user id and clears the pre-flag, so a later 200 skips
        // the host. Control then falls into 202.
        GRow prefill = (GRow) G.vars.getVar("SYS@PREFILL");

        prefill.setRow(userid_,(GRow) host_.getResult(0));
        fl.setPreFlag(false,userid_);

      // fall through

      case 202:

        lst1.removeAll();
        drCard = getCardData();
        GRow r;

        int n = drCard.count();

        double tCash = 0;
        double tPda = 0;
        double xx = 0;

        int cDec = G.exr.dec();

        for(int i = 0; i < n; i++)
        {
          r = drCard.getRow(i);
          lst1.add(formatLine(r),r);

          // Totals come from field 4 of each source row. A row whose field 15 starts with the PDA
          // prefix counts toward the PDA total, and every other row counts toward the cash total.
          // The sum is rounded to the exchange decimals after each addition.
          xx = r.getRow(FLD_EXPREF).getNumber(4);

          if(r.getRow(FLD_EXPREF).getText(15).startsWith(FePDA.pdaPref_))
            tPda = GUtil.round(tPda + xx,cDec);
          else
            tCash = GUtil.round(tCash + xx,cDec);
        }

        if(FeList.pdaOn)
        {
          tC_.setText((G.gs("TCD") + ": " + GUtil.format(tCash,cDec)));
          tP_.setText((G.gs("TPD") + ": " + GUtil.format(tPda,cDec)));
        }

        // Column 0 is always the date, so the list ends up in date order.
        lst1.sort(0,true);

        fOverPic_.setVisible(fOver_);
        fOverTxt_.setVisible(fOver_);
        break;

      default:
        ret = super.onChange(MSG, o1, o2, o3);
        break;
    }

    return ret;
    }

  public boolean sortList(GVector group, int index, boolean fAsc)
  {
    // Turns the clicked column number into the row field that is actually sorted.
    index = FLDS_[index];
    if(index == -1) return false;
    GUtil.sortList(group, fAsc, index);
    return true;
  }

  /**
   * Builds the cells in column order, skipping the optional ones exactly as onStart did. The
   * amount is formatted in the row's currency, or in pcur_ when that is blank.
   */
  private String[] formatLine(GRow tr)
  {
    String[] line = new String[FLDS_.length];
    int c = 0;

    line[c++] = WCDate.getMDY(tr.getDate(FLD_DATE));

    if(over_ != 0)
      line[c++] = tr.getText(FLD_OVER);

    line[c++] = tr.getText(FLD_DESCR);
    line[c++] = tr.getText(FLD_VENDOR);
    line[c++] = tr.getText(FLD_LOC);
    
    if(showCard_ > 0)
    {
      line[c++] = tr.getText(FLD_CARD);
      if(showCard_ > 1)
        line[c++] = tr.getText(FLD_CCIMG);
    }

    double dd = tr.getNumber(FLD_AMTEXP);
    String cc = tr.getText(FLD_CURCODE);
    if(cc.length() == 0)
      cc = pcur_;
    line[c] = G.formatC(dd,cc,false);

    return line;
  }

  protected GRow getPrefill()
  {
    GRow all = (GRow) G.vars.getVar("SYS@PREFILL");
    // Takes row 0 of this user's entry in SYS@PREFILL, which must already have been filled by
    // message 201 or earlier.
    return (GRow) ((all.getRow(userid_)).getRow(0)).copy();
  }

  /**
   * Turns prefill transactions that pass the code filters into display rows, then appends every
   * PDA transaction; each display row keeps its source row at FLD_EXPREF.
   */
  protected GRow getCardData()
  {
    GRow rr = new GRow();

    GRow pre = getPrefill();

    // PDA transactions for the user id held in the USER row.
    GRow pda = (GRow) ((GRow) G.vars.getVar("SYS@PDALIST")).getRow(((G.data.getRow("USER")).getText(3))).getRow(FePDA.PDA_EXP_ROW).copy(); 
     
    int ct = pre.count();
    GRow p;
    String code = null;
    String cardinfo = null;
    double userDate = G.today();
    TccExp xp = null;
    String descr = null;
    String pop = null;
    StringBuffer sb = new StringBuffer(100);
    int expct = TccBase.exp.count();

    // "/CODE1/CODE2/.../" list of known expense codes
    sb.append('/');
    int j;
    for(j = 0; j < expct; j++)
    {
      xp = TccBase.exp.get(j);
      if(xp == null)
        continue;
      sb.append(xp.code_);
      sb.append('/');
    }
    String exps = new String(sb);

    String popmap = G.vars.getText("POPMAP");
    String[] popmapfrom = null;
    String[] popmapto = null;
    // POPMAP holds "FROM^TO" pairs separated by '~'. Pairs with fewer than two parts are skipped,
    // which leaves null slots at the end of the arrays, hence the null check below.
    boolean gotpm = (popmap.length() > 0);

    if(gotpm)
    {
      String[] popmaps = GUtil.getTokens(popmap,'~');
      int len = popmaps.length;
      popmapfrom = new String[len];
      popmapto = new String[len];
      String[] poptemp = null;
      int n = 0;

      for(j = 0; j < len; j++)
      {
        poptemp = GUtil.getTokens(popmaps[j], '^');
        if(poptemp.length < 2)
          continue;
        popmapfrom[n] = poptemp[0];
        popmapto[n] = poptemp[1];
        n++;
      }
    }

    GRow r1 = null;

    double[] ss = new double[2];
    G.exr.dec();
    
    for(int i = 0; i < ct; i++)
    {

      p = pre.getRow(i);
      code = p.getText(0);

      int j9 = -1;

      descr = p.getText(1);

      if(gotpm)
      {
        // With a map present, a "CRD" suffix is stripped before mapping; for example, "AUTCRD" is
        // looked up as "AUT".
        if(code.endsWith("CRD"))
          code = code.substring(0,3);
        for(j = 0; j < popmapfrom.length; j++)
        {
          if(popmapfrom[j] != null && popmapfrom[j].equals(code))
          {
            code = popmapto[j];
            p.setText(0,code);
          }
        }
      }

      xp = TccBase.exp.get(code);
      // When the code is not a visible expense and ends in "CRD", its three-letter prefix is tried
      // instead.
      if(xp != null && xp.vis_)
        ; 
      else if(code.endsWith("CRD"))
      {
        code = code.substring(0,3);
        xp = TccBase.exp.get(code);
        if(xp != null)
          p.setText(0,code);
      }

      // When POP<code> is set, the row is kept only if one of its listed codes is a known expense
      // code. For example, "EA1/EA2" against "/AUT/OTX/" runs j to the end and the row is skipped.
      pop = G.vars.getText("POP" + code);
      if(pop.length() > 0)
      {
        String[] pops = GUtil.getTokens(pop,'/');
        for(j = 0; j < pops.length; j++)
          if(pops[j].length() > 0)
          {
            // example exps - "/AUT/CAR/HTL/AIR/OTX/FIN/GRN/PHO/"
            // example pops - "AUT/EA1/EA2/EA3/OTX/"
            if(exps.indexOf('/' + pops[j] + '/') != -1)
              break;
          }
        if(j == pops.length)
          continue; // i.e. not_found
      }

      boolean found = true;

      if(xp != null)
      {
        // A negative field 4 drops the row unless the expense allows negatives for 'C'.
        if(p.getNumber(4) < 0)
          if(!xp.getNegative('C'))
            continue;
        descr = xp.text_;
        found = true;
      }
      else
        found = false;

      // Without an expense definition, only spec_ codes with a POP entry survive, and they take
      // their description from spec_.
      if(xp == null)
      {
        found = false;
        for(j = 0; j < spec_.length; j++)
        {
          if(spec_[j][0].equals(code))
          {
            // special code is accepted only when a POP entry exists
            if(pop.length() > 0)
            {
              descr = spec_[j][1];
              found = true;
            }
            else
              found = false;
            break;
          }
        }
      }

      if(!found)
        continue;

      // A date of type 3 in field 19 replaces date field 2 only when it is not after today; field
      // 19 is cleared either way.
      GField fd = p.field(19);
      if(fd != null)
      {
        if(fd.getType() == 3)
        {
          double dd = ((GXDDate) fd).getDate();
          if(dd <= userDate)
            p.setDate(2,dd);
          p.setRow(19,null);
        }
      }

      // For advance codes, field 47 set to "Y" switches the description to the EA29 text, and
      // field 33 is always cleared.
      if(TccBase.isAdvance(code))
      {
        if(p.getText(47).equals("Y"))
          descr = G.gs("EA29");

        p.clear(33);
      }

      p.setText(1,descr);
      TccCard.setPFCur(p,G.exr.getPCurrency());

      r1 = new GRow();
      r1.setText(FLD_DESCR,(descr));
      r1.setText(0,code);
      r1.setText(FLD_SVDESCR,descr);
      r1.setDate(FLD_DATE,p.getDate(2));

      // SHOWOVER of 0 (unset) disables the overdue check, as it leaves out the column. E.g. with
      // over_ = 30, a row dated 31 days before today is flagged and the legend is shown.
      if(over_ != 0)
      {
        // Field 107 is the date measured against today; a value of 0 or less skips the check.
        double diff = p.getDate(107);
        if(diff > 0)
        {
          double days = userDate - diff;
          if(days > over_)
          {
            fOver_ = true;
            r1.setText(FLD_OVER,"0");
          }
        }
      }

      if(cardcount_ > 0)
      {
        // Stores the card's index into cardimg_ as text, chosen from the first three characters of
        // field 15.
        int ix = cardIndex(p.getText(15));
        String imgs = "";
        if(ix != -1)
          imgs += ix;
        r1.setText(FLD_CCIMG,(imgs));
      }

      r1.setText(FLD_VENDOR,(p.getText(22)));

      r1.setNumber(FLD_AMTEXP,p.getNumber(3));
      r1.setText(FLD_CURCODE,p.getText(25));
      r1.setText(FLD_LOC,(p.getText(30)));

      if(showCard_ > 0)
      {
        try
        {
          // Keeps only the last getCardDigits() characters; for example, with 4 digits,
          // "4111222233334444" becomes "4444". A shorter string throws and leaves the card cell
          // blank.
          cardinfo = p.getText(83);
          if(cardinfo != null)
          {
            cardinfo = cardinfo.substring(cardinfo.length() - FeList.getCardDigits());
            if(cardinfo != null)
              r1.setText(FLD_CARD,(cardinfo));

          }
        }
        catch(Exception df)
        {
          ;
        }
      }

      // The source row is what onChange reads for the totals.
      r1.setRow(FLD_EXPREF,p);

      rr.addRow(r1);
    } // end for(int i=0;i<ct;i++)


    // now append data retrieved from PDA's
    boolean fP26 = G.vars.getText("POP_CUR").equals("I");
    GExr pCExr = G.exr.getPCurrency();
    // Also refreshes pcur_ to the current primary currency.
    String pText = pcur_ = pCExr.getCode(fP26);

    ct = pda.count();
    for(int i = 0; i < ct; i++ )
    {
      p = pda.getRow(i);

      code = p.getText(0);
      // Blank codes become "OTX" and blank currencies become the primary one.
      if(GUtil.isBlank(code))
        code = "OTX";

      p.setText(0, code);
      if(GUtil.isBlank(p.getText(25)))
        p.setText(25, pText);

      // A zero rate on a primary-currency row is set to 1 and rounded to 6 decimals.
      if(GUtil.round(p.getNumber(27), 6) == 0 && p.getText(25).equals(pText))
      {
        p.setNumber(27, 1.0D);
        round2Dec(p, 27, 6);
      }

      TccCard.setPFCur(p, pCExr);

      r1 = new GRow();

      r1.setText(0, code);

      r1.setText(FLD_DESCR, p.getText(1));
      r1.setText(FLD_SVDESCR, p.getText(1));
      r1.setDate(FLD_DATE, p.getDate(2));

      // PDA rows use the last image slot, which onStart filled with the PDA picture.
      r1.setText(FLD_CCIMG, (cardimg_.length - 1)+"");
      r1.setText(FLD_VENDOR,(p.getText(22)));
      // Falls back to field 65 when field 22 gives no vendor.
      if(r1.getText(FLD_VENDOR).equals("")) r1.setText(FLD_VENDOR, p.getText(65));

      r1.setNumber(FLD_AMTEXP,p.getNumber(3));
      r1.setText(FLD_CURCODE,p.getText(25));
      r1.setText(FLD_LOC,(p.getText(30)));

      // The card column shows the PDA prefix instead of card digits.
      r1.setText(FLD_CARD,FePDA.pdaPref_);

      r1.setRow(FLD_EXPREF,p); // row reference from original PDA source

      rr.addRow(r1);
    }

    rr.setRowType(false,true,false);
    return rr;
  }

  protected int cardIndex(String s)
  {
    // Codes shorter than three characters, and unknown prefixes, both map to the default entry;
    // for example, "AMX123" returns the index of the "AMX" entry.
    if(s.length() < 3)
      return carddef_;
    s = s.substring(0,3);
    String[][] res = cards_;
    for(int i = 0; i < res.length; i++)
    {
      if((res[i][0]).equals(s))
        return i;
    }
    return carddef_;
  }

  private void round2Dec(GRow g, int c, int dec)
  {
    // Rounds the value and then sets the field's decimal count to match.
    g.setNumber(c, GUtil.round(g.getNumber(c), dec));
    (g.number(c)).setDecimal(dec);
  }
}
