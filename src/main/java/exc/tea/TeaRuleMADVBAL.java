/*
 * Raises one general exception when the claim owes the employee money and ADVEXP advance records
 * of type MADV or CADV are older than the allowed age and carry a balance above the minimum. Rule
 * parameters give the allowed age in days, the minimum amount and which advance date to use.
 * Employees listed in the ADVBALBYPASS table are skipped. Age is the claim date in CLM column 36
 * minus the chosen advance date.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;

public class TeaRuleMADVBAL extends TccRule {
 private String showdef_;
 private double advdate;
 private String advtype;
 private String advcode;
 private String rectype;
 private String advTypeList;
 private double allowedAge; // days
 private double minAmount;
 protected static String[] bypassEmpIDs = null;

 /**
  * The bypass table is read only on the first construction; later instances reuse the shared
  * static array.
  */
 public TeaRuleMADVBAL() {
  if (bypassEmpIDs == null) {
   bypassEmpIDs = G.vars.getTable("ADVBALBYPASS");
  }
 }

 public void run(GRow grExps, GRow grExp, GRow grPar) {
  String s="";
  GRow adv = G.data.getRow("ADVMOD");
  int advcnt = adv.count();
  boolean exception = false;
  double sum = 0;
  double num = 0;

  double age = 0;
  double sumbal = 0;
  double amta = 0;
  boolean aged = false;
  boolean amountDueEmp = false;
  boolean coreAdvDate = false;
  allowedAge = GUtil.str2num(getText(0));
  minAmount = getCurrency(1);
  coreAdvDate = !(getText(2).equals("N"));
  advTypeList = getText(3);
  
   // Parameter 2 set to N makes the rule use advance column 24 instead of column 2 as the advance
   // date.
   int whichAdvDate;
   whichAdvDate = coreAdvDate? 2: 24;
  
  GRow clm = G.data.getRow("CLM");
  double subdate = clm.getDate(36);
  amountDueEmp = clm.getNumber(15) > 0;
  // Nothing is checked when CLM column 15 is zero or negative.
  if (!amountDueEmp) return;

  boolean bypass = false;

  String entry = "";

  String empno = G.data.getRow("PROFILE").getText(1);
  for (int b = 0; b < bypassEmpIDs.length; b++) {
   entry = bypassEmpIDs[b];
   if (empno.equals(entry)) {
    bypass = true; // employee ID from bypass table
   }
  }
  if (bypass) return; // bypass rule for that empno

  if (advTypeList.equals("")) {
   advTypeList = "/ADVPBA/ADVCEN/ADVBTA/ADVCSH/ADVADM/"; // default advance type list
  }

  for (int i = 0; i < advcnt; i++) {
   age =0;
   aged = false;
   GRow row = adv.getRow(i);
    rectype = row.getText(0);
    advdate = row.getDate(whichAdvDate);
    advtype = row.getText(8);
    advcode = row.getText(14);
    double amt=row.getNumber(3); // not used
    double rtv=row.getNumber(5);  // not used
    amta = row.getNumber(31);
    double amtb = row.getNumber(32);
   // Example: a claim date 100 days after the advance date with an allowed age of 90 gives age
   // 100, so the advance counts as aged.
   age = subdate - advdate;
   aged = (age > allowedAge);

  // Only the column 32 balance is compared with the minimum and summed; a balance equal to the
  // minimum does not count.
  if (rectype.equals("ADVEXP") && (
   advtype.equals("MADV") || advtype.equals("CADV")) &&
   aged)
    if (amtb > minAmount) {
    exception=true;
    num += 1;
    sumbal=sumbal+amtb;
   }
  }

  // The exception reports the allowed age, the number of aged advances and their total balance.
  if (exception & !GUtil.de)
  {
   String[] params = new String[3];
   params[0] = GUtil.format(allowedAge, 0);
   params[1] = GUtil.format(num, 0);  // number of aged advances
   params[2] = GUtil.format(sumbal, 2); // total outstanding balance
   setGenException(params);
  }
 }
}
