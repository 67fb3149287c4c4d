package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;
import java.awt.Font;

/**
 * SmartList editor front end. Uses class FeProfile to get the list part of the profile.
 */

public class FeSLEdit extends GPanel
{
   //INTERNAL CONSTANTS
   private static final int CYSPACE2 = 3;
   private static final int LISTNAME = 0;
   private static final int LISTPARMS = 1;
   private static final int TOK_UPDATE = 0;
   private static final int TOK_SORT = 1;
   private static final int TOK_PROGRAM = 2;
   private static final int TOK_TABLENAME = 3;
   private static final int ARR_TOTFIELDS = 2;
   private static final int ARR_PROGRAM = 0;
   private static final int ARR_TABLENAME = 1;

   //INTERNAL DATA
   private int[] line = new int[12];
   private static int lst1Idx_ = 0;
   private static int lst2Idx_ = 0;
   private static String sa_[];
   private static String sa1_[];
   private static String sa2_[];
   private static String arrLst_[][];
   private boolean fAns_ = false;
   private GHost host = G.getHost();
   private GPanel theList = null;
   private static GRow grBase_ = null; //data being edited
   private static GRow grSave_ = null; //original data passed in
   private static GRow drSmart_ = null;

   //GUI COMPONENTS
   private static GList lst1 = null;
   private static GList lst2 = null;
   private GButton fDone = null;
   private GButton fCancel = null;
   private GButton fNew = null;
   private GButton fEdit = null;
   private GButton fDelete = null;

   /*--------------------------------------------------------------------
   -- Constructor
   --------------------------------------------------------------------*/
   public FeSLEdit()
   {
      super(false);
      setSize(634,320);
   }

   public void onStart()
   {
      int cxBut=70; int cyBut = 20;
      int xOffset = 20; int yOffset = 40; int cyOffset = 270; //width/height
      GGroupbox grp;
      GText inst;

      //top buttons
      fDone = new GButton(GPanel.CLOSE);
      fDone.setMessage(600);
      add(cx-172, 10, cxBut, GPanel.CYBUTTON, fDone);
      fCancel = new GButton(GPanel.CANCEL);
      fCancel.setMessage(700);
      add(fDone.right()+10,10,cxBut,GPanel.CYBUTTON,fCancel);

      //description text beside the top buttons
      inst = new GText();
      inst.setText(G.gs_("LMN"));
      inst.setFont(G.getFont("Helvetica",Font.BOLD,12));
      inst.setTipText(G.gs_("DCO"));
      inst.setForeground(G.isUI(G.UI_CLASSIC)?G.COLOR_SELECTED:G.COLOR_INST);
      if(G.isUI(G.UI_CLASSIC))
        inst.setBorder(Color.gray);
      if(G.isUI(G.UI_CLASSIC))
        inst.setBackground(G.COLOR_PANEL_BACKGROUND);
      add(20,9,fDone.left()-30,GPanel.CYBUTTON+3,inst);

      //main list
      lst1 = new GList(); lst1.setBorder(Color.black);
      lst1.addColumn(150,G.gs_("LSS"));
      lst1.setMessage(300);
      add(xOffset,yOffset,0,cyOffset,lst1);
      xOffset=lst1.right()+20;

      grp = new GGroupbox(); grp.setResize(128);
      if(G.isUI(G.UI_CLASSIC)) grp.setBorder(Color.black);
      add(xOffset,yOffset,1,cyOffset,grp);
      xOffset=lst1.right()+40;

      lst2 = new GList();
      lst2.setBorder(Color.black);
      lst2.addColumn(365, G.gs_("LV1"));
      lst2.setTipText(G.gs_("DCO"));
      lst2.setMessage(400);
      //make room for 3 buttons below 
      add(xOffset,yOffset,0,cyOffset-(int)(GPanel.CYBUTTON*2),lst2);
      xOffset=lst1.right()+40;
      yOffset=lst2.bottom()+(GPanel.CYBUTTON);

      fNew = new GButton(G.gs_("NEW")+"..."); fNew.setMessage(500);
      add(xOffset, yOffset, cxBut, GPanel.CYBUTTON, fNew);
      xOffset=fNew.right()+10;
      fEdit = new GButton(G.gs_("EDT")+"..."); fEdit.setMessage(501);
      add(xOffset,yOffset,cxBut,GPanel.CYBUTTON,fEdit);
      xOffset=fEdit.right()+10;
      fDelete = new GButton(G.gs_("DEL")); fDelete.setMessage(200);
      add(xOffset,yOffset,cxBut,GPanel.CYBUTTON,fDelete);
   }

