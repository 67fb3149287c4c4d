package exc.fe;

import exc.gx.G;
import exc.gx.GPanel;

import java.awt.Frame;

	/**
	 * Minimal 1x1 panel that gives access to its enclosing frame.
	 */
	public class FeMini extends GPanel {

		/**
		 * The 1x1 size keeps the panel practically invisible; it serves only as a handle to its
		 * frame.
		 */
		public FeMini() {
			setSize(1, 1);
		}

		public Frame getFrame() {
			return G.getFrame(getPanel());
		}
	}
