/*
 * Shows a read-only list of mileage lines, a total and the rates used, closed by its OK button. A
 * caller must call setData before the panel opens, because onOpen reads the row set and rate table
 * stored there and builds the list from them. The passenger flag set in setData decides the panel
 * width, whether the passenger allowance column is present, and how many cells each line formatted
 * by formatLine has. After one fill the stored rows are cleared, so a later open without new data
 * leaves the list as it is.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;

import java.awt.Color;

//*********************************************************************************
/**
 * Mileage Calculation Display
 */
//*********************************************************************************

public class TeaCarCalc extends GPanel
{
   private GList lst1 = null;

   //lst1 Columns
   private static final int cyCell = 18;

   /**
    * Column indexes into each mileage row: the first five hold the business values and the
    * P-prefixed ones the reverse line values that are subtracted.
    */
   private static final int DATE = 0, MILES = 1, RATE = 2, PASSRATE = 3, AMT = 4;

   private static final int PMILES = 5, PRATE = 6, PPASSRATE = 7, PAMT = 8;

   private GRow drData = null;

   private double[][] rates = null;

   private boolean gotPass_ = false;

   private int numPass_ = 0;

   public TeaCarCalc()
   {
      setSize(410, 190);
   }

   //**********************************************************************
   /** Instantiate controls */
   //**********************************************************************

   public void onStart()
   {
      GPicture pic = new GPicture("mag2.gif");
      add(1, 3, pic);

      int x1 = 38;
      int y1 = 16;
      String meas = G.vars.getText("UDMEAS");

      lst1 = new GList();
      lst1.setBorder(Color.black);
      lst1.addColumn(80, G.gs("DTE"), 4);
      lst1.addColumn(80, meas, 3);
      lst1.addColumn(80, G.gs("FRTE"), 3);
      lst1.addColumn(100, G.gs("AMT"), 3);
      lst1.setSort(false);
      add(x1, y1, 0, cy - y1 - 35, lst1); // Leave room for Close

      GButtonGroup bgp = new GButtonGroup();
      add(bgp);

      GButton btn = new GButton(OK);
      btn.setMessage(100);
      add(20, cy - 24, 60, CYBUTTON, btn);
      bgp.add(btn);
      bgp.setDefault(btn);
   }

   //**********************************************************************
   /** Set the mileage rows and rates to display */

   public void setData(GRow dr, double[][] ratest)
   {
      drData = dr;
      rates = ratest;
      // Passenger mode depends only on the passenger compensation in the first rate row, so the
      // rate table must have at least one row.
      gotPass_ = (rates[0][4] > 0);
      // The passenger count is read from column 2 of the first mileage row and multiplied into
      // each line's passenger allowance.
      numPass_ = gotPass_ ? (int) drData.getRow(0).getNumber(2) : 0;

      sizeTo(gotPass_ ? 550 : 410, 190);
   }

   //**********************************************************************

