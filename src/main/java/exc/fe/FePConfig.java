package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GList;
import exc.gx.GPanel;

    /**
     * Profile configuration panel; the handlers and the list loading have no behaviour yet.
     */
    public class FePConfig extends GPanel {

        /**
         * reference to underlying datahost object.
         */

        private GHost host = G.getHost();

        /*
         * row's used by the two listboxes
         */
        private static GRow grProfs_ = null;

        /*
         * list boxes
         */

        private GList lst1 = null, lst2 = null;

        private GButton fDone = null, fCancel = null;

        /**
         * Each pair maps a location type code to its display label.
         */
        String types_[][] = {{"CMP", "Company"}, {"ORG", "Business Unit"}, {
            "CTY", "Country"}, {"PAY", "Accounting Center"}};

        /*
         * this array holds the location ids displayed in the list box
         * directly.  they will be in company/oun-type/oun-id.
         */

        String values_[][] = {{"CMP", "CMP", "001", "Sample Company (CMP)"},
                              {"CMP", "ORG", "001", "Business Unit 1 (001)"},
                              {"CMP", "ORG", "002", "Business Unit 2 (002)"},
                              {"CMP", "CTY", "001", "United States (001)"},
                              {"CMP", "PAY", "001",
                 "Accounting Center (001) USA-Dollars"},
                              {"CMP", "CRF", "001", "Conflict Resolution (001)"}};

        GRow profs_ = null, uProf_ = null;

        /**
         * Nothing in the shown code reads or sets this flag.
         */
        boolean blockset_ = false;

        private String cmpid_;

        /**
         * constructor
         */

        public FePConfig() {
            super(false);
            // Fixed panel size; nothing is placed on it in onStart.
            setSize(634, 320);
        }

        public void onStart() {
        }

        /**
         * message handler
         */

        public boolean onOpen() {
            // Always reports success, so opening never fails.
            return true;
        }

        /**
         * message handler
         */

        public boolean onChange(int msg, Object data1, Object data2,
                                                    Object data3) {
            // Every message is accepted and ignored.
            return true;
        }

        /**
         * index in the value array of the current selection; currently
         * always -1.
         */

        private int findCurrectSelectionIndex() {
            // Callers must treat -1 as no selection, because no index into values_ is ever
            // returned.
            return -1;
        }

        /**
         * load second listbox.
         */

        private void loadList2() {}

    }
