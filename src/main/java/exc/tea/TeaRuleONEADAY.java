/*
 * Flags days on which more than one reimbursable expense with one of the configured codes occurs.
 * run splits the rule text on '/' into expense codes. getExpDateList flattens matching REIM rows,
 * recursing into child lists in field 46, into one list keyed by the joined codes plus the date
 * text. run sorts that list and counts equal keys in a row. Each day group with a count above one
 * raises one general exception under its own numbered rule id; the fields carry this state through
 * the loop and run resets them first.
 */
package exc.tea;

import exc.com.GField;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;

public class TeaRuleONEADAY extends TccRule
{
   private String[]  thisexp        = null;
   private String    revisedRuleID  = null;
   private double    violations     = 0;
   private double    expcount       = 0;
   private String[]  sa             = new String[3];
   private boolean   found          = false;


   public void  run (GRow grExps, GRow grExp, GRow grPar)
   {

      thisexp = GUtil.arrayTrimBlanks(GUtil.getTokens(getText(0), '/'));
      if(thisexp.length == 0) return;
      int                    i, count = grExps.count();
      GRow                   main = new GRow();
      String                 datebreak = "", save1 = "", save2 = "", save3 = "";

      // par -1 marks the top level, so the parent-code check in getExpDateList does not apply to
      // these rows.
      getExpDateList(main, grExps, -1, thisexp, "---");

      // Every key shares the same code prefix, so the sort orders by date text and puts rows of
      // one day next to each other, which the group-break loop below depends on.
      main.sort(0, true);
      count = main.count();

      violations = 0;
      expcount = 0;
      found = false;
      for(i = 0; i < count; i++)
      {
         GRow dr = main.getRow(i);
         if(i == 0) datebreak = dr.getText(0);
         String mmyydd = dr.getText(0);
         save1 = dr.getText(4);
         // At i == 0 datebreak is set to the first key, so the first row starts a group with count
         // 1; for keys d1, d1, d2 the second row sets found with count 2 and the third reports the
         // d1 group.
         if(mmyydd.equals(datebreak))
         {
            expcount += 1;
            if(expcount > 1)
            {
               found = true;
               // The date and count are overwritten on each duplicate, so the report carries the
               // final size of the group.
               save2 = WCDate.format(dr.getDate(5), 2, '/');
               save3 = GUtil.format(expcount, 0);
            }
         }
         else
         {
            // A key change closes the previous group, which is reported before the counters
            // restart at 1 for the new key.
            if(found)
            {
               sa[0] = getExpText(thisexp);
               sa[1] = save2;
               sa[2] = save3;
               violations += 1;
               revisedRuleID = ruleid + "-" + GUtil.format(violations, 0);
               // each violation gets its own numbered rule id
               setGenException(sa, revisedRuleID);
            }

            expcount = 1;
            datebreak = mmyydd;
            found = false;
         }
      }
      // The last group has no following key to close it, so it is reported here.
      if(found)
      {
         sa[0] = getExpText(thisexp);
         sa[1] = save2;
         sa[2] = save3;
         violations += 1;
         revisedRuleID = ruleid + "-" + GUtil.format(violations, 0);
         // each violation gets its own numbered rule id
         setGenException(sa, revisedRuleID);
      }
   }


   /**
    * Joins the descriptions of the configured codes found in TccBase.exp with '/', skipping
    * unknown codes and dropping the trailing slash; returns an empty string when none are found.
    */
   private String  getExpText(String[] sa)
   {
      StringBuffer sb = new StringBuffer();
      for(int k = 0; k < sa.length; k++)
      {
                  TccExp te = TccBase.exp.get(thisexp[k]);
                  if(te == null) continue;
                  sb.append(te.getDescription());
                  sb.append("/");
      }
      if(sb.length() > 0) sb.setLength(sb.length() - 1);
      return new String(sb);
   }


   // return latest date of specified expense(s)
   private double  getExpDateList(GRow main, GRow theExp, int par, String[] wexps, String parexpcode)
   {
      int               count     = theExp.count(), itemcount = 0;
      String            testexpcode = "";
      double            lastDate = 0;
      StringBuffer      sb = new StringBuffer();
      for(int i = 0; i < wexps.length; i++)
         sb.append(wexps[i]);
      String            joinexps = new String(sb);

      for(int i = 0; i < count; i++)
      {
         GRow dr = theExp.getRow(i);
         // Each row is checked for REIM before any recursion, so the children of a non-REIM parent
         // are never visited.
         if( !dr.getText(13).equals("REIM")) continue; // only REIM rows
         testexpcode = dr.getText(0);
         GField field = dr.field(46);
         // A row with no child list is a leaf and may be added; a row with children recurses with
         // its own index as par and its own code as parexpcode.
         if(field == null || ((GRow)field).count() == 0)
         {
            int pos = GUtil.find(wexps, testexpcode);
            if(pos == -1) continue;
            // itemcount is local to each call, so within one child list only the first child whose
            // code equals the parent's is kept.
            if(par > -1 && parexpcode.equals(testexpcode))
            {
               if(itemcount > 0) continue; // parents are matched if first only
               itemcount++;
            }
            double ddate = dr.getDate(2);
            String cdate = WCDate.format(ddate, 0, '\0');
            if(ddate > lastDate) lastDate = ddate;
            GRow row = new GRow();
            // Row layout: 0 sort key, 1 source row, 2 index within its list, 3 parent index or -1,
            // 4 text 1 of the source, 5 date.
            row.setText(0, joinexps + cdate);
            row.setRow(1, dr);
            row.setNumber(2, i);
            row.setNumber(3, par);
            row.setText(4, dr.getText(1));
            row.setDate(5, ddate);
            main.addRow(row);
         }
         else getExpDateList(main, (GRow)field, i, wexps, testexpcode);
      }
      // run ignores this returned latest date.
      return lastDate;
   }
}
