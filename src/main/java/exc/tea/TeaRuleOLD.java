/*
 * Flags a reimbursable expense older than the configured number of days, measured from today or
 * from an earlier nonzero claim date in CLM column 36.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;

public class TeaRuleOLD extends TccRule {

 public void run(GRow grExps,GRow grExp,GRow grPar){
  int max = (int)getNumber(0);
  double today = G.today();

    double clmDate = G.data.getRow("CLM").getDate(36);
   if(clmDate<today && clmDate!=0)
      today=clmDate;

  double expDate = grExp.getDate(2);
	// The comparison is strictly greater, so with max 30 an expense exactly 30 days old passes;
	// sub-expenses dated the same as their parent are skipped.
	if(today-expDate>max && grExp.getText(13).equals("REIM")){
	// handle old rmt under rmr
		if(grPar!=null && grPar.getDate(2)==expDate)
			return;  // same date as the parent expense
		String[] params = new String[2];
		params[0]=GUtil.format(max,0);
		params[1]=WCDate.getMDY(today);
		setExpException(params);
		}
 }
}
