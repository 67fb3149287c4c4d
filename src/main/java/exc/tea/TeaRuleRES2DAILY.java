/*
 * Splits the LOCEXP variable on '~', using the first token as one code set and the rest as a
 * second, and checks each set through the inherited checkCodes with the RL41 and RL42 messages.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;

public class TeaRuleRES2DAILY extends TccRuleDAILYBase
{
   public void run(GRow grExps, GRow grExp, GRow grPar)
   {
      getText(0);
      String[]  sa = GUtil.getTokens(G.vars.getText("LOCEXP"), '~');
      String    htlcodes = sa[0];
      StringBuffer sb = new StringBuffer();
      for(int i = 1; i < sa.length; i++)
      {
         // A slash follows every token, so "H~M1~M2" gives "M1/M2/" as the second set.
         sb.append(sa[i]); sb.append('/');
      }
      String    meacodes = new String(sb);
      checkCodes(htlcodes, grExps, G.gs("RL41"), false, 0);
      checkCodes(meacodes, grExps, G.gs("RL42"), false, 0);
   }
}
