/*
 * Lays out the panel's canvas children against the size of the parent frame. startit installs the
 * panel as its own layout manager, records the main panel's size and adds that panel's canvas. On
 * its first run layoutContainer replaces the recorded size with the frame's start size. After that
 * it asks each GXPanelCanvas child to lay itself out only when the frame size differs from the
 * last size that was cached.
 */
package exc.gx;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Panel;

class GXSPan extends Panel implements LayoutManager {
	/**
	 * Size used for the main panel, set by startit and overwritten with the frame's start size on
	 * the first layout.
	 */
	int cxAppMain_ = 0, cyAppMain_ = 0;
	boolean fInit_ = false;
	/**
	 * Frame size from the last successful layout; while null, the next layoutContainer always lays
	 * out.
	 */
	private Dimension lastScrSize_ = null;

	public void addLayoutComponent(String name, Component comp) {}

	public void removeLayoutComponent(Component comp) {}

	public Dimension minimumLayoutSize(Container target) {
		return new Dimension(0, 0);
	}

	public Dimension preferredLayoutSize(Container target) {
		return new Dimension(0, 0);
	}

	public void layoutContainer(Container target) {
		// The parent must be a GXFrame, or the cast throws ClassCastException.
		GXFrame gx = (GXFrame) getParent();
		Dimension scrSize = gx.getSize();

		boolean fMenuBar = gx.getMenuBar() != null;
		// The height grows by 19 when the frame has a menu bar.
		if (fMenuBar)
			scrSize.height += 19;
		if (!fInit_) {
			Dimension startSize = gx.getStartSize();
			cxAppMain_ = startSize.width;
			cyAppMain_ = startSize.height;
			fInit_ = true;
		}
		boolean sts = false;
		// An unchanged size returns early with no work.
		if (lastScrSize_ == null || !lastScrSize_.equals(scrSize)) {
			Component components [] = target.getComponents();
			for (int i = 0; i < components.length; i++) {
				Component comp = components[i];
				GXPanelCanvas g = (comp instanceof GXPanelCanvas) ? (GXPanelCanvas) comp : null;
				if (g != null)
					sts = g.layoutPanel(scrSize.width, scrSize.height, cxAppMain_, cyAppMain_);
			}
		}
		else
			return;
		// sts holds only the last canvas's result; when it is false the size is not cached, so the
		// next call lays out again.
		if (sts)
			lastScrSize_ = scrSize;
	}

	public void update(Graphics g) {
		paint(g);
		g.dispose();
	}

	public void startit(GPanel AppMain) {
		setLayout(this);
		cxAppMain_ = AppMain.cx;
		cyAppMain_ = AppMain.cy;
		AppMain.setBounds(0, 0, AppMain.cx, AppMain.cy);
		GXPanelCanvas gxPanel = AppMain.getPanel();
		add(gxPanel);
	}
}
