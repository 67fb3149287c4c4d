/*
 * Counts the ADVMOD records whose column 0 is ADVPOST and totals their column 3 amounts. If any
 * exist and GUtil.de is false, one general exception reports the sum, the count and an empty third
 * parameter.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;

public class TeaRuleMADVPOST extends TccRule {
 private String showdef_;

 public void run(GRow grExps, GRow grExp, GRow grPar) {
  String s="";
  GRow adv = G.data.getRow("ADVMOD");
  int advcnt = adv.count();
  boolean present = false;
  double sum = 0;
  double num = 0;

  for (int i = 0; i < advcnt; i++) {
   GRow row = adv.getRow(i);
   s = row.getText(0);
   if (s.equals("ADVPOST")) {
    present = true;
    num += 1;
    sum += row.getNumber(3);
   }
  }

  if (present & !GUtil.de)
  {
   String[] params = new String[3];
   params[0] = GUtil.format(sum, 2);
   params[1] = GUtil.format(num, 0);

    params[2] = "";

   setGenException(params);
  }
 }
}
