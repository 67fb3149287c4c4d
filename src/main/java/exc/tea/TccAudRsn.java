/*
 * A dialog that collects a reason type and a comment for the AUD row in the list at index 52 of
 * the CLM row. onStart finds that row or appends a new one, then binds a searchable type combo to
 * its text column 8 and a text area to column 9. onOpen runs G.tag2text on the row. On OK,
 * onChange requires a type, runs G.text2tag with the same columns and stamps column 3 with today's
 * date. Both buttons send message 100 and close the dialog with their own text.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GTextArea;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

public class TccAudRsn extends GPanel{
    private static final int TYPE = 0;
    private static final int REASON = 1;
    private GCombo   fType   = null;
    private GTextArea fReason = null;

    private static final int yDelta = 19;

    private static final int cxButton = 60;
    private GRow   grBuf_ = null; // AUD entry in MIS
    private static final int TEXT = 8;
    private static final int TAG = 10;

    //------- Constructor ----
    public TccAudRsn(){
        setResize(6);
        setSize(450, 145);
        }

    //------ onStart ---------------------
    public void onStart(){
        // temp MIS to include AUD
        GRow mis = G.data.getRow("CLM").getRow(52);
        // A new AUD row starts with column 1 set to 1 and is appended to the list at once, so it
        // stays there even if the dialog is cancelled.
        grBuf_ = mis.findRow(0, "AUD");
        if(grBuf_ == null){
            grBuf_ = new GRow();
            grBuf_.setText(0, "AUD");
            grBuf_.setNumber(1, 1);
            mis.addRow(grBuf_);
            }

        setTitle(G.gs("AU1"));

        GRow resource = G.data.getRow("CLM");

        // title
        final Font font1_= G.getFont("Helvetica", Font.BOLD+Font.ITALIC, 15);

        GPicture fPic = new GPicture("sum2.gif");
        add(5, 5, fPic);

        int yy = 0;
        GText txtn = new GText(G.gs("IAR"));
        txtn.setFont(font1_);
        txtn.setForeground(Color.blue);
        add(40, 10, txtn);

        int xOffset = 70, yOffset = 50;
        // reason type
        fType = new GCombo(grBuf_.defineText(TEXT));
        fType.setLabelc(G.gs("RES"));
        fType.setSearch(true);
        fType.setEntry(false);

        // fill
        GRow gr = G.getList("AUD");
        // The choices are column 0 of each row in the AUD list.
        int count = gr.count();
        for(int i=0; i < count; ++i)
            fType.add(gr.getRow(i).getText(0));

        add(xOffset, yOffset, 350, 18, fType);
        fType.setProtectPanel(false);

        yOffset += 22;
        fReason = new GTextArea(grBuf_.defineText( TEXT+1 ), 1);
        //CMT:
        fReason.setLabelc(G.gs("CMT"));
        add(xOffset, yOffset, 350, 38, fReason);
        fReason.setProtectPanel(false);

        // create buttons
        GButtonGroup bg = new GButtonGroup();
        add(bg);

        GButton but = new GButton(OK);
        but.setMessage(100);
        // Each button carries itself as its object; onChange reads it back from a3 to tell OK from
        // Cancel.
        but.setObject(but);
        add(20, fReason.bottom()+8, cxButton, CYBUTTON, but);
        bg.add(but);
        bg.setDefault(but);

        GButton but1 = new GButton(CANCEL);
        but1.setMessage(100);
        but1.setObject(but1);
        add(but.right()+15, fReason.bottom()+8, cxButton, CYBUTTON, but1);
        bg.add(but1);
        }

    //------- onOpen -----------------
    public boolean onOpen(){
        // Runs before the cursor is placed and is paired with G.text2tag on OK, which uses the
        // same TAG and TEXT columns.
        G.tag2text("AUD", grBuf_, TAG, TEXT);
        setCursor(fType);
        return true;
        }

    //--- onChange ------------------
    public final boolean onChange(int msg, Object a1, Object a2, Object a3){
        if(msg == 100){
            // OK or Cancel
            String choice = ((GXItem)a3).getText();
            if(choice.equals(OK)){
                // A blank type keeps the dialog open with an error, and nothing is saved.
                if(fType.isBlank()){
                    error(fType, REQUIRED);
                    return true;
                    }
                G.text2tag("AUD", grBuf_, TAG, TEXT);
                grBuf_.setDate(3, G.today());
                }

            // Cancel closes with its own text, and this method leaves the row unchanged.
            close(choice);
            }
        return true;
        }

    //--- getMis --------------
    protected GRow getMis(){ return grBuf_; }
    }
