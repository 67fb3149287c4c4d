/*
 * Imports expense records from a PDA export file into a per-user list kept in the global variable
 * SYS@PDALIST, keyed by field 3 of the USER row, and saves that list to disk. onChange runs a
 * chain of posted messages: 500 starts the import, 300 picks the file, 100 parses it, 101 appends
 * rows to the user's expense row, and 102 saves. Messages 701 to 703 pop up FePDAList detail views
 * of the rows kept in grRead_, grImport_ and grAll_. One of four parsers, chosen by the P1 to P4
 * code selected in the combo, turns each line into a GRow. A row named with BYPASS_READ is dropped
 * before import, and a row named with BYPASS_IMPORT is read but not added. onStart must run before
 * onOpen and onChange, because it creates every widget and both mapping tables.
 */
package exc.fe;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.com.WCUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCombo;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.tea.TccBase;
import exc.tea.TccCard;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.util.Hashtable;

public class FePDA extends GPanel
{
  /**
   * Height in pixels of the combo and button rows in onStart.
   */
  private static final int cyCell   = 18;            //cell height

  /**
   * Shared per-user row from SYS@PDALIST holding the last directory at PDA_DIR and file name at
   * PDA_FILE; set in case 300 and read by readRecords and cases 700 to 703.
   */
  private GRow drPDAFile_ = null;
  private GRow profile_   = null;
  private String userid_  = null;

                                                   //display objects
  private GText    tFile_   = null;
  private GPicture aFile_   = null;
  private GText    fileLine_ = null;
  private GText    tRead_    = null;
  private GPicture aRead_    = null;
  private GText    tNumRead_ = null;
  private GText    tImport_  = null;
  private GPicture aImport_  = null;
  private GText    tNumImp_  = null;
  private GText    tServer_  = null;
  private GPicture aServer_  = null;
  private GText    tNumTot_  = null;
  private GText    tSuccess_ = null;
  private Font     fontb_    = null;
  private Font     fontn_    = null;

  private GButton  fOk_      = null;

  /**
   * Maps an upper-cased PDA expense type to an upper-cased expense code, filled from pdaExpMap in
   * onStart and read by mapExpense.
   */
  private Hashtable expMap_ = null;
  /**
   * Upper-cased PDA expense types whose pdaExpMap entry has a third token of "Y"; only these keep
   * their comma-separated list as child rows of field 43.
   */
  private Hashtable attMap_ = null;

  /**
   * False only while setTimer is sleeping; each stage in onChange spins on it before it updates
   * its status line.
   */
  private boolean timeDone_ = true;
  /**
   * Milliseconds setTimer blocks, so each stage shows its arrow picture for at least this long.
   */
  private int sleepM        = 1500;

  /**
   * Counter appended by genUniqueKey so keys made within the same timestamp differ; onOpen resets
   * it to 0.
   */
  private int uCnt_         = 0;

  /**
   * TEAECFG rows keyed by their column 1, used by pocketExpensePro to turn a three-letter currency
   * into the code in column 0 and the decimals in column 2.
   */
  private Hashtable ecfg_      = null;
  private GCombo fPDAApp_   = null;
  private GButton fGo_      = null;
  private GText tMsg1_      = null;
  private GText tMsg2_      = null;
  private GText box_        = null;

  /**
   * Child indexes inside a user's row of SYS@PDALIST: row 0 holds the file location and row 1
   * holds the expense rows.
   */
  public static int PDA_FILE_ROW = 0;
  public static int PDA_EXP_ROW  = 1;
  /**
   * Text field indexes of the directory and file name inside the PDA_FILE_ROW row.
   */
  public static int PDA_DIR  = 0;
  public static int PDA_FILE = 1;

  /**
   * Row-name prefixes: BYPASS_READ rows are filtered out in case 100, and BYPASS_IMPORT rows are
   * skipped in addToPDA, yet both still appear in the detail lists.
   */
  public static String BYPASS_READ   = "BYPR:";
  public static String BYPASS_IMPORT = "BYPI:";


  private FePDAList listPan_  = null;
  /**
   * Rows from the last run: every parsed row, the rows left after read bypasses, and the user's
   * full expense row after import.
   */
  private GRow grRead_ = null;
  private GRow grImport_ = null;
  private GRow grAll_ = null;
  private Frame f_ = null;
  private GMessage mm = null;

