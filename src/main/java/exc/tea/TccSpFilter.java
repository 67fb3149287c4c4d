/*
 * Declares one callback that loads a filter row and returns a boolean.
 */
package exc.tea;

import exc.com.GRow;

public interface TccSpFilter {
       public boolean loadFilter(GRow filter);
}
