package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GExr;

import java.util.Enumeration;
import java.util.Hashtable;

public class TccRuleDAILYBase extends TccRule {
    protected void checkCodes(String codes,GRow grExps,String term,boolean usedaily,double amtdaily) {
       // check daily limits for transactions with CODE in codes
       //
       // if usedaily is true, then amtdaily is in effect
       // else the combined daily amt may not exceed the daily allowed
       //   in the countries where it was spent
       //
       int cnt = grExps.count();
       GRow grOut = new GRow();
       for (int i = 0; i < cnt; i++) {
           GRow exp = grExps.getRow(i);
           // Rows with a nonempty list in column 46 are judged by their items instead of the row
           // itself.
           GRow grItems = exp.getRow(46);
           int cnti = grItems.count();
           if (cnti > 0) {
               for (int j = 0; j < cnti;j++) {
                   GRow item = grItems.getRow(j);
                   // A substring match, so any code contained in codes qualifies.
                   if (codes.indexOf(item.getText(0)) != -1)
                      grOut.addRow(item);
               }
           }
           else {
               if (codes.indexOf(exp.getText(0)) != -1)
                  grOut.addRow(exp);
           }
       }
       // Sorting by date groups each day's rows together, which the per-day sums below depend on;
       // rows with equal dates must be adjacent.
       grOut.sort(2,true);
       double date;
       double lastdate = -1;
       cnt = grOut.count();
       double sum = 0;
       double daily = 0;
       double amt = 0;
       boolean reim = false;
       int dec = 0;
       GRow exp = null;
       if (usedaily) {
          daily = amtdaily;
          // Runs one step past the last row so the final day's sum is still checked when i == cnt.
          for (int i = 0; i <= cnt; i++) {
              boolean check = true;
              if (i < cnt) {
                 exp = grOut.getRow(i);
                 reim = exp.getText(13).equals("REIM");
                 // Rows not marked REIM are skipped entirely and neither start nor extend a day.
                 if (!reim) continue;
                 date = exp.getDate(2);
                 amt = exp.getNumber(4);
                 dec = G.exr.dec();
                 // Same date as the previous reimbursable row: add to the running sum and defer
                 // the check until the day changes.
                 if (lastdate == date) {
                    sum = GUtil.round(sum + amt,dec);
                    check = false;
                 }
              }
              if (check) {
                 // A zero daily limit means no limit, so no exception is raised.
                 if (sum > daily && daily != 0) {
                    setGenException(
                      new String[] {
                      term,
                      G.formatC(sum),
                      WCDate.getMDY(lastdate),
                      G.formatC(daily)},ruleid + ':' + term + i);
                 }
                 // Starts the next day's sum with this row's amount; on the extra pass (i == cnt)
                 // there is no row to start.
                 if (i < cnt) {
                    lastdate = exp.getDate(2);
                    sum = amt;
                 }
              }
           }
       }
       else {
          //
          // collect the expense and local currencies used on each day;
          // a day with a single currency is summed in that currency,
          // otherwise amounts are compared in the primary currency
          //
          String cur = null;
          double amtres = 0.0;
          String cty = null;
          boolean sameECurs = true; // assume all exp curs are the same
          boolean sameLCurs = true; // assume all local curs are the same
          boolean sameEandLCurs = true; // assume all same curs for exp and local
          String eCur = ""; //all exp curs same: "EUR"
          String lCur = ""; //all local curs same = "EURO"
          Hashtable dayTbl = new Hashtable(); // date -> dayCurs
                                              //     dayCurs.getObject(0) = Hashtable of "EUR"
                                              //     dayCurs.getObject(1) = hash of countrys "EURO" etc...
          GRow dayCurs = null; // hash for expenses for the day..
          Hashtable eCurs = null; // the hash for each days expenses
          Hashtable lCurs = null; // the hash for each days local expenses..
          //
          for (int i = 0; i < cnt; i++) {
              exp = grOut.getRow(i);
              // Seeds the table with the first row's date even if that row is not REIM, so a day
              // may end up with empty currency sets.
              if (lastdate == -1) { // first time only
                 lastdate = exp.getDate(2);
                 dayCurs = new GRow();
                 eCurs = new Hashtable();
                 lCurs = new Hashtable();
                 dayCurs.setObject(0,eCurs);
                 dayCurs.setObject(1,lCurs);
                 // Dates are keyed by their string form; the lookup in the second pass must build
                 // the key the same way.
                 dayTbl.put(""+lastdate,dayCurs);
              }
              reim = exp.getText(13).equals("REIM");
              if (reim) { // if reimbursable
                 date = exp.getDate(2);
                 cur = exp.getText(25);
                 cty = exp.getText(32);
                 if (lastdate == date) {
                    //expense and local currency
                    eCurs.put(cur," ");
                    // Local currency is the primary currency of the country in column 32, not the
                    // expense currency.
                    lCurs.put(G.exr.getPrimaryCur(cty)," ");
                 }
                 else { // a new day to add to table
                    lastdate = date;
                    dayCurs = new GRow();
                    eCurs = new Hashtable();
                    lCurs = new Hashtable();
                    dayCurs.setObject(0,eCurs);
                    dayCurs.setObject(1,lCurs);
                    dayTbl.put(""+lastdate,dayCurs);
                    eCurs.put(cur," ");
                    lCurs.put(G.exr.getPrimaryCur(cty)," ");
                 }
              }
          }
          //check each expenses for each day
          daily = 0.0;
          lastdate = -1;
          exp = null;
          // Second pass: sums per day like the first branch, but the limit comes from column 87,
          // the largest value seen that day.
          for (int i = 0; i <= cnt; i++) {
              boolean check = true;
              if (i < cnt) {
                 exp = grOut.getRow(i);
                 reim = exp.getText(13).equals("REIM");
                 if (!reim) continue;
                 date = exp.getDate(2);
                 cur = exp.getText(25);
                 cty = exp.getText(32);
                 amt = exp.getNumber(3);
                 // Rounding follows the expense currency's decimals when it is used; the
                 // mixed-currency case uses column 4 with the primary decimals instead.
                 dec = ((GExr)G.exr.get(cur)).getDecimal();
                 amtres = exp.getNumber(87);
                 if (lastdate == date) {
                    // The three flags hold the currency mix of the current day, set when that day
                    // began.
                    if (sameEandLCurs) {
                       sum = GUtil.round(sum + amt,dec);
                       daily = Math.max(daily,amtres);
                    }
                    else if (sameECurs) {
                       sum = GUtil.round(sum + amt,dec);
                       // Converts the limit from the country's primary currency into the expense
                       // currency so sum and limit compare in the same currency.
                       daily = Math.max(daily,G.exr.convert(cty,G.exr.getPrimaryCur(cty),amtres,cty,cur));
                    }
                    else { // ohoh, multi exp curs
                       GExr pCur = G.exr.getPCurrency();
                       sum = GUtil.round(sum + exp.getNumber(4),G.exr.dec());
                       // With several expense currencies both sum and limit are taken in the
                       // primary currency.
                       daily = Math.max(daily,G.exr.convert(cty,G.exr.getPrimaryCur(cty),amtres,pCur.getCountryISO(),pCur.getCode(true)));
                    }
                    check = false;
                 }
              }
              if (check) {
                 if (sum > daily && daily != 0) {
                    setGenException(
                      new String[] {
                      term,
                      (sameECurs ? G.formatC(sum,eCur): G.formatC(sum)),
                      WCDate.getMDY(lastdate),
                      (sameECurs ? G.formatC(daily,eCur): G.formatC(daily))},ruleid + ':' + term + i);
                 }
                 if (i < cnt) {
                    lastdate = exp.getDate(2);
                    dayCurs = (GRow)dayTbl.get(""+lastdate);
                    // A size of 1 means exactly one currency was recorded for that day.
                    sameECurs = ((Hashtable)dayCurs.getObject(0)).size() == 1; // all exp cur the same??
                    sameLCurs = ((Hashtable)dayCurs.getObject(1)).size() == 1; // all local cur same??
                    if (sameECurs && sameLCurs) {
                       Enumeration eKeys = ((Hashtable)dayCurs.getObject(0)).keys();
                       while (eKeys.hasMoreElements()){
                             // Each set has one key here, so the loop leaves that key in eCur.
                             eCur = (String) eKeys.nextElement();
                       }
                       Enumeration lKeys = ((Hashtable)dayCurs.getObject(1)).keys(); 
                       while (lKeys.hasMoreElements()){
                             lCur = (String) lKeys.nextElement();
                       }   
                       // The limit needs no conversion only when expense and local currency match.
                       sameEandLCurs = eCur.equals(lCur);
                    }
                    else {
                       sameEandLCurs = false; 
                    }
                    if (sameEandLCurs) {
                       sum = amt;
                       daily = amtres;
                    }
                    else if (sameECurs) {
                       sum = amt;
                       daily = G.exr.convert(cty,G.exr.getPrimaryCur(cty),amtres,cty,cur);
                    }
                    else { // ohoh, multi exp curs
                       GExr pCur = G.exr.getPCurrency();
                       sum = exp.getNumber(4);
                       daily = G.exr.convert(cty,G.exr.getPrimaryCur(cty),amtres,pCur.getCountryISO(),pCur.getCode(true));
                    }
                 }
              }
          }
       }
    }
}
