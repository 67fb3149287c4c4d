/*
 * Holds one spreadsheet cell as a row plus a column index, keeping that row in step with a parent
 * row list.
 */
package exc.tea;

import exc.com.GField;
import exc.com.GRow;

class TccSpreadCell {
    // defines a column and cell of a spreadsheet
    //
    protected GRow data_ = null;
    protected int index_ = -1;

    public TccSpreadCell(int index) {
       index_ = index;
    }

    /**
     * Swaps the old row inside parent for the new one, or deletes it when the new row is null,
     * then stores the new row; getText later formats column index_ of it.
     */
    public void setData(GRow parent,GRow row) {
       if (parent != null) {
           int i = -1;
           if (data_ != null) {
                    i = parent.find(data_);
           }
           if (row != null) {
                    parent.setRow(i,row);
           } else if (i != -1) {
                    parent.delete(i);
           }
       }
       data_ = row;
    }
    
    public double getNumber(int index) {
       return data_.getNumber(index);
    }

    public String getText() {
        GField df = data_.defineNumber(index_);
        return df.getText();                     
    }
}