  /**
   * Prefix of every key made by genUniqueKey.
   */
  public static String pdaPref_ = "PDA";

  
  /**
   * Create panel.
  */
  public FePDA()
  {
    setSize(430,305);
    // A later TEAECFG row with the same column 1 value replaces an earlier one in ecfg_.
    String[][] ecfgRows = GUtil.parseArray(G.vars.getTable("TEAECFG"));
    // Capacity is twice the row count but at least 1, so an empty table still builds a map.
    ecfg_ = new Hashtable(Math.max(1, 2*ecfgRows.length));
    for (int i = 0; i < ecfgRows.length; ++i) {
      ecfg_.put(ecfgRows[i][1], ecfgRows[i]);
    }
  }

    
  /**
   * All gui creation stuff goes here.
  */
  public void onStart()
  {
    Font fontTitle = G.FONT_BIG;
    fontb_ = G.FONT_BOLD;
    fontn_ = G.DEFAULT_FONT;
    int xOffset = 0;
    int yOffset = 0;

    GPicture pic = new GPicture("pda.gif");
    add(1,5,pic);
    GText txt = new GText("Import from PDA");
    txt.setForeground(G.COLOR_INST);
    txt.setFont(fontTitle);

    add(pic.right() + 10, 7, txt);

    xOffset = pic.right() + 10;
    yOffset = 45;
    fPDAApp_ = new GCombo();
    fPDAApp_.setLabelc(G.gs("PDA"));
    fPDAApp_.setEntry(false);
    fPDAApp_.setSearch(true);
    add(xOffset + 140, yOffset, 150,cyCell,fPDAApp_);

    // Each PDAAPPS entry is split on '~' into a shown label and an object; readRecords compares
    // the selected object with P1 to P4.
    String[] pdaList = G.vars.getTable("PDAAPPS");
    for (int i = 0; i < pdaList.length; i++)
    {
      String[] tokens = GUtil.getTokens(pdaList[i], '~');
      fPDAApp_.add(tokens[1], tokens[0]);
    }

    yOffset += 30;
    fGo_ = new GButton("Start Import");
    // Message 500 starts the import chain in onChange.
    fGo_.setMessage(500);
    add(xOffset,yOffset,293,cyCell,fGo_);

    //box on bottom
    box_ = new GText();
    box_.setBorderStyle(6);
    add(10,yOffset+30,410,130,box_);

    yOffset += 37;
    tFile_ = new GText("Select file to import");
    add(xOffset,yOffset,tFile_);

    aFile_  = new GPicture("minirar.gif");
    add(xOffset - 15,yOffset + 3,aFile_);

    fileLine_ = new GText();
    fileLine_.setFont(fontb_);
    // Every count label sits at tFile_.right()+80, so all status values line up in one column, and
    // each arrow picture sits 15 pixels left of its step label.
    add(tFile_.right()+80,yOffset,fileLine_);

    //next section
    yOffset += 30;
    tRead_ = new GText("Reading expenses from file");
    add(xOffset,yOffset,tRead_);
    aRead_  = new GPicture("minirar.gif");
    add(xOffset - 15,yOffset + 3,aRead_);
    tNumRead_ = new GText();
    tNumRead_.setFont(fontb_);
    add(tFile_.right()+80,yOffset,tNumRead_);

    //next section
    yOffset += 30;
    tImport_ = new GText("Importing expenses");
    add(xOffset,yOffset,tImport_);
    aImport_  = new GPicture("minirar.gif");
    add(xOffset - 15,yOffset + 3,aImport_);
    tNumImp_ = new GText();
    tNumImp_.setFont(fontb_);
    add(tFile_.right()+80,yOffset,tNumImp_);

    yOffset += 30;
    tServer_ = new GText("Saving expenses");
    add(xOffset,yOffset,tServer_);
    aServer_  = new GPicture("minirar.gif");
    add(xOffset - 15,yOffset + 3,aServer_);
    tNumTot_ = new GText();
    tNumTot_.setFont(fontb_);
    add(tFile_.right()+80,yOffset,tNumTot_);

    yOffset += 35;
    tSuccess_ = new GText("PDA Import has completed");
    add(xOffset,yOffset,tSuccess_);

    tMsg1_ = new GText("Click on the underlined text above to review details,");
    add(xOffset,yOffset+25, tMsg1_);
    tMsg2_ = new GText("or press the 'Done' button to exit this window.");
    add(xOffset,yOffset+40, tMsg2_);

    //pad out button to right
    yOffset += 35;
    fOk_ = new GButton(GUtil.CANCEL);
    fOk_.setMessage(200);
    add(right() - 90, yOffset,fOk_);

    // Each pdaExpMap entry is split on '^' into type, code and an optional "Y" flag; both keys and
    // values are upper-cased so lookups ignore case.
    expMap_ = new Hashtable(32);
    attMap_ = new Hashtable(10);
    String[] expRows = G.vars.getTable("pdaExpMap");
    if (expRows != null) {
      for (int i = 0; i < expRows.length; ++i) {
        String[] tokens = GUtil.getTokens(expRows[i], '^');
        expMap_.put(tokens[0].toUpperCase(), tokens[1].toUpperCase());
        if ((tokens.length > 2) && (tokens[2].equals("Y"))) {
          attMap_.put(tokens[0].toUpperCase(), "Y");
        }
      }
    }
  }

  /**
   * Setup user specific data.
  */
  public void setUserid(String userid)
  {
    userid_ = userid;
  }

