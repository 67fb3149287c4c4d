package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;

/** Fire a general exception if an LAU expense is not covered by a run of consecutive
  *  RMT or RMR days at least as long as the configured number of days.
  *
  */
public class TeaRuleLAUNDRY extends TccRule {

    /**
     * Accumulated anew on each run; holds RMT rows and RMR rows marked REIM, searched by date.
     */
    private GRow grRMT_;
    private GRow grLAU_;

    public void run(GRow grExps,GRow grExp,GRow grPar){

        // build the array of RMT and LAU
        grRMT_ = new GRow();
        grLAU_ = new GRow();
        boolean laundry = false;
        int rmrDays = 0;
        int cnt = grExps.count();
        // Sub-expenses are processed before their parent, so RMR children count as coverage too.
        for(int i=0;i<cnt;i++){
            GRow exp = grExps.getRow(i);

            // sub-expenses
            GRow subs = exp.getRow(46);
            int subCount = subs.count();
            if(subCount>0){
                for(int j=0;j<subCount;j++){
                    GRow sub = subs.getRow(j);
                    processItem(sub);
                }
            }
            // this expense
            processItem(exp);
        }
        // if there is no LAU -- that's it
        int countLAU = grLAU_.count();
        // Without a qualifying LAU row the rule never fires, whatever the RMT coverage.
        if(countLAU==0){
            return;
        }
        // sort RMT & LAU
        int countRMT = grRMT_.count();
        grRMT_.sort(2,true);
        grLAU_.sort(2,true);

        // now for each LAU check if we have RMT on the configured number of consecutive days
        int maxdays = (int)getNumber(0);
        for(int i=0;i<countLAU;i++){
            GRow gr = grLAU_.getRow(i);
            double date = gr.getDate(2);
            double dateLau = date;
            int daysa,daysb;
            // search forward from the LAU date
            int index = findDateIndex(date);
            int indexLau = index;
            daysa=0;
            while(index!=-1){
                daysa++;
                date +=1;
                index = findDateIndex(date);
            }
            // search backwards from the LAU date
            date = dateLau;
            index = indexLau;
            // Starts at -1 so the LAU day itself, already counted forward, is not counted twice.
            daysb=-1;
            while(index!=-1){
                daysb++;
                date -=1;
                index = findDateIndex(date);
            }
            // Example: RMT on days 10-12 and LAU on day 11 gives daysa 2, daysb 1, a run of 3.
            if((daysa+daysb)<maxdays) {
                // if these two sums are less than the max days - we have a problem
                String[] params = new String[1];
                params[0] = GUtil.format(maxdays, 0);
                setGenException(params);
                // One exception per run is enough, so the remaining LAU rows are not checked.
                return;
            }
        }
    }

    /**
     * Only REIM rows are collected, except RMT, which counts whatever its column 13 holds.
     */
    private void processItem(GRow exp){
        String code = exp.getText(0);
        boolean rem = exp.getText(13).equals("REIM");
        if(code.equals("RMT") || (code.equals("RMR") && rem)){
            grRMT_.addRow(exp);
        }else if(code.equals("LAU")&& rem){
            grLAU_.addRow(exp);
        }
    }

    private int findDateIndex(double date){
        // search date in the GRow
        GRow gr=grRMT_;
        int count = gr.count();
        for(int i=0;i<count;i++){
            if(gr.getRow(i).getDate(2)==date)
                return i;
        }
        return -1;
    }
}
