/*
 * Builds the summary and detail rows of the expense totals panel from a totals array indexed by
 * fixed positions. When the profile deducts pay, the constructor reads an allowed deduction amount
 * into extra_. getSummary, shouldAdjust and onChange all use extra_ to label a balance, enable
 * adjustment, and report the amount to callers.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeList;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GPanel;

public class TeaSum extends TeaSumBase
{
    private double extra_ = 0;

    public TeaSum()
    {
        try
        {
            // The third '~'-separated token of BPDPAY is the deduction limit. A short or malformed
            // value, or a failing profile lookup, leaves extra_ at 0.
            String tok[] = GUtil.getTokens(G.vars.getText("BPDPAY"),'~');
            if (deductPay())
                extra_ = GUtil.str2num(tok[2]);
        } catch (Exception ex) { extra_ = 0; }
    }

    /**
     * These hooks are empty, so this class adds nothing while totals are accumulated.
     */
    protected void totalStart() { }
    protected void totalExp(GRow exp,GRow parent,double totals[]) { }
    protected void totalEnd(double totals[]) { }

    protected GRow getSummary(double totals[])
    {
        // Summary rows are shown even at zero. The flag is reset before returning so that
        // getDetail's rows hide zeros.
        showZeros(true);
        GRow out = new GRow();
        sendOut(out,G.gs("EA01"),totals[0],"Y","Y");
        sendOut(out,G.gs("EA02"),totals[1]);
        sendOut(out,G.gs("EA03"),totals[4]);
        String btxt = null;
        int bmsg = -1;
        // The EA04 row carries an adjust button with message 100 only when adjustment is both
        // possible and warranted.
        if (canAdjust() && shouldAdjust())
        {
            btxt = G.gs("ADJ");
            bmsg = 100;
        }
        sendOut(out,G.gs("EA04"),totals[9],null,null,btxt,bmsg);
        double d = totals[8];
        String s;
        // For a negative balance within the limit, the deduction label is used. With extra_ = 50,
        // a balance of -40 is labelled EA05, while -60 gets DEC. The amount is printed as an
        // absolute value either way.
        if (d >= 0)
            s = G.gss("DU2",G.vars.getText("SYS@EMP"));
        else if (deductPay() && Math.abs(d) <= extra_)
            s = G.gs("EA05");
        else
            s = G.gs("DEC");
        sendOut(out,s,Math.abs(totals[8]),"Y","Y");
        showZeros(false);
        return out;
    }

    protected GRow getDetail(double totals[],int index)
    {
        showZeros(false);
        GRow out = new GRow();
        if (index == 0)
        {
            sendOut(out,G.gs("EA06"),totals[17]);
            sendOut(out,G.gs("EA07"),totals[20]);
            sendOut(out,G.gs("EA08"),totals[11]);
            sendOut(out,G.gs("EA09"),totals[14]);
            if (TccBase.gotAdvMon)
            {
                // The ADV065 figure is slot 26 less slots 24 and 25. For example, 500 - 120 - 30
                // gives 350.
                sendOut(out,G.gs("ADV065"),totals[26]-totals[24]-totals[25]);
                sendOut(out,G.gs("ADV066"),totals[24]);
                sendOut(out,G.gs("ADV067"),totals[29]);
                sendOut(out,G.gs("ADV068"),totals[34]-totals[32]-totals[33]);
                sendOut(out,G.gs("ADV069"),totals[32]);
                sendOut(out,G.gs("ADV070"),totals[33]);
                sendOut(out,G.gs("ADV071"),totals[37]);
                sendOut(out,G.gs("ADV072"),totals[43]);
                sendOut(out,G.gs("ADV073"),totals[45]);
                sendOut(out,G.gs("ADV074"),totals[44]);
            }
        }
        else if (index == 1)
        {
            sendOut(out,G.gs("EA10"),totals[19]);
            sendOut(out,G.gs("EA11"),totals[22]);
            sendOut(out,G.gs("EA12"),totals[13]);
            sendOut(out,G.gs("EA13"),totals[16]);
            if (!TccBase.gotAdvMon)
                sendOut(out,G.gs("EA14"),totals[53]);
            sendOut(out,G.gs("EA15"),totals[3]);
            if (TccBase.gotAdvMon)
            {
                sendOut(out,G.gs("ADV066"),totals[24]);
                sendOut(out,"Total Card Advance Credits",totals[29]);
                sendOut(out,G.gs("ADV068"),totals[34]-totals[32]-totals[33]);
                sendOut(out,G.gs("ADV069"),totals[32]);
                sendOut(out,G.gs("ADV070"),totals[33]);
                sendOut(out,G.gs("ADV071"),totals[37]);
                sendOut(out,G.gs("ADV072"),totals[43]);
                sendOut(out,G.gs("ADV073"),totals[45]);
                sendOut(out,G.gs("ADV074"),totals[44]);
            }
        }
        else if (index == 3)
        {
            sendOut(out,G.gs("EA16"),totals[17]);
            // Credits and returns are negated so that the column reads as additions minus
            // subtractions.
            sendOut(out,G.gs("EA17"),-1*totals[19]);
            sendOut(out,G.gs("ADV065"),totals[26]);
            sendOut(out,G.gs("ADV066"),-1*totals[24]);
            sendOut(out,G.gs("EA18"),totals[20]);
            sendOut(out,G.gs("EA19"),-1*totals[22]);
            sendOut(out,G.gs("EA20"),totals[10]);
            GRow crd = G.data.getRow("CRD");
            int count = crd.count();
            // Per-card rows appear only with two or more cards. Card numbers under four characters
            // are skipped, and the others show their trailing FeList.getCardDigits() digits.
            if (count > 1)
            {
                for (int i = 0; i < count; ++i)
                {
                    GRow card = crd.getRow(i);
                    String cardNum = card.getText(0);
                    int len = cardNum.length();
                    if (len >= 4)
                        sendOut(out,G.gss("EA21",
                                cardNum.substring(len-FeList.getCardDigits())),
                                card.getNumber(1));
                }
            }
        }
        else if (index == 4)
        {
            sendOut(out,G.gs("EA22"),totals[11]);
            sendOut(out,G.gs("EA23"),-1*totals[13]);
            if (!TccBase.gotAdvMon)
                sendOut(out,G.gs("EA24"),-1*totals[53]);
            sendOut(out,G.gs("ADV069"),-1*totals[32]);
            sendOut(out,G.gs("ADV074"),-1*totals[44]);
            sendOut(out,G.gs("EA20"),-1*totals[10]);
        }
        // An index with no rows, including 2 or any value outside 0, 1, 3 and 4, gets a single
        // EA25 placeholder row.
        if (out.count() == 0)
        {
            GRow gr = new GRow();
            gr.setText(0,G.gs("EA25"));
            out.addRow(gr);
        }
        return out;
    }

    protected String getMessage(double totals[])
    {
        String s = "";
        // The configured message is shown only when slot 19 is positive.
        if (totals[19] > 0)
            s = G.vars.getText("D:SUMMSG");
        return s;
    }

    protected boolean deductPay()
    {
        // Pay deduction is on when field 14 of profile part 1 equals GPanel.YES.
        return FeProfile.getPart(G.data.getRow("PROFILE"),1).getText(14).equals(GPanel.YES);
    }

    protected boolean shouldAdjust()
    {
        boolean rc = super.shouldAdjust();
        // Adjustment is also warranted whenever pay deduction is on with a positive limit.
        rc |= (deductPay() && extra_ > 0);
        return rc;
    }

    public boolean onChange(int msg,Object o1,Object o2,Object o3)
    {
        switch (msg)
        {
            // Message 1001 expects o1 to be a double array and writes extra_ into its first
            // element. The message is still passed to the superclass afterwards.
            case 1001:
                {
                    double da[] = (double[])o1;
                    da[0] = extra_;
                }
                break;
        }
        return super.onChange(msg,o1,o2,o3);
    }
}
