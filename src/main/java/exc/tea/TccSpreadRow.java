package exc.tea;

import java.awt.Image;

 /**
  * defines a row of a spreadsheet
  */
class TccSpreadRow {

   protected double dTotal = 0d;
   protected String text_ = null;
   protected String code_ = null;
   protected String picture_ = null;
   protected java.awt.Image image_ = null;
   /**
    * Defaults: type 2 with 2 decimals, and the row counts toward totals.
    */
   protected int type_ = 2;
   protected int dec_ = 2;
   protected boolean total_ = true;
   protected TeaExpBase object_ = null; // points to Exp that has additional info

   public TccSpreadRow(String code,String text,Object object) {
       text_ = text;
       code_ = code;
       // The cast fails unless object is null or a TeaExpBase.
       object_ = (TeaExpBase)object; 
   }
}
