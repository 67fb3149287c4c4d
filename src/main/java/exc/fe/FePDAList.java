/*
 * Shows PDA expense rows in a dialog. setRows splits the incoming rows into data and bypassed sets
 * by name prefix, onStart lays out the lists, and onOpen fills them and computes the running
 * total. The type code given to setRows drives all three steps, so it must be set before onStart
 * builds the layout and before onOpen reads the stored rows. Type 'A' gets a single tall list with
 * no bypass list. Source rows keep their values in fixed numbered fields; onOpen copies these into
 * four-field display rows, which formatLine turns into list text.
 */
package exc.fe;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;
import java.awt.Font;

/**
 * Expense PDA List
 *
 */
public class FePDAList extends GPanel
{
    /**
     * Mode code: 'R' means read from file and 'I' means imported from file. 'A' lays out no bypass
     * list. Any other value shows the "available" title like 'A' but still gets the bypass list.
     */
    private char    type_ = ' ';
    private GRow    drData_ = null;
    private GRow    drByp_  = null;
    private String  file_ = null;
    private GList   lst1=null, lst2=null;
    /**
     * Static, so the height that onStart assigns is shared by every instance.
     */
    private static  int PAN_X = 500, PAN_Y=400;
    private GText   tP_=null;
    private int     dech_=0;
    private int []  FLDS_=null;
    /**
     * Field indexes of the display rows built in onOpen, in the same order as the four columns of
     * the first list.
     */
    private static  int FLD_DATE=0, FLD_EXP=1, FLD_AMT=2, FLD_DESC=3;
    private GText   title_=null;
    private int     lstH_=0;

    public void onStart()
    {
        // With this height each list is 267/2-40 = 93 pixels tall, or 267-55 = 212 pixels for the
        // single list of type 'A'.
        PAN_Y = 267;

        setSize(PAN_X, PAN_Y);

        Font      fNT = G.FONT_BOLD;
        int       x=5, y=30;

        //
        // Title
        //
        title_ = new GText("Import from PDA");
        title_.setForeground(G.COLOR_INST);
        title_.setFont(fNT);
        add(5, 8, title_ );

        //
        // List 1
        //
        x = 5;
        y = 30;
        lst1 = new GList();
        lst1.setType(1);
        lst1.setResize(65);
        lst1.setSort(true);
        lst1.setBorder(G.isUI(G.UI_CLASSIC) ? Color.black : G.COLOR_ENTRY_BORDER);
        lstH_ = PAN_Y/2-40;
        add(x, y, PAN_X-8, type_ == 'A' ? PAN_Y-55 : lstH_, lst1);

        lst1.addColumn(50, "Date");
        lst1.addColumn(175, "Expense");
        lst1.addColumn(75, "Amount", 3);
        lst1.addColumn(175, "Description");

        //
        // List 2
        //
        GText  s;
        if (type_!='A')
        {
            s =  new GText("Bypassed Records");
            s.setForeground(G.COLOR_INST);
            s.setFont(G.FONT_BOLD );

            add(x, lst1.bottom()+5, s );
            // Leaves room below the first list for the label placed at bottom+5.
            y = lst1.bottom()+26;
            lst2 = new GList();
            lst2.setType(1);
            lst2.setResize(65);
            lst2.setSort(false);
            lst2.setBorder(G.isUI(G.UI_CLASSIC) ?  Color.black : G.COLOR_ENTRY_BORDER);
            add(x, y, PAN_X-8, lstH_, lst2);

            // Read-mode bypass rows carry only a reason, shown in one wide column; formatLine2
            // matches this with a one-element array.
            if (type_=='R')
                lst2.addColumn(475, "Reason", 2, Color.red);
            else
            {
                lst2.addColumn( 50, "Date");
                lst2.addColumn(175, "Expense");
                lst2.addColumn( 75, "Amount", 3);
                lst2.addColumn(175, "Reason");
            }
        }

        //
        // Ok Button
        //
        GButton fOk = new GButton(GUtil.OK);
        add(lst1.right()-80, PAN_Y-18, 80, GPanel.CYBUTTON, fOk);
        // Message 100 reaches onChange, which closes the panel.
        fOk.setMessage(100);

        //
        // Total
        //
        tP_ =  new GText("Total: 1000.00");
        // The placeholder text is replaced with the computed total in onOpen.
        add(PAN_X-100, 8, tP_ );
        tP_.setFont(fNT);

        // Set decimal
        dech_ = G.exr.dec();
        // FLDS_ maps a clicked column index to a display-row field for sortList; here the mapping
        // is the identity, 0 to 0 through 3 to 3.
        FLDS_ = new int[4];
        FLDS_[0] = FLD_DATE;
        FLDS_[1] = FLD_EXP;
        FLDS_[2] = FLD_AMT;
        FLDS_[3] = FLD_DESC;
    }