  /**
   * Perform transient initialization, called before any callbacks are made.
  */
  public boolean onOpen()
  {
    // Preselects the PDA app saved in the user's profile, reached through part 0, row 6 and the
    // PDAAPP child.
    GRow drPDA = FeProfile.getPart(G.data.getRow("USER"), 0).getRow(6).getRow("PDAAPP");
    fPDAApp_.setText(drPDA.getText(FePref6.PDA_APP));

    // Hides every progress line and resets fonts, so a reopened panel starts with only the combo
    // and Start button shown.
    tFile_.setFont(fontb_);
    tFile_.setForeground(G.COLOR_INST);
    tFile_.setVisible(false);
    aFile_.setVisible(false);
    fileLine_.setVisible(false);

    box_.setVisible(false);

    aRead_.setVisible(false);
    tRead_.setVisible(false);
    tNumRead_.setVisible(false);

    tImport_.setVisible(false);
    aImport_.setVisible(false);
    tNumImp_.setVisible(false);

    tServer_.setVisible(false);
    aServer_.setVisible(false);
    tNumTot_.setVisible(false);

    tSuccess_.setVisible(false);
    tMsg1_.setVisible(false);
    tMsg2_.setVisible(false);

    fOk_.setEnabled(true);

    // Loads expense and VAT data that getExpDesc later reads through TccCard.
    TccBase.loadExpAndVat();
    uCnt_ = 0;
    return true;
  }

  /**
   * Blocks the calling thread for sleepM milliseconds, 1500 by default, and sets timeDone_ back to
   * true before returning.
   */
  private void setTimer()
  {
    timeDone_ = false;
    GUtil.sleep(sleepM);
    timeDone_ = true;
  }

