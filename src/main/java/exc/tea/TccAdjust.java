/*
 * A dialog that divides the CLM row's total charges among the card rows of CRD, one amount per
 * card. The constructor takes the CLM row and a copy of CRD. onStart builds a card combo sorted by
 * FeProfile card index, an amount field and OK/Cancel buttons. onOpen computes the total and loads
 * the first card. Each card switch (message 100) validates and stores the amount typed for the
 * previous card, then shows the new card's amount and its allowed range. OK (800) stores the last
 * entry, writes the summed net amounts to CLM and puts the cards back in CRD, while Cancel closes
 * without writing.
 */
package exc.tea;

import exc.com.GRow;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GNumCalc;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;

public class TccAdjust extends GPanel {
    private GNumCalc fAmt = null; // payment amount

    private GRow     clm_ = null;
    private GRow     cards_ = null; // card info
    private double   dTotal_;       // total charges
    private double   dMaxLimit_;    // max limit
    private double   dLowLimit_ = 0; // minimum limit
    private GText    fNote_ = null; // label

    /**
     * When true the lowest allowed amount is zero; otherwise it is column 4 of the selected card.
     */
    private boolean lower_; // true = minimum limit is zero

    private GCombo   fCard = null; // Card
    private GRow   grCard_ = null; // currently selected card
    /**
     * Restored into the combo when the previous card fails validation, so the card being edited
     * stays shown.
     */
    private String lastCard_ = ""; // last entered card

    //--- Constructor -------------------
    public TccAdjust(){
        super(false);

        clm_= G.data.getRow("CLM");
        cards_ = (GRow)G.data.getRow("CRD").copy();
        // The panel is taller only when there is more than one card, because the combo is hidden
        // otherwise.
        setSize(300, (cards_.count() > 1 ? 120 : 80));
    }

    //---- onStart ---------------------
    public void onStart(){
        int xOffset = 90, yOffset=13;

        //------ Card
        fCard = new GCombo();
        fCard.setPopUp(false);
        fCard.setEntry(false);
        fCard.setMessage(100);  // changed
        fCard.setLabelc(G.gs("CRD"));

        GRow gr = cards_;
        int cnt = gr.count();
        int w = 0;

        // create temporary list sorted by card index
        GRow out = new GRow();
        for(int i=0; i < cnt; ++i){
            GRow gra = gr.getRow(i);
            // Cards FeProfile does not know get 99999, so the ascending sort puts them after every
            // indexed card.
            int index = FeProfile.cardIndexOf(gra.getText(0));
            if(index == -1)
                index = 99999;

            GRow grb = new GRow();
            grb.setNumber(0, index);
            grb.setObject(1, gra);

            out.addRow(grb);
            }
        out.sort(0, true);
        //---

        for(int i=0; i < cnt; ++i){
            GRow gra = (GRow)out.getRow(i).getObject(1);

            String cardDesc = FeProfile.getCardDesc(gra.getText(0), true);
            w = Math.max(w, stringWidth(fCard, cardDesc));
            fCard.add(cardDesc, gra);
            if(i == 0)
                fCard.setText(cardDesc);
            }

        add(xOffset, yOffset, w+32, 0, fCard);
        // With a single card the combo is hidden and the amount field moves up into its row.
        if(cnt > 1)
            yOffset += 23;
        else
            fCard.setVisible(false);

        // amount
        fAmt = new GNumCalc();
        fAmt.setLabelc(G.gs("NA1"));
        add(xOffset, yOffset, 120, 0, fAmt);
        yOffset += 18;

        // label
        fNote_ = new GText();
        fNote_.setForeground(new Color(130, 0, 0));
        add(xOffset, yOffset, fNote_);

        //----- Buttons
        xOffset = 80;
        yOffset = cy-25;

        GButtonGroup butGrp = new GButtonGroup();
        add(butGrp);

        GButton but = new GButton(OK);
        but.setMessage(800);
        add(xOffset+85, yOffset+2, 60, CYBUTTON, but);
        butGrp.add(but);
        butGrp.setDefault(but);

        but = new GButton(CANCEL);
        but.setMessage(900);
        add(xOffset+155, yOffset+2, 60, CYBUTTON, but);
        butGrp.add(but);
    }

