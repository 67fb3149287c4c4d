/*
 * For leaf expenses, scans the VAT rows in list 103 and raises an expense exception for each row
 * whose field 6 parses to a positive number. Expenses whose field 17 equals GUtil.NO, and those
 * with no VAT rows, are skipped.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;

public class TeaRuleVAT extends TccRule
{
   public void run(GRow grExps, GRow grExp, GRow grPar)
   {
      // Top-level rows that have children return here, so only leaves and child rows are checked.
      if(grPar == null)
      {
         GRow grm = grExp.getRow(46);
         int count = grm.count();
         if(count > 0) return; // skip top-level rows that have children
      }

      GRow gr = grExp.getRow(103);
      int count = gr.count();
      if(count == 0) return; // no VAT lines
      if(grExp.getText(17).equals(GUtil.NO)) return;
      // There is no break after a match, so two positive VAT rows call setExpException twice.
      for(int i = 0; i < count; i++)
      {
         GRow gra = gr.getRow(i);
         if(GUtil.str2num(gra.getText(6)) > 0)
         {
            setExpException();
         }
      }
   }
}