  /**
   * Dispatch a message.
   * @return true if processing was performed.
  */
  public boolean onChange(int msg,Object arg1,Object arg2,Object arg3)
  {
    // Every message returns true except a cancelled file dialog in case 300, which returns false.
    switch (msg)
    {
      // +------------------+
      // | PDA File Reading |
      // +------------------+

      case 100: //read input file from PDA
        // Parses the chosen file into grRead_ while the read arrow is shown, then switches the
        // line to its finished style.
        setTimer();
        grRead_ = readRecords();

        while (!timeDone_)
          GUtil.sleep(100L);

        tRead_.setFont(fontn_);
        aRead_.setVisible(false);
        tRead_.setForeground(G.isUI(G.UI_CLASSIC) ? Color.black :  G.COLOR_ENTRY_TEXT);

        //now remove the bypassed record from the read file
        grImport_ = new GRow();
        // Keeps every row not named with BYPASS_READ, e.g. 10 rows read with 2 bad dates leaves 8
        // rows in grImport_.
        for (int i = 0; i < grRead_.count(); i++)
        {
          if (!grRead_.getRow(i).getName().startsWith(BYPASS_READ))
            grImport_.addRow(grRead_.getRow(i));
        }

        tNumRead_.setVisible(true);
        // With that example the label reads "8 read / 2 bypassed"; the <L>701/ prefix makes it
        // link to case 701, which lists grRead_.
        int byp = (grRead_.count() - grImport_.count());
        tNumRead_.setText("<L>701/"+grImport_.count()+" read / "+byp+" bypassed</L>");

        repaint();
        // Posting 101, rather than calling it, lets the repaint above show before the import step
        // starts.
        postMessage(101);
        break;

      // +-----------------------+
      // | Add PDA Record to PDA |
      // +-----------------------+
      case 101:

        tImport_.setFont(fontb_);
        tImport_.setForeground(G.COLOR_INST);
        tImport_.setVisible(true);
        aImport_.setVisible(true);
        repaint();

        setTimer();

        // The user's expense count before the append; the difference afterwards is what was
        // actually imported.
        int before = getPDAExp().count();

        // Appends to the shared SYS@PDALIST row in place and returns the whole list for saving in
        // case 102.
        GRow pda = addToPDA(grImport_);
        while (!timeDone_)
          GUtil.sleep(100L);
        grAll_ = getPDAExp();
        tImport_.setFont(fontn_);
        tImport_.setForeground(G.isUI(G.UI_CLASSIC) ? Color.black :  G.COLOR_ENTRY_TEXT);
        aImport_.setVisible(false);

        tNumImp_.setVisible(true);
        // E.g. 5 rows before, 8 rows offered with 1 marked BYPASS_IMPORT, gives 12 after: 7
        // imported and 8 - 7 = 1 bypassed.
        byp = (grImport_.count() - (grAll_.count()-before));
        tNumImp_.setText("<L>702/"+(grAll_.count()-before)+" imported / "+byp+" bypassed</L>");

        repaint();

        // Passes the whole PDA list to case 102 through arg1.
        postMessage(102,pda,null,null);
        break;

      // +---------------------+
      // | Save PDA to File(s) |
      // +---------------------+
      case 102:
        // arg1 is the full SYS@PDALIST row returned by addToPDA.
        GRow pda2 = (GRow)arg1;

        tServer_.setFont(fontb_);
        tServer_.setForeground(G.COLOR_INST);
        tServer_.setVisible(true);
        aServer_.setVisible(true);
        repaint();

        setTimer();


        // Writes every user's PDA rows, not only this run's, to pda.pro.
        saveFile(pda2);

        while (!timeDone_)
          GUtil.sleep(100L);

        tServer_.setFont(fontn_);
        tServer_.setForeground(G.isUI(G.UI_CLASSIC) ? Color.black :  G.COLOR_ENTRY_TEXT);
        aServer_.setVisible(false);

        tNumTot_.setVisible(true);
        // Shows the total expense rows the current user now has in the list, linked to case 703.
        tNumTot_.setText("<L>703/"+pda2.getRow(G.data.getRow("USER").getText(3)).getRow(PDA_EXP_ROW).count()+" available PDA expenses</L>");

        tSuccess_.setVisible(true);
        tMsg1_.setVisible(true);
        tMsg2_.setVisible(true);

        tSuccess_.setFont(fontb_);

        // Re-enables the button that case 500 disabled and relabelled Close, so the user can leave
        // only after the chain ends.
        fOk_.setEnabled(true);

        repaint();
        break;



      // -----------------------------------
      // --------------- Closing ----------
      // -----------------------------------
      case 200:
        close(OK);
        break;




      //select a file to import pda records
      case 300:
        // The load dialog opens at the directory and file stored for this user, so the last import
        // location is offered again.
        FileDialog fd = new FileDialog(G.getFrame(getPanel()), G.gs("PDF"), FileDialog.LOAD);

        drPDAFile_ = getPDAFile();
        String dir = drPDAFile_.getText(PDA_DIR);
        String file = drPDAFile_.getText(PDA_FILE);
        fd.setDirectory(dir);
        fd.setFile(file);

        dir = drPDAFile_.getText(PDA_DIR);
        file = drPDAFile_.getText(PDA_FILE);
        fd.setLocation(490, 520);
        // FileDialog is modal, so execution resumes here only after the user picks a file or
        // cancels.
        fd.show(true);

        String newFile = fd.getFile();
        String newDir = fd.getDirectory();
  
        // Cancelling closes the panel through message 200 instead of continuing the chain.
        if (newFile == null)
        {
          postMessage(200);
          return false;
        }

        // Stores the choice back into the shared row, so readRecords reads it and the next import
        // starts there.
        drPDAFile_.setText(PDA_DIR,newDir);
        drPDAFile_.setText(PDA_FILE,newFile);
        fileLine_.setText("<L>700/"+drPDAFile_.getText(PDA_FILE)+"</L>");
        fileLine_.setVisible(true);

        tFile_.setFont(fontn_);
        tFile_.setForeground(G.isUI(G.UI_CLASSIC) ? Color.black :  G.COLOR_ENTRY_TEXT);
        aFile_.setVisible(false);

        tRead_.setFont(fontb_);
        tRead_.setForeground(G.COLOR_INST);
        aRead_.setVisible(true);
        tRead_.setVisible(true);

        // Hands over to case 100 with the read line already shown in its active style.
        postMessage(100);

        break;


      case 500:
        // Case 500 disables Close, Start and the combo so nothing can change while messages 300 to
        // 102 run.
        fOk_.setEnabled(false);

        tFile_.setVisible(true);
        aFile_.setVisible(true);
        box_.setVisible(true);

        fGo_.setEnabled(false);

        fPDAApp_.setProtect(true);
        fOk_.setText(GUtil.CLOSE);

        postMessage(300);
        
        break;
      //Show File
      case 700:
        //bring up the file dialog
        fd = new FileDialog(G.getFrame(getPanel()), G.gs("IPD"), FileDialog.LOAD);

        // Opens a load dialog positioned on the file of the last import; its selection is not read
        // back.
        dir = drPDAFile_.getText(PDA_DIR);
        file = drPDAFile_.getText(PDA_FILE);
        fd.setDirectory(dir);
        fd.setFile(file);

        fd.setLocation(490, 520);
        fd.show(true);

        break;

      case 701: //show read details

        // Each detail view drops any earlier FePDAList instance, then shows a fresh one in mode
        // 'R', 'I' or 'A' with the matching row set and file name.
        G.clearObjects("exc.fe.FePDAList");
        listPan_ = (FePDAList)G.createObject("exc.fe.FePDAList");

        
        listPan_.setRows('R', grRead_,drPDAFile_.getText(PDA_FILE));

        pop(listPan_,"PDA Import Details - Read");

        break;

      case 702: //show import details
        G.clearObjects("exc.fe.FePDAList");
        listPan_ = (FePDAList)G.createObject("exc.fe.FePDAList");
        listPan_.setRows('I', grImport_,drPDAFile_.getText(PDA_FILE));
        pop(listPan_,"PDA Import Details - Import");
        break;

      case 703: //all expenses
        G.clearObjects("exc.fe.FePDAList");
        listPan_ = (FePDAList)G.createObject("exc.fe.FePDAList");
        listPan_.setRows('A', grAll_,drPDAFile_.getText(PDA_FILE));
        pop(listPan_,"PDA Import Details - All Available");
        break;
      
      default:
        break;
    }
    return true;
  }