   /**
    * Called when the panel is popped into view.
    */
   public boolean onOpen()
   {
      // Snapshot the record before editing so Close can detect changes with isEqual and Cancel can
      // restore it; setData must have been called first or this throws on a null base record.
      grSave_ = (GRow)grBase_.copy();
      loadList1();
      lst2.selectNone();
      return true;
   }

   public boolean onChange(int msg, Object o1, Object o2, Object o3)
   {
      int rc=0; boolean fnew = false; GRow dr = null; GRow dr2 = null;
      GRow dr3 = new GRow(); int idx=0; int idx2=0; int count=0;

      switch(msg)
      {
         case 200: //delete
            if(GUtil.cdel){
               yesNoBox(G.gs_("CD1"), G.gs_("AYS"), 555);
               if(!fAns_){ break;}
            }

            //rebuild the rows without the selected one
            idx=lst2.getSelectedIndex();
            dr = (GRow)lst1.getSelectedObject();
            // The selected lst1 row is emptied and refilled from lst2, so any child row that
            // loadList2 skipped because all its text fields were blank is lost here.
            dr.deleteAll(); //clear list before shuffling pointers
            count = lst2.count();
            for(int i=0;i<count;i++){
               if(i!=idx){
                  // Rows are packed from slot 0 with idx2, so removing the third of five rows
                  // leaves slots 0..3 holding the old rows 0,1,3,4.
                  dr.setRow(idx2, (GRow)lst2.getObject(i));
                  idx2++;
               }
            }
            loadList2();
            count = lst2.count();
            // Keep the selection on the same position, or move it back to the new last row when
            // the deleted one was last (e.g. deleting index 4 of 5 selects index 3).
            if(count-1 < idx) idx = count-1;
            if(count > 0){
               lst2.select(idx);
            }
            else{
               fEdit.setEnabled(false);
               fDelete.setEnabled(false);
            }
            lst2.repaint();
            break;

         case 300:
            fEdit.setEnabled(false);
            fDelete.setEnabled(false);
            lst1Idx_ = lst1.getSelectedIndex();
            loadList2();
            lst2.selectNone(); //start fresh on the second list
            break;

         case 400:
            fEdit.setEnabled(true);
            fDelete.setEnabled(true);
            lst2Idx_ = lst2.getSelectedIndex();
            // A double click on a data row behaves like pressing Edit.
            if(getText(o2).equals("DCLICK")){
               onChange(501); //drop into edit
            }
            break;

         case 500:   //new
            // No break on purpose: New shares the Edit path and differs only in passing -1 as the
            // row index.
            fnew = true;
         case 501:   //edit
            lst1Idx_ = lst1.getSelectedIndex();
            // arrLst_ is filled in the same order as lst1 rows, so the lst1 index picks the
            // matching program and table name.
            String lstPgm = arrLst_[lst1Idx_][ARR_PROGRAM];
            String lstTxt = arrLst_[lst1Idx_][ARR_TABLENAME];
            // The editor form class name is built from the list's program token, e.g. a program
            // token "X" loads exc.fe.X.
            G.clearObjects("exc.fe."+lstPgm);
            theList = G.createObject("exc.fe."+lstPgm);
            dr3.setRow(0, (GRow)lst1.getObject(lst1Idx_));//parts for lst1
            // Slot 0 carries the parent row, slot 1 the index in it of the row to edit (lst2 skips
            // blank rows), or -1 for a new row.
            dr3.setNumber(1, fnew?-1:dr3.getRow(0).find((GRow)lst2.getObject(lst2Idx_)));//if isNew true index = -1
            //param1 = parts
            //param2 = text
            //param3 = unused
            theList.onChange(1000, dr3, lstTxt, null);
            pop(theList, G.gs_("EDT")+" "+lstTxt, -1);
            // The editor form may have added or changed rows in the parent, so the data list is
            // rebuilt after it closes.
            loadList2();//reload it all
            break;

         case 555:
            // Reply to the yes/no box from delete; any answer starting with "Y" confirms.
            fAns_ = getText(o1).startsWith("Y");
            break;

         case 600: //close
            // With nothing changed, Close acts as Cancel and skips the profile save.
            if(grBase_.isEqual(grSave_)){
               //no change
               onChange(700); //cancel
               break;
            }
            G.saveLists();
            rc = host.saveProfile(grBase_.getText(3), grBase_);
            if(rc != 0){
               errorBox(host.getText());
               // Returning false after a failed save keeps the panel open with the edits intact.
               return false;
            }
            infoBox(G.gs_("US1"), G.gs_("YLH"));
            close("");
            break;

         case 700: //cancel, close
            grBase_ = grSave_;
            close("");
            break;
      }

      return true;
   }
   /**
    * Load the first part of the smartlist: the lists that can be updated.
    */
   private void loadList1()
   {
      //load each group and create a row for each
      //if one is necessary
      int arrIdx = 0;
      GRow dr;
      sa_ = G.vars.getArray("LIST");
      // Sized for every LIST entry, though only updatable entries with a program are stored,
      // packed from index 0.
      arrLst_ = new String[sa_.length][ARR_TOTFIELDS];
      drSmart_ = FeProfile.getPart(grBase_, 2);

      //build a list of lst1 objects
      lst1.removeAll();
      for (int i = 0; i < sa_.length; i++){
         sa1_ = GUtil.getTokens(sa_[i], '~');
         // Each entry is name~params; entries without a params part are skipped.
         if (sa1_.length < 2){
            continue;
         }
         sa2_ = GUtil.getTokens(sa1_[LISTPARMS], '^');
         // Params are update^sort^program^tablename; fewer than four tokens means the entry is
         // ignored.
         if (sa2_.length < 4)     {
            continue;
         }
         boolean update = sa2_[TOK_UPDATE].equals("Y");
         String lstPgm = sa2_[TOK_PROGRAM];
         String lstTxt = sa2_[TOK_TABLENAME].trim();
         if (update && lstPgm.length()>0){
            dr = null;
            int x = drSmart_.findByName(sa1_[LISTNAME]);
            // A list not yet in the profile gets an empty named row so it can be edited and saved.
            if (x == -1){
               //this a new one, create a new object in drSmart
               GRow gr = new GRow();
               //set the name to the master list name
               gr.setName(sa1_[LISTNAME]);
               drSmart_.addRow(gr); //add the object
               x = drSmart_.findByName(sa1_[LISTNAME]);
            }
            dr = drSmart_.getRow(x);
            arrLst_[arrIdx][ARR_PROGRAM] = lstPgm;
            arrLst_[arrIdx][ARR_TABLENAME] = lstTxt;
            lst1.add(lstTxt, dr); //add to main list
            arrIdx++;
         }
      }

      //select the last one chosen
      lst1.select(lst1Idx_);
   }