   public boolean onOpen()
   {
      setTitle(G.gs("BP36"));

      //Add or remove the passenger allowance column as needed
      int[] width = lst1.getListInfo();
      // The column is inserted only when element 4 of the list info is 4 and deleted only when it
      // is 5, so the list changes only when it disagrees with the passenger flag.
      if (gotPass_ && width[4] == 4)
      {
         lst1.insertColumn(3, 120, "Passenger Allowance", 3);
         lst1.sizeTo(0, cy - 16 - 35);
      }

      if (!gotPass_ && width[4] == 5)
      {
         lst1.deleteColumn(3);
         lst1.sizeTo(0, cy - 16 - 35);
      }

      if (drData != null)
      {
         lst1.removeAll();
         int ll = drData.count();
         double dtotal = 0;
         GRow dr;
         String[] fields = null;

         // Each row can add up to two lines: a business line when AMT is nonzero and a reverse
         // line when PAMT is nonzero.
         for (int ii = 0; ii < ll; ii++)
         {
            dr = drData.getRow(ii);

            //Skip lines with nothing to show
            fields = formatLine(ii, dr, true);
            if (fields == null)
               continue;

            //Add business line only if amount
            if (dr.getNumber(AMT) != 0)
            {
               lst1.add(fields, dr);
            }

            fields = formatLine(ii, dr, false);
            if (dr.getNumber(PAMT) != 0)
            {
               lst1.add(fields, dr);
            }
            // The total subtracts the reverse amount, so a row with AMT 50 and PAMT 10 adds 40.
            dtotal += dr.getNumber(AMT) - dr.getNumber(PAMT);
         }

         //Print total amounts
         fields = new String[gotPass_ ? 5 : 4];
         fields[1] = fields[0] = "";
         fields[gotPass_ ? 3 : 2] = G.gs("TT1");
         fields[gotPass_ ? 4 : 3] = G.format(dtotal);
         lst1.add(fields, null);

         fields = new String[gotPass_ ? 5 : 4];
         fields[0] = G.gs("BP37");
         fields[3] = fields[2] = fields[1] = "";
         if (gotPass_) fields[4] = "";
         lst1.add(fields, null);

         //Print rates used
         for (int ii = 0; ii < rates.length; ii++)
         {
            fields = new String[gotPass_ ? 6 : 5];
            fields[0] = WCDate.getMDY(rates[ii][0]);
            double limit = rates[ii][2];
            // Double.MAX_VALUE in the limit column is shown as an empty cell.
            fields[1] = limit == Double.MAX_VALUE ? "" : GUtil.format(limit, 0);

            //Print pass comp and pass cost
            if (gotPass_)
            {
               fields[2] = GUtil.format(rates[ii][3], 3); //veh rate
               fields[3] = GUtil.format(rates[ii][4], 3); //pass comp
               fields[4] = ""; //pass cost
            }
            else
            {
               fields[2] = GUtil.format(rates[ii][3], 3);
               fields[3] = ""; //pass cost
            }

            // A rate row is listed only when its vehicle rate is positive; its negative rate
            // follows as a separate line prefixed with a minus sign.
            if (rates[ii][3] > 0)
            {
               lst1.add(fields, null);
            } //If rate

            //Print negative rate line only if it exists
            if (rates[ii][5] > 0)
            {
               fields = new String[gotPass_ ? 6 : 5];

               fields[0] = WCDate.getMDY(rates[ii][0]);
               limit = rates[ii][2];
               fields[1] = limit == Double.MAX_VALUE ? "" : GUtil.format(limit, 0);

               fields[2] = "-" + GUtil.format(rates[ii][5], 3);
               fields[3] = ""; //pass cost

               lst1.add(fields, null);
            }

         } //For rates

      } //If drData

      setCursor(lst1);
      lst1.select(0);
      // Clearing the data means a reopen without another setData call skips the refill and keeps
      // the current list.
      drData = null;
      return true;
   }

   //************************************************************************

   public boolean onChange(int msg, Object o, Object arg1, Object arg2)
   {
      switch (msg)
      {
         //----------------------------
         case 100:
            close();
            break;
      }
      return true;
   }

   //*****************************************************************

   private String[] formatLine(int ii, GRow dr, boolean rev)
   {
      // The rev flag picks the business columns when true and the reverse P columns when false.
      String[] lines = new String[gotPass_ ? 5 : 4];
      double amt = 0;

      String cost = dr.getText(0);
      // A row whose text in column 0 is NONE yields null, and onOpen skips both of its lines.
      if (cost.equals("NONE"))
         return null;

      // PREVIOUS rows show only their label and MILES in either mode, and are skipped when MILES
      // is zero.
      if (cost.equals("PREVIOUS"))
      {
         amt = dr.getNumber(MILES);
         if (amt == 0)
            return null;

         lines[0] = cost;
         lines[3] = "";
         lines[2] = "";
         if (gotPass_)
            lines[4] = "";
      }
      else
      {
         amt = dr.getNumber(rev ? MILES : PMILES);

         lines[0] = WCDate.getMDY(dr.getDate(DATE));
         if (gotPass_)
         {
            lines[2] = GUtil.format(dr.getNumber(rev ? RATE : PRATE), 3);
            // The allowance is the per-passenger rate times the passenger count, so 0.20 with two
            // passengers shows 0.40.
            lines[3] = G.format(dr.getNumber(PASSRATE) * numPass_);
            lines[4] = G.format(dr.getNumber(rev ? AMT : PAMT));
         }
         else
         {
            // Without the passenger column, reverse lines carry a minus sign on rate and amount to
            // show they are deducted.
            lines[2] = (rev ? "" : "-") + GUtil.format(dr.getNumber(rev ? RATE : PRATE), 3);
            lines[3] = (rev ? "" : "-") + G.format(dr.getNumber(rev ? AMT : PAMT));
         }
      }

      // Miles are shown with one decimal place in every line that is not skipped.
      lines[1] = GUtil.format(amt, 1);
      return lines;
   } //Format Line

}