  // +-----------------+
  // | Read everything |
  // +-----------------+
  private GRow readRecords()
  {
    // The path is built by plain concatenation of the stored directory and file name.
    String dir = drPDAFile_.getText(PDA_DIR);
    String file = drPDAFile_.getText(PDA_FILE);
    // The selected combo object is the format code; an unknown code or an unreadable file yields
    // an empty row.
    String type = (String)fPDAApp_.getObject();
    String fn = dir + file;
    debug("File = " + fn);
    String[] lines = GUtil.loadLocalFile2String(fn);
    GRow expMain = new GRow();

    if (lines != null)
    {
      if (type.equals("P1"))
        pocketExpensePro(lines,expMain);
      else if (type.equals("P2")) //format pocket-travel
        pocketTravel(lines,expMain);
      else if (type.equals("P3")) //quickExpense.pro
        quickExpense(lines,expMain);
      else if (type.equals("P4"))
        palmExpense(lines,expMain);

    }
    return expMain;
  }

  // +----------------------+
  // | Add to PDA from read |
  // +----------------------+
  private GRow addToPDA(GRow expMain)
  {
    // Rows go into the current user's PDA_EXP_ROW child, so they persist in the shared list for
    // the rest of the session.
    GRow pdaMain = (GRow)G.vars.getVar("SYS@PDALIST");
    GRow pda = pdaMain.getRow(G.data.getRow("USER").getText(3)).getRow(PDA_EXP_ROW);
    for (int i = 0; i < expMain.count(); i++)
    {
      if (!expMain.getRow(i).getName().startsWith(BYPASS_IMPORT))
        pda.addRow(expMain.getRow(i));
    }

    return pdaMain;
  }

  /**
   * Returns the current user's file-location row from SYS@PDALIST; changing its texts changes the
   * shared list.
   */
  public static GRow getPDAFile()
  {
    GRow pdaMain = (GRow)G.vars.getVar("SYS@PDALIST");
    GRow pdaFile = pdaMain.getRow(G.data.getRow("USER").getText(3)).getRow(PDA_FILE_ROW);
    return pdaFile;
  }

  private GRow getPDAExp()
  {
    GRow pdaMain = (GRow)G.vars.getVar("SYS@PDALIST");
    GRow pdaExp = pdaMain.getRow(G.data.getRow("USER").getText(3)).getRow(PDA_EXP_ROW);
    return pdaExp;
  }
  /**
   * This saves whatever PDA resource exists to a file.
   */
  public static void saveFile(GRow pda)
  {
    // Saves to the relative name pda.pro.
    pda.saveFile("pda.pro");
  }

  /**
   * Generate a unique key for the PDA expenses.
   */
  public String genUniqueKey()
  {
    // Builds the key from PDA, two WCDate formats of the same timestamp and the counter, e.g.
    // counters 1, 2 and 3 for three rows made in one instant.
    double dateTime = WCDate.now();

    uCnt_ += 1;
    return pdaPref_ + WCDate.format(dateTime, 0, '\0').trim() +
                      WCDate.format(dateTime, 10, '\0').trim() +
                      WCUtil.format(uCnt_,0).trim();
  }

  private void debug(String s)
  {
    // Always prints, since the flag is fixed at true.
    boolean debug = true;
    if (debug)
      System.out.println(s);
  }

