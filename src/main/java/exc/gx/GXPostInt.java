package exc.gx;

/**
* general callback infrastructure
*/
public interface GXPostInt
{
    /**
     * Called once the delay ends.
     */
    public void post();
}

// end of file
