/*
 * Flags a negative expense paid by CASH unless its code appears in the slash-separated allowed
 * list from parameter 0.
 */
package exc.tea;

import exc.com.GRow;

public class TeaRuleNEGCASH extends TccRule {

 public void run(GRow grExps,GRow grExp,GRow grPar){
  if( grExp.getNumber(3)>=0)
  	 return;
  if(!grExp.getText(21).equals("CASH"))
  	  return;
  String allowed = getText(0);
  StringBuffer buffer = new StringBuffer();
  if(allowed.length()>0){
  buffer.append('/');
  buffer.append(allowed);
  buffer.append('/');
  allowed = new String(buffer);
  buffer.setLength(0);            
  buffer.append('/');
  buffer.append(grExp.getText(0));
  buffer.append('/');
   // Wrapping both sides in slashes matches whole codes: the list AB/CD becomes /AB/CD/, so the
   // code B is not found.
   if(allowed.indexOf(new String(buffer)) != -1)
  	 return;
  	}
		setExpException();
 }

}