  // +--------------+
  // | Pocket Travel |
  // +--------------+
  private void pocketTravel(String[] lines,GRow expMain)
  {
    debug("Num Records = " + lines.length);

    // Starts at 1, so the first line is never parsed; a record number in messages is i+1.
    for (int i = 1; i < lines.length; i++)
    {
      int x;
      GRow exp = new GRow();
      String[] parts = GUtil.getTokens(lines[i],',');

      //rejoin quoted values that were split on embedded commas
      int count = parts.length;
      // Splitting on ',' breaks quoted text, e.g. 03/15/24,"Taxi, airport",$12.50,Taxi gives 5
      // tokens; the token "Taxi takes " airport" back, that slot becomes null and count drops to
      // 4.
      for (x = parts.length-2; x >= 0;x--)
      {
        if (parts[x].startsWith("\"") && !parts[x].endsWith("\""))
        {
          int z = 1;
          while (!parts[x].endsWith("\"") && (x+z) < parts.length)
          {
            parts[x] = parts[x] + "," + parts[x+z];
            parts[x+z] = null;
            z++;
            count--;
          }
        }
      }

      //strip out joiners to a new array
      String[] fields = new String[count];
      // Copies the non-null tokens in order, so fields holds exactly count entries.
      int b = 0;
      for (x = 0; x < parts.length;x++)
      {
        if (parts[x] != null)
          fields[b++] = parts[x];
      }

      // A record needs exactly 4 fields: date, note, amount and expense type.
      if (fields.length != 4)
      {
        exp.setName(BYPASS_READ);
        exp.setText(19, "Incorrect format for expense record - Record #" +
                  (i+1) + ": " + lines[i]);        
        expMain.addRow(exp);
        continue;
      }

      // The date is split on '/' and must have three parts.
      parts = GUtil.getTokens(fields[0],'/');

      if (parts.length != 3)
      {
        exp.setName(BYPASS_READ);
        exp.setText(19, "The date (" + fields[0] + ") is formatted " +
                      "incorrectly "+
                      "for this expense record = Record #" +
                      (i+1) + ": " + lines[i]);
        expMain.addRow(exp);
        continue;

      }

      // Passes "20" plus the third part first, then the first and second parts, e.g. 03/15/24
      // passes 2024, 3, 15.
      double d = new WCDate(GUtil.str2int("20" + parts[2]), GUtil.str2int(parts[0]),
                  GUtil.str2int(parts[1])).getDate();

      exp.setDate(2,d);

      // Empty notes and a bare pair of quotes are not stored in field 65.
      String desc = stripQuotes(fields[1]);
      if (!desc.equals("") && !desc.equals("\"\""))
        exp.setText(65,desc);
      //field 2 is expense amount
      d = GUtil.str2num(fields[2].substring(1));
      // Fields 3 and 4 both hold the amount, parsed after dropping the first character of field 2,
      // e.g. $12.50 gives 12.5.
      exp.setNumber(3,d);
      exp.setNumber(4,d);

      //field index 3 = expense type/desc
      desc = stripQuotes(fields[3]);
      exp.setText(0,mapExpense(desc));
      exp.setText(1,getExpDesc(exp,desc));

      exp.setText(21,"CASH");
      exp.setText(13,"REIM");
      exp.setText(15,genUniqueKey());

      expMain.addRow(exp);
    }
  }

  // +---------------+
  // | Palm Expenses |
  // +---------------+
  private void palmExpense(String[] lines,GRow expMain)
  {
    // Only lines between a two-field line starting with Expenses and a one-field End line are
    // parsed; all others are ignored.
    boolean startLoad = false;


    for (int i = 0; i < lines.length; i++)
    {
      int x;
      GRow exp = new GRow();
      // Fields are tab-separated with no quote handling.
      String[] fields = GUtil.getTokens(lines[i],'\t');

      if (fields.length == 2 && fields[0].equals("Expenses"))
        startLoad = true;
      else if (startLoad)
      {

        if (fields.length == 1 && fields[0].equals("End"))
        {
          startLoad = false;
        }
        else
        {

          // A data line needs exactly 11 fields, else it is kept as a read bypass.
          if (fields.length != 11)
          {
            exp.setName(BYPASS_READ);
            exp.setText(19, "Incorrect format for expense record - Record #" +
                      (i+1) + ": " + lines[i]);
            expMain.addRow(exp);
            continue;
          }

          //field index 1 == date
          String[] dateParts = GUtil.getTokens(fields[1],'/');

          // Here the year part is used as written, with no "20" prefix.
          if (dateParts.length != 3)
          {
            exp.setName(BYPASS_READ);
            exp.setText(19, "The date (" + fields[1] + ") is formatted " +
                          "incorrectly "+
                          "for this expense record = Record #" +
                          (i+1) + ": " + lines[i]);
            expMain.addRow(exp);
            continue;

          }

          //field index 3 = payment type
          if (!(fields[3].equalsIgnoreCase("Cash")) &&
              !(fields[3].equalsIgnoreCase("Check")))
          {
            // Payment types other than Cash or Check are still parsed in full, so they show in the
            // detail lists, but addToPDA skips them.
            exp.setName(BYPASS_IMPORT);
            exp.setText(19, "This is not an out-of-pocket expense.  " +
                          "Payment type = " + fields[3] + ".");
          }

          double d = new WCDate(GUtil.str2int(dateParts[2]), GUtil.str2int(dateParts[0]),
                      GUtil.str2int(dateParts[1])).getDate();
          exp.setDate(2,d);

          //field index 2
          exp.setText(0,mapExpense(fields[2]));
          exp.setText(1,getExpDesc(exp,fields[2]));
          
          //field index 4
          String s = "840";//default to USA
          // Maps the country in field 4 to a numeric currency code, defaulting to 840 when none
          // matches, and sets the exchange rate in field 27 to 1.0.
          if (fields[4].equalsIgnoreCase("United Kingdom"))
            s = "826";
          else if (fields[4].equalsIgnoreCase("Germany"))
            s = "280";
          else if (fields[4].startsWith("EU"))
            s = "978";
          else if (fields[4].equalsIgnoreCase("Finland"))
            s = "246";
          else if (fields[4].equalsIgnoreCase("Canada"))
            s = "124";
          exp.setText(25,s);
          exp.setNumber(27,1.0);

          //field index 5
          d = GUtil.str2num(fields[5]);
          exp.setNumber(3,d);
          exp.setNumber(4,d);

          //field index 6
          exp.setText(22,fields[6]);

          //field index 7
          exp.setText(30,fields[7]);

          //field index 8
          s = fields[8];
          // Field 8 is split on commas into child rows under field 43 only when the expense type
          // is flagged in attMap_.
          if (!s.equals("") && allowAtt(fields[2]))
          {
            GRow att = exp.getRow(43);
            att.setName("ATT");

            dateParts = GUtil.getTokens(s,',');
            for (x = 0; x < dateParts.length; x++)
            {
              GRow gr = new GRow();
              gr.setText(1,dateParts[x]);
              att.addRow(gr);
            }
          }

          //field index 9 == comments
          exp.setText(65,fields[9]);

          exp.setText(21,"CASH");
          exp.setText(13,"REIM");
          exp.setText(15,genUniqueKey());

          expMain.addRow(exp);

        }
      }
    }
  }

