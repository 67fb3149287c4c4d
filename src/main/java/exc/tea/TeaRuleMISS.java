/*
 * For top-level expenses only, flags those whose column 17 is NO and whose column 16 is YES.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;

public class TeaRuleMISS extends TccRule {

 public void run(GRow grExps,GRow grExp,GRow grPar){
	  if(grPar!=null) return;
	  String use=grExp.getText(17);
	  String tfd=grExp.getText(16);
	  if(use.equals(GUtil.NO) && tfd.equals(GUtil.YES))
			setExpException();
 }
}