   /**
    * Load the 2nd part of smartlist (the data)
    */
   private void loadList2()
   {
      lst2.removeAll();
      GRow drS = (GRow)lst1.getSelectedObject();
      int count = drS.count();
      int count2 = 0;
      String sTxt = "";
      String sTxt2 = "";
      GRow drS1;
      for (int i = 0;i < count;i++){
         sTxt2 = ""; //reset text
         drS1 = drS.getRow(i);
         count2 = drS1.count();
         // Field 0 is skipped; non-empty later fields are joined with " : ".
         for (int x=1; x<count2; x++){
            sTxt = drS1.getText(x);
            if(sTxt.length() == 0){
               continue;
            }
            //Not empty
            sTxt2 = (x>1) ? sTxt2 + " : " + sTxt : sTxt;
         }
         // Rows with no visible text are not listed, and so cannot be selected, edited or deleted.
         if (sTxt2.length() != 0){
            lst2.add(sTxt2.trim(), drS1);
         }
      }
   }

   /**
    * Sets the base record being edited.
    */
   public static void setData(GRow gr)
   {
      grBase_ = gr;
   }

   /**
    * Returns the base record for this profile editor.
    */
   public static GRow getData()
   {
      return grBase_;
   }

   /**
    * Linear search for a field name in internal array.
    */
   private int find(String[][] list, String text)
   {
      // Compares only column 0, and each row must hold a non-null value there.
      for (int i=0; i<list.length; i++){
         if (list[i][0].equals(text)){
            return i; //found
         }
      }
      return -1; //not found
   }
}