  // +-----------------+
  // | Pocket Expenses |
  // +-----------------+
  private void pocketExpensePro(String[] lines,GRow expMain)
  {
    // Every line is parsed, with no header skip, and fields are comma-separated with quoted values
    // rejoined as in pocketTravel.
    String[] parts;
    int count = 0;
    int x = 0;
    for (int i = 0; i < lines.length; i++)
    {
      int z;
      GRow exp = new GRow();
      parts = GUtil.getTokens(lines[i],',');
      
      //rejoin quoted values that were split on embedded commas
      count = parts.length;
      for (x = parts.length-2; x >= 0;x--)
      {
        if (parts[x].startsWith("\"") && !parts[x].endsWith("\""))
        {
          z = 1;
          while (!parts[x].endsWith("\"") && (x+z) < parts.length)
          {
            parts[x] = parts[x] + "," + parts[x+z];
            parts[x+z] = null;
            z++;
            count--;
          }
        }
      }

      //strip out joiners to a new array
      String[] fields = new String[count];
      int b = 0;
      for (x = 0; x < parts.length;x++)
      {
        if (parts[x] != null)
          fields[b++] = parts[x];
      }


      // Needs at least 12 fields because the rate is read from index 11.
      if (fields.length < 12)
      {
        exp.setName(BYPASS_READ);
        exp.setText(19, "Incorrect format for expense record - Record #" +
                  (i+1) + ": " + lines[i]);
        expMain.addRow(exp);
        continue;
      }

      //field index 0
      String s = stripQuotes(fields[0]);

      parts = GUtil.getTokens(s,'/');

      if (parts.length != 3)
      {
        exp.setName(BYPASS_READ);
        exp.setText(19, "The date (" + fields[0] + ") is formatted " +
                      "incorrectly "+
                      "for this expense record - Record #" +
                      (i+1) + ": " + lines[i]);
        expMain.addRow(exp);
        continue;

      }

      //field index 3
      s = stripQuotes(fields[3]);
      // Any payment type but Cash marks the row BYPASS_IMPORT, though it is still parsed.
      if (!(s.equalsIgnoreCase("Cash")))
      {
        exp.setName(BYPASS_IMPORT);
        exp.setText(19, "This is not an out-of-pocket expense.  " +
                      "Payment type = " + s + ".");
      }

      double d = new WCDate(
          GUtil.str2int(parts[2]), GUtil.str2int(parts[0]),
          GUtil.str2int(parts[1])).getDate();

      exp.setDate(2,d);

      //field index 1
      s = stripQuotes(fields[1]);
      exp.setText(22,s);
      
      //field index 2
      String desc = stripQuotes(fields[2]);
      exp.setText(0,mapExpense(desc));
      exp.setText(1,getExpDesc(exp,desc));

      //field index 4
      s = stripQuotes(fields[4]);
      exp.setText(30,s);

      //field index 5
      d = GUtil.str2num(fields[5]);

      //field index 11
      double er = GUtil.str2num(fields[11]);

      // Field 3 keeps the raw amount and field 4 gets amount divided by the rate, e.g. 100 at rate
      // 0.8 gives 125, rounded to G.exr.dec() places; the rate is kept to 6 places.
      exp.setNumber(3,d);
      exp.setNumber(4,d/er);
      round2Dec(exp,4,G.exr.dec());
      exp.setNumber(27,er);
      round2Dec(exp,27,6);
      //field index 6
      s = stripQuotes(fields[6]);
      // A three-digit currency is stored as is; three letters are looked up in ecfg_, and any
      // other value or a missing entry gives UNK.
      if (s.length() == 3)
      {
        if (GUtil.isDigits(s))
          exp.setText(25,s);
        else
        {
          String[] exr = (String[])ecfg_.get(s);
          if (exr == null)
            exp.setText(25,"UNK");
          else
          {
            exp.setText(25,exr[0]);
            // Rounds the raw amount to the decimals listed for that currency.
            round2Dec(exp,3,GUtil.str2int(exr[2]));
          }
        }
      }
      else
        exp.setText(25,"UNK");

      //field index 7
      s = stripQuotes(fields[7]);

      if (!s.equals("") && allowAtt(desc))
      {
        GRow att = exp.getRow(43);
        att.setName("ATT");

        parts = GUtil.getTokens(s,',');
        for (x = 0; x < parts.length; x++)
        {
          GRow gr = new GRow();
          gr.setText(1,parts[x]);
          att.addRow(gr);
        }
      }


      //field index 8
      s = stripQuotes(fields[8]);
      if (!s.equals("") && !s.equals("\"\""))
        exp.setText(65,s);

      exp.setText(21,"CASH");
      exp.setText(13,"REIM");
      exp.setText(15,genUniqueKey());

      expMain.addRow(exp);
    }
  }

