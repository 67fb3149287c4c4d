/*
 * Flags a reimbursable leaf expense whose amount in field 3 exceeds the location limit in field
 * 87. When the field 25 currency differs from the primary currency of the field 32 country, the
 * limit is first converted with G.exr. The report shows both the amount and the limit in the
 * expense currency.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

public class TeaRuleRESBYLOC extends TccRule
{
   public void run(GRow grExps, GRow grExp, GRow grPar)
   {
      double d = grExp.getNumber(87);
      double d1 = grExp.getNumber(3);
      
      // Top-level rows that have children return here; their children reach this rule with grPar
      // set and are checked instead.
      if(grPar == null)
      {
         GRow grm = grExp.getRow(46);
         int count = grm.count();
         if(count > 0) return; // skip top-level rows that have children
      }
      
      if( !grExp.getText(13).equals("REIM")) return; // only REIM rows

      String cty = grExp.getText(32);
      String cur = grExp.getText(25);
      String primCur = G.exr.getPrimaryCur(cty);
      if( !primCur.equals(cur)) d = G.exr.convert(cty, primCur, d, cty, cur);
      // A limit of zero means no limit and never flags; the comparison uses the limit after
      // conversion.
      if(d1 > d && d != 0)
      {
         String   code = grExp.getText(25);
         String[] sa = new String[2];
         sa[0] = G.formatC(d1, code);
         sa[1] = G.formatC(d, code);
         setExpException(sa);
      }
   }
}
