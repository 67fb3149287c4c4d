package exc.fe;

import exc.com.GRow;

/**
 * Interface for the smartlist editor forms
 */
public interface FeSLInt
{
    /**
     * Implemented by the form classes that FeSLEdit loads by name for each list.
     */
    public abstract String getPicture();

    //Returns an array of column names and their width
    public abstract String[][] getLabels();

    /**
     * The key flag says whether key fields are also cleared.
     */
    public abstract void clearRecord(boolean key);

    /**
     * Turns a data row into the text shown in each column.
     */
    public abstract String[] formatLine(GRow dr);

    //Initialize controls
    public abstract void loadFields();

    //Checks basic fields on screen
    public abstract boolean checkFields();

}; //END INTERFACE: FeSLInt
