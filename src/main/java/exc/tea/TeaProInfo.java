/*
 * Panel type with no members beyond GPanel.
 */
package exc.tea;

import exc.gx.GPanel;

public class TeaProInfo extends GPanel {
}