    //---- onOpen ----------------------
    public boolean onOpen(){
        setTitle(G.gs("ACC"));

        int cnt = cards_.count();

        double[] adjust = new double[1];
        // Asks the enclosing panel, through message 1001, to write an adjustment into adjust[0];
        // it stays 0 if nothing sets it.
        getGPanel().onChange(1001, adjust, null, null);
        dTotal_ = G.round(clm_.getNumber(12) + adjust[0]);

        // grCard_ is still null here, so updateCardEntry skips validation and the first combo item
        // is loaded.
        onChange(100); // card changed to the first
        setCursor(fAmt);
        return true;
    }

    //----- updateCardEntry ------------------
    private boolean updateCardEntry(){
        // save card info as entered
        if(grCard_ != null){
            // The typed amount must lie in the current card's range; on failure an error is shown
            // and false keeps the caller on this card. Column 2 then becomes the amount minus
            // columns 4 and 5, so 50 with 10 and 5 gives 35.
            double d = fAmt.getNumber();

            if(d < dLowLimit_){
                error(fAmt, G.gss("NAC", G.format(dLowLimit_)));
                return false;
                }

            if(d > dMaxLimit_){
                error(fAmt, G.gss("NA2", G.format(dMaxLimit_)));
                return false;
                }
            // update the current card
            grCard_.setNumber(1, d);
            grCard_.setNumber(2, d - grCard_.getNumber(4) - grCard_.getNumber(5));
            }

        return true;
        }

    //----- calcTotal ------------------
    private double calcTotal(){
        // The unassigned remainder is dTotal_ minus column 1 of every card, rounded; a total of
        // 100 with cards at 30 and 50 gives 20.
        GRow gr = cards_;
        int cnt = gr.count();
        double d = 0;
        for(int i=0; i < cnt; ++i){
            GRow gra = gr.getRow(i);
            d += gra.getNumber(1);
            }
        return G.round(dTotal_ - d);
        }

    //----- onChange ---------------
    public boolean onChange(int msg, Object arg1, Object arg2, Object arg3){
        switch (msg){
            case 100: //card changed
                if(updateCardEntry() == false){
                    fCard.setText(lastCard_);
                    break;
                    }

                // The combo item's object is the card GRow attached in onStart.
                GRow gr = grCard_ = (GRow)fCard.getObject();
                lastCard_ = fCard.getText();

                //---- build max limit ----------
                double d = gr.getNumber(1);
                // The upper limit is this card's amount plus the unassigned remainder: with a
                // total of 100, this card at 50 and another at 30, it is 50 + 20 = 70.
                fAmt.setNumber(d);

                if(lower_)
                    dLowLimit_ = 0;
                else
                    dLowLimit_ = gr.getNumber(4);

                // get remaining amount after adjustment
                dMaxLimit_ = G.round(d + calcTotal());

                // valid range
                String[] limits = { G.format(dLowLimit_), G.format(dMaxLimit_)};
                fNote_.setText(G.gss("VR1", limits));
                break;

            case 800: // OK button
                // save card info as entered since user can switch cards
                if(updateCardEntry() == false)
                    break;

                // save final values to main amounts in CLM
                gr = cards_;
                // Sums column 2 (the net amounts) over all cards into CLM column 28.
                d = 0;
                for(int i = gr.count()-1; i >= 0; --i){
                    GRow gra = gr.getRow(i);
                    d += gra.getNumber(2);
                    }

                clm_.setNumber(28, d);

                // copy cards back to main GROW
                G.data.setRow("CRD", cards_);

                // Only OK stores cards_ back to CRD; Cancel leaves CRD as it was.
                close(OK);
                break;

            case 900: // Cancel
                close();
                break;
            }
        return true;
        }

    //------ setLower -----------
    protected void setLower(boolean b){ lower_ = b; }
    }
