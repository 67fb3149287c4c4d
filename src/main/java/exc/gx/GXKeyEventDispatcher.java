package exc.gx;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

public class GXKeyEventDispatcher implements KeyEventDispatcher
{
    // for text pane
    private static boolean hasKeyboardFocusManager_ = false;

    /**
     * Static, so the newest constructed dispatcher's owner gets every key event.
     */
    private static GXTextComponent Owner = null;


    public  GXKeyEventDispatcher(GXTextComponent owner)
    {
        Owner = owner;
        addKeyboard();
    }
    protected void addKeyboard()
    {
        if (!hasKeyboardFocusManager_)
        {
            // Registers at most once per process until reset; later instances only change Owner.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
        }
        hasKeyboardFocusManager_ = true;
    }

    // route the event to the main handler
    public boolean dispatchKeyEvent(KeyEvent ke)
    {
        if (Owner == null)
            return false;
        Owner.dispatchKeyEvent(ke);
        // True stops the focus manager from delivering the event any further.
        return true; // we handle everything
    }

    // whether the dispatcher has been registered with the keyboard focus manager
    public static boolean hasKeyboardFocusManager() { return hasKeyboardFocusManager_; } 
    
    /**
     * Clears the flag and owner but leaves the registered dispatcher in place; a later
     * construction registers a second one.
     */
    public static void reset()
    {
        hasKeyboardFocusManager_ = false;
        Owner = null;
    }
}