  // +---------------------+
  // | Quick Expense Entry |
  // +---------------------+
  private void quickExpense(String[] lines,GRow expMain)
  {
    // Plain comma split with no quote handling, no header skip and no maximum field count.
    for (int i = 0; i < lines.length; i++)
    {
      GRow exp = new GRow();
      String[] fields = GUtil.getTokens(lines[i],',');

      // Needs at least date, expense type, payment method and amount; fields 4 and 5 are optional.
      if (fields.length < 4)
      {
        exp.setName(BYPASS_READ);
        exp.setText(19, "Incorrect format for expense record - Record #" +
                  (i+1) + ": " + lines[i]);
        expMain.addRow(exp);
        continue;
      }

      //field index 0 == date
      String[] dateParts = GUtil.getTokens(fields[0],'/');

      if (dateParts.length != 3)
      {
        exp.setName(BYPASS_READ);
        exp.setText(19, "The date (" + fields[0] + ") is formatted " +
                      "incorrectly "+
                      "for this expense record - Record #" +
                      (i+1) + ": " + lines[i]);
        expMain.addRow(exp);
        continue;

      }

      //field index 2 = payment method
      if (fields[2].equalsIgnoreCase("Credit"))
      {
        // Only Credit is bypassed; any other payment text is imported.
        exp.setName(BYPASS_IMPORT);
        exp.setText(19, "This is not an out-of-pocket expense.  " +
                      "Payment type = " + fields[2] + ".");
      }

      double d = new WCDate(GUtil.str2int(dateParts[2]), GUtil.str2int(dateParts[0]),
                  GUtil.str2int(dateParts[1])).getDate();
      exp.setDate(2,d);

      //field index 1 == expense type
      exp.setText(0,mapExpense(fields[1]));
      exp.setText(1,getExpDesc(exp,fields[1]));

      d = GUtil.str2num(fields[3]);
      exp.setNumber(3,d);
      exp.setNumber(4,d);

      if (fields.length > 4)
        exp.setText(65,fields[4]);
      if (fields.length > 5)
        exp.setText(22,fields[5]);

      exp.setText(21,"CASH");
      exp.setText(13,"REIM");
      exp.setText(15,genUniqueKey());

      expMain.addRow(exp);
    }
  }

  /**
   * Set value to number and round if necessary
   */
  private static void round2Dec(GRow gr,int fld,int dec)
  {
    // Rounds the stored value and also sets its shown decimals, so both match dec.
    gr.setNumber(fld,GUtil.round(gr.getNumber(fld),dec));
    gr.number(fld).setDecimal(dec);
  }


  /**
   * Strips the first and last character (the quotes) from values longer
   * than two characters.
   */
  private String stripQuotes(String s)
  {
    // Drops the first and last characters of any value longer than 2 without checking they are
    // quotes, e.g. "Lunch" in quotes gives Lunch; a bare pair of quotes stays as is.
    return s.length() > 2 ? s.substring(1,s.length()-1) : s;
  }
  /**
   * Returns null when the type has no mapping, which leaves field 0 without a code.
   */
  private String mapExpense(String desc)
  {
      return (String)expMap_.get(desc.toUpperCase());
  }

  private String getExpDesc(GRow exp, String defDesc)
  {
    String expCode = exp.getText(0);
    String s = defDesc;
    // With a code, the description comes from TccCard; otherwise the PDA's own type text is used.
    if (expCode != null && !GUtil.isBlank(expCode))
      s = TccCard.getExpDesc(expCode);
    return s;
  }
  /**
   * True only for types flagged with "Y" in pdaExpMap, compared without regard to case.
   */
  private boolean allowAtt(String desc)
  {
    return (attMap_.get(desc.toUpperCase()) != null);
  }
  public void setFrame(Frame f)
  {
    f_ = f;
  }
}
