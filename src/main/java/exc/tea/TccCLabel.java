/*
 * Holds a numeric id and a label string; setText stores a new String built from its argument.
 */
package exc.tea;

public class TccCLabel {
    protected double dTotal = 0;
    protected double id_ = 0.0;
    String label_ = null;

    public TccCLabel(double id, String label,
            String data1, String data2) {
        id_ = id;
        label_ = label;
        }

    public void setText(String s){
        label_ = new String(s);
        }

    public String getText(){
        return label_;
        }
    }
