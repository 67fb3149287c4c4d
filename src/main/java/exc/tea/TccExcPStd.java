/*
 * Builds an exception entry panel whose input depends on the current rule's disid code: a free
 * explanation, a choice list with an explanation for some choices, or a yes/no answer with an
 * explanation for one answer. onStart creates the five entry fields and puts them in a label array
 * after the two base items. onDisplay picks the visible fields and the cursor from the rule and
 * the current values. onCheck and getStatus judge the row, where column 14 holds the answer and
 * column 21 its explanation. saveData and loadData copy values between the fields and a row, and a
 * control change (message 600) saves into a working row and redisplays.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GTextArea;
import exc.gx.GXItem;
import exc.gx.GYesNo;

public class TccExcPStd extends TccExcPBase {

   private GTextArea fExplain = null ;         // explanation entry
   private GCombo    fChoice  = null ;         // combo entry when multiple choices are possible
   private GTextArea fChoiceE = null ;         // explanation required for choices listed in diswhy
   private GYesNo    fYN      = null ;         // yes/no entry
   private GTextArea fYNE     = null ;         // explanation for the yes/no answer

   private GRow            gr_    = null ;     // working row

   // some error messages
  
   private static final String slc_ = G.gs("SLC") ;
   /**
    * Built once on first start and then shared by every instance, since it is static.
    */
   private static String       syn_ ;
   /**
    * Slots 0 to 6 line up with label indexes 0 to 6 in onDisplay and with rule label positions.
    */
   private GXItem[]     ia_  ;
   /**
    * True when default labels must be set again on the next display, either on first display or
    * after rule labels replaced some of them.
    */
   private boolean      labmod_ = true ;

   // ----------------------------------------------- start ---

   public void onStart() {

      super.onStart() ;
      labmod_ = true ;
      
      // Each instance builds its own label array; slots 2..6 are filled below with this
      // instance's entries.
      if ( syn_ == null ) {

        // The yes/no message is built from the localized yes and no texts.
        String[] se = { GUtil.YESNLS, GUtil.NONLS } ;    // yes/no answer
        syn_ = G.gss("SYN",se) ;
        
        // only these 2 exist in base
         
      }
      ia_ = new GXItem[] { fCat, fText,
                           null, null, null, null, null } ;

      gr_ = new GRow() ;
      // Width shared by the explanation fields, leaving 125 pixels of the panel width free.
      int x = this.cx - 125 ;
      
      ia_[2] = fExplain = new GTextArea(1) ;
      fExplain.setResize(4) ;
      fExplain.setMaxLength(255) ;
      add(col1, line[2],x,36, fExplain) ;
      
      ia_[3] = fChoice  = new GCombo() ;
      fChoice.setResize(4) ;
      fChoice.setMaxLength(255) ;
      fChoice.setMessage(600) ;
      fChoice.setPopUp(false) ;
      // Placed on the same line as fExplain at half its width; onDisplay never shows both, because
      // each disid code sets only one of them visible.
      add(col1,line[2],fExplain.cx/2,18,fChoice) ;

      ia_[4] = fChoiceE = new GTextArea(1) ;
      fChoiceE.setResize(4) ;
      fChoiceE.setMaxLength(255) ;
      add(col1,line[3],x,36,fChoiceE) ;
      
      ia_[5] = fYN = new GYesNo() ;
      fYN.setResize(4) ;
      fYN.setMessage(600) ;
      // Also on line[2]; the disid cases that show fYN hide fExplain and fChoice.
      add(col1,line[2],57,18,fYN) ;

      ia_[6] = fYNE = new GTextArea(1) ;
      fYNE.setResize(4) ;
      fYNE.setMaxLength(255) ;
      // fYNE starts 55 pixels right of fYN and takes the remaining width less 90.
      add(fYN.right()+35+20,line[2],
          cx-fYN.right()-90 , 36, fYNE) ;
   }

   // ---------------------------------------- on display ---

   protected void onDisplay(GRow r) {

      // set visible and cursor
      
      TccRule rule = getRule() ;
      char id = rule.disid ;
      GXItem mic = null ;
      boolean cex=false,mf=false,yns=false,sc=false,eh=false ;
      switch ( id ) {
         case '2' :                           // optional explanation
         case '3' :                           // mandatory explanation
            eh   = true ;
            mic = fExplain ;
            break ;
         
         case '4' :
         case '5' :                           // selection, explanation for choices listed in diswhy
            sc = true ;
            mic = fChoice ;
            // diswhy is a slash-delimited list of tags, so a diswhy of "/A/B/" with the selected
            // choice mapping to tag B matches "/B/"; the choice explanation is then shown and gets
            // the cursor if blank, otherwise it is cleared.
            if ( rule.diswhy != null && rule.diswhy.indexOf("/"+G.getListTag(getRule().dislistname,fChoice.getText()) +"/") != -1 ) {        
               cex = true ;
               if ( fChoiceE.isBlank() )
                  mic = fChoiceE ;
            }
            else
               fChoiceE.clear() ;
            fChoice.setChoices(rule.dislist) ;
            fChoice.adjustWidth() ;
            // Code 5 allows free entry in the combo; code 4 limits it to the list.
            boolean star = ('5' == rule.disid) ;
            fChoice.setEntry(star) ;
            break ;

         case '6' :                           // yes/no, required
            mf   = true ;
            mic  = fYN ;
            yns  = false ;
            fYNE.clear() ;
            break ;

         case '7' :                            // require response, explain NO
         case '8' :                            // require response, explain YES
            mf = true ;
            mic  = fYN.isBlank() ? (GXItem) fYN : (GXItem) fYNE ;
            // yns is true only when the answer is the one that needs explaining: NO for code 7,
            // YES for code 8; otherwise the old explanation is cleared.
            yns = fYN.getText().equals((id == '7') ? GUtil.NO : GUtil.YES) ;
            if ( ! yns )
               fYNE.clear();
            break ;
      }
      
      fExplain.setVisible(eh) ;
      fChoice.setVisible(sc) ;
      fChoiceE.setVisible(cex) ;
      fYN.setVisible(mf ) ;
      fYNE.setVisible(yns) ;

      // The cursor moves only when the chosen field is still empty.
      if ( mic != null && mic.isBlank() )
         setCursor( mic) ;
         
      super.onDisplay(r) ;
 
      int i=0 ;
      // Default labels are restored only when needed, so labels from an earlier rule do not stay
      // after the rule changes.
      if ( labmod_ ) {
        for ( ; i<7; i++ )
           ia_[i].setLabel(getLabel(i)) ;
        labmod_ = false ;
      }
         
      // override with rule labels
         
      String[] la = rule.getLabels() ;
      // Empty rule labels keep the default, and labmod_ forces defaults back on the next display.
      if ( la != null ) {
         for ( i=0; i<la.length; i++ )
            if ( la[i].length() > 0 )
               ia_[i].setLabel(la[i]) ;
         labmod_ = true ;
      }

   }

   // ---------------------------------------- on check --- 

   protected boolean onCheck(TccRule rule, GRow r, boolean total) {
     
      boolean ok = true ;
      String msg = REQUIRED ;
      GXItem item = null ;
      char id = rule.disid ;
      // Column 14 holds the saved answer, which is a list tag for selections and the yes/no text
      // for boolean rules.
      String excp = r.getText(14) ;
      boolean bexcp = excp.length() == 0 ;
 
      switch ( id ) {

         // Code 9 always fails the check.
         case '9' :
            ok = false ;
            break ;

         case '2' :                                // optional expl.
            // An optional explanation fails only on a total check, with no item marked after the
            // info is cleared.
            if ( bexcp && total ) {
               setInfo(fExplain, "") ;
               ok = false ;
            }
            break ;

         case '3' :                                // mandatory explanation
            if ( bexcp ) {
               item = fExplain ;
               ok = false ;
            }
            break ; 

         case '4' :                                // selection
         case '5' :                                // selection with free entry
            if ( bexcp ) {
               msg = slc_ ;
               item = fExplain ;
               ok = false ;
            }
            else if ( rule.diswhy != null && rule.diswhy.indexOf("/"+excp+"/") != -1 && r.isBlank(21) ) {
               item = fChoiceE ;
               ok    = false ;
            }
            break ;

         case '6' :                               // boolean, required
         case '7' :                               // boolean, required, explain NO
         case '8' :                               // boolean, required, explain YES
            if ( bexcp ) {
               msg = syn_ ;
               ok = false ;
               item = fYN ;
            }
            // For code 7 a NO answer, or for code 8 a YES answer, also needs column 21 filled.
            if ( id != '6' && excp.equals((id == '7') ? GUtil.NO : GUtil.YES) ) {
               if ( r.isBlank(21) ) {
                  ok = false ;
                  item = fYNE ;
               }
            }               
            break ;
      }

      if ( ! ok )
         setError(item, msg) ;
      return ok ;
   }

   // ------------------------------------------------------ on change ---

   public boolean onChange(int control, Object prms1, Object prms2, Object prms3) {
     
      switch ( control ) {
         // Saving first means setFlag and onDisplay see the new selection or answer, so the
         // visible fields and the cursor follow it at once.
         case 600 :               // change of selection or yes/no answer must redisplay
            saveData(gr_) ;
            getRule().setFlag(gr_) ;
            onDisplay(gr_) ;
            break ;
      }
      return true ;
   }

   // ------------------------- get column status --------------------
   
   protected String getStatus(GRow r, TccRule radc) {
      
      String s = "" ;
      // fx means an answer exists in column 14.
      boolean fx = ! r.isBlank(14) ;
      
      switch ( radc.disid ) {

         case '1' :                                   // always complete
            s = TccExcPBase.COMPLETE ;
            break ;
         
         case '2':                                   // optional explain
         case '3':                                   // explain required
            if ( fx )
               s = TccExcPBase.COMPLETE ;
            else
               s = (radc.disid == '3') ? TccExcPBase.REQUIRED : TccExcPBase.OPTIONAL ;
            break ;

         case '4' :                                  // selection
         case '5' :                                  // selection with free entry
            if ( fx )
               s = TccExcPBase.COMPLETE ;
            else
               s = TccExcPBase.REQUIRED ;
            break ;

         case '6' :                                 // boolean, required
            if ( ! fx )
               s = TccExcPBase.REQUIRED ;
            else
               s = TccExcPBase.COMPLETE ;
            break ;

         case '7' :                                 // boolean, required, explain NO
         case '8' :                                 // boolean, required, explain YES
            // Example: with code 7, an answer of NO and a blank column 21, the status is REQUIRED;
            // YES, or NO with an explanation, is COMPLETE.
            if ( fx && (  ! r.getText(14).equals((radc.disid == '7') ? GUtil.NO : GUtil.YES)  || ! r.isBlank(21)) )
               s = TccExcPBase.COMPLETE ;
            else
               s = TccExcPBase.REQUIRED ;
            break ;
         
      }
 
      return s ;
   }

   // --------------------------------------- save working row to table buffer ---

   protected void saveData(GRow r0) {

      // Only visible fields write, so the fields hidden for the current rule do not overwrite the
      // row.
      if ( fExplain != null && fExplain.isVisible() )  // explanation
         r0.setText(14, fExplain.getText()) ;
      if ( fChoice != null && fChoice.isVisible() )     // choices
         r0.setText(14, G.getListTag(getRule().dislistname,fChoice.getText())) ;
      if ( fYN != null && fYN.isVisible() )           // boolean representation
         r0.setText(14, fYN.getText()) ;
      if ( fChoiceE != null && fChoiceE.isVisible() ) // explanation for the selected choice
         r0.setText(21,fChoiceE.getText()) ;
      if ( fYNE != null && fYNE.isVisible() )       // boolean case with explanation
         r0.setText(21, fYNE.getText()) ;
      // Column 20 always ends with a copy of the answer in column 14.
      r0.setText(20, r0.getText(14)) ;
   }
   
   // ------------------------------------------ load row data back into visual components --

   protected void loadData(GRow r) {

      fExplain.setText(r.getText(14)) ;
      // Every field is filled whatever the rule, and onDisplay later decides which ones are shown.
      fChoice.setText(G.getListText(getRule().dislistname,r.getText(14))) ;
      fYN.setText(r.getText(14)) ;
      fChoiceE.setText(r.getText(21)) ;
      fYNE.setText(r.getText(21)) ;

      
   }
   
}
