package exc.tea;

import exc.com.GRow;
import exc.gx.G;

/**
 * Type 'A' unless a subclass constructor sets another.
 */
public class TeaRuleLIMIT extends TccRule {

 // normal types
 private char type_='A';

 // set up a limit type
 // to be implemented in the descendants
 protected void setType(char type){
        type_=type;
 }


 // match the exp type and respective limit

 public void run(GRow grExps,GRow grExp,GRow grPar){

  double limit=0;
  TccExp te = getExpense();
  if(te==null) return;

  // get the limit for this type - and a given date
  // the exp date will be the rate date

  char type = type_;
  
  // 'V' reads the limit from the rule parameter instead of the expense's dated limit.
  if(type=='V'){
        // get it from the generic
        limit = getCurrency(0);
  } else {
  // use standard limit logic
                limit=te.getAmt(type, grExp.getDate(2));
        }
  
  double amount = grExp.getNumber(4);

  // handle sub's
  
  if (grPar==null) {
        // A top-level expense with sub-rows is skipped; its children are checked on their own.
        GRow grm=grExp.getRow(46);
        int count=grm.count();
        if (count > 0) return; // exclude amt with relations of rmr
  }
  if(!grExp.getText(13).equals("REIM")) amount = 0;

  // A zero limit means no limit, except for type 'E', where any positive REIM amount fires.
  if (amount > limit && (limit != 0 || type_ == 'E'))
   {
        String[] params = new String[2];
        params[0]=G.formatC(amount);
        params[1]=G.formatC(limit);
        setExpException(params);
  }
 }
}
