/*
 * For the creator only, compares the claim total from TeaSum against the TEANOA table, which is
 * parsed once into a static array. A row of SSN plus the employee number whose threshold exceeds
 * the total raises the exception and ends the check. Otherwise EMP or EXE rows, chosen by
 * Tea.getExec(), raise it when the total is below their threshold.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;

public class TeaRuleNOAPPROVER extends TccRule {
 protected static String[][] tableNoa = null;

 public TeaRuleNOAPPROVER() {
  if (tableNoa == null) {
   tableNoa = GUtil.parseArray(G.vars.getTable("TEANOA"));
  }
 }

 public void run(GRow grExps, GRow grExp, GRow grPar) {

  if (!GUtil.isCreator()) return;
  String[][] table = tableNoa;
  String empno = G.data.getRow("PROFILE").getText(1);
  TeaSum ts = (TeaSum) G.createObject("exc.tea.TeaSum");
  double total = (ts.getTotal())[0];
  int l = empno.length();
  boolean exec = Tea.getExec();

  for (int i = 0; i < table.length; i++) {
   int len = table[i][0].length();
   if (len > 2) {
    if (table[i][0].substring(0, 3).equals("SSN")
        && table[i][0].substring(3, len).equals(empno)
        && total < GUtil.str2num(table[i][1])) {
     setGenException();
     return;
    }
   }
  }
  for (int i = 0; i < table.length; i++) {
   if ((!exec && table[i][0].equals("EMP") ||
        exec && table[i][0].equals("EXE")) &&
       total < GUtil.str2num(table[i][1])) {
    setGenException();
   }
  }
 }
}