    public boolean onOpen()
    {
        if (type_=='R')
            title_.setText("Expenses successfully read from file ("+file_+")");
        else
        if (type_=='I')
            title_.setText("Expenses successfully imported from file ("+file_+")");
        else
            title_.setText("Available PDA expenses");

        // Process all expenses
        lst1.removeAll();
        // Requires setRows to have run first, since drData_ is null until then.
        int   i, count=drData_.count();
        double  t=0;

        for (i=0; i<count; ++i)
        {
            GRow    dr   = drData_.getRow(i);
            GRow    drTr = new GRow();
            String  s;

            // Source field 2 holds the date, field 1 the expense and field 4 the amount; the
            // amount is stored as text formatted to dech_ decimals.
            drTr.setDate(FLD_DATE, dr.getDate(2));
            drTr.setText(FLD_EXP, dr.getText(1));
            drTr.setText(FLD_AMT, GUtil.format(dr.getNumber(4), dech_));

            // The description falls back from field 65 to field 22 to field 30, taking the first
            // non-empty one.
            s  = dr.getText(65);
            if (s.equals("")) s = dr.getText(22);
            if (s.equals("")) s = dr.getText(30);
            drTr.setText(FLD_DESC, s);
            lst1.add(formatLine(drTr), drTr);
            // Rounds after each addition to dech_ decimals; for example, with two decimals, 12.50
            // then 7.25 gives 19.75.
            t = GUtil.round(t + dr.getNumber(4), dech_);
        }

        // With no rows, a placeholder line with only the expense column set is shown; its date and
        // amount fields are absent, so formatLine leaves them blank.
        if (count==0)
        {
            GRow  dr = new GRow();
            String   m;

            if (type_=='R')
                m = "read";
            else
            if (type_=='I')
                m = "imported";
            else
                m = "available";
            dr.setText(FLD_EXP, "No PDA expense records "+m);
            lst1.add(formatLine(dr), dr);
            // In read mode a second line suggests checking the selected PDA application.
            if (type_=='R')
            {
                GRow   ds=new GRow();
                ds.setText(FLD_EXP, "Verify the selected PDA Application");
                lst1.add(formatLine(ds), ds);
            }
        }
        tP_.setText("Total: " + GUtil.format(t, dech_));

        //
        // Fill in list with bypass rows
        //
        if (type_!='A')
        {
            // Depends on lst2 having been created by onStart, which happens only when the type was
            // not 'A' at layout time.
            for (i = 0; i < drByp_.count(); i++)
            {
                GRow dr = drByp_.getRow(i);
                lst2.add(formatLine2(dr), dr);
            }
        }

        return true;
    }

    public boolean onChange(int msg, Object d1, Object d2, Object d3)
    {
        boolean   fRet = true;
        int       rc=0;

        switch (msg)
        {
        case 100: // Ok
            close();
            break;

        default:
            // Any other message goes to the base panel.
            fRet = super.onChange(msg, d1, d2, d3);
            break;
        }
        return (fRet);
    }

    public boolean sortList(GVector v, int nCol, boolean fAsc)
    {
        // Sorts the list's row vector on the field that FLDS_ maps the clicked column to.
        GUtil.sortList(v, fAsc, FLDS_[nCol]);
        return true;
    }

    private String[] formatLine(GRow dr)
    {
        String []  s = new String[4];
        int        i=0;

        // Date and amount are left blank when their field is absent, as in the placeholder rows
        // from onOpen; otherwise the amount is reformatted with dech_ decimals.
        s[i++] = dr.field(FLD_DATE) == null ? "" : WCDate.getMDY(dr.getDate(FLD_DATE));
        s[i++] = dr.getText(FLD_EXP);
        if (dr.field(FLD_AMT) == null) s[i++] = "";
        else
        {
            double  d=dr.getNumber(FLD_AMT);
            s[i++] = GUtil.format(d, dech_);
        }
        s[i++] = dr.getText(FLD_DESC);
        return(s);
    }

    // Bypassed rows
    private String[] formatLine2(GRow dr)
    {
        int    i=0;
        String   s[];

        // In read mode only the reason in field 19 is shown. Otherwise date, expense, amount and
        // reason come from source fields 2, 1, 4 and 19, matching the four columns of lst2.
        if (type_=='R')
        {
            s = new String[1];
            s[i++] = dr.getText(19);
        }
        else
        {
            s = new String[4];
            s[i++] = WCDate.getMDY(dr.getDate(2));
            s[i++] = dr.getText(1);
            double  d=dr.getNumber(4);
            s[i++] = GUtil.format(d, dech_);
            s[i++] = dr.getText(19);
        }
        return(s);
    }

    /**
     * Replaces both row sets on each call.
     */
    public void setRows(char type, GRow cd, String file)
    {
        type_ = type;
        file_ = file;
        drData_ = new GRow();
        drByp_  = new GRow();

        for (int i=0; i<cd.count(); ++i)
        {
            GRow  dr = cd.getRow(i);
            // Read-bypass rows are always set aside. Import-bypass rows are set aside only in
            // import mode 'I'; in any other mode they stay with the data rows.
            if (dr.getName().startsWith(FePDA.BYPASS_READ))
                drByp_.addRow(dr);
            else
            if (dr.getName().startsWith(FePDA.BYPASS_IMPORT) && type_=='I')
                drByp_.addRow(dr);
            else
                drData_.addRow(dr);
        }
    }
}
