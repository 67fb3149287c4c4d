/*
 * Declares two methods, one protecting fields and one setting buttons.
 */
package exc.tea;

public interface TccAdvInt {
    abstract void protectFields(boolean bProtect);
    abstract boolean setButtons(boolean flip);
    }
