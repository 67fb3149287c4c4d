/*
 * Wraps one radio button with a value string for its choice. The constructor decides the
 * component: the ButtonGroup constructor builds a Swing JRadioButton, and the CheckboxGroup one
 * builds an AWT Checkbox. Most methods pick their cast from isSun_, which both constructors set
 * from G.isOS(3). Callers must therefore use the Swing constructor when G.isOS(3) holds and the
 * AWT one otherwise.
 */
package exc.gx;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class GRadio {
	protected String value_;
	
	private boolean isSun_;
	
	private java.awt.Component checkbox_;

	//------------------------------------------------------
	// コンストラクタ
	//------------------------------------------------------
	public GRadio(String ope, String value, javax.swing.ButtonGroup abg) {
		isSun_ = G.isOS(3);
		checkbox_ = null;
		value_ = null;
		checkbox_ = new javax.swing.JRadioButton();
		checkbox_.setFont(G.DEFAULT_FONT);
		checkbox_.setBackground(G.COLOR_PANEL_BACKGROUND);
		((javax.swing.JRadioButton)checkbox_).setLabel(ope);
		// Joining the group makes selection exclusive among its buttons.
		abg.add(((javax.swing.JRadioButton)checkbox_));
		value_ = value;
	}
	//------------------------------------------------------
	// コンストラクタ
	//------------------------------------------------------
	public GRadio(String ope, String value, java.awt.CheckboxGroup abg) {
		isSun_ = G.isOS(3);
		checkbox_ = null;
		value_ = null;
		// An AWT Checkbox given a group draws as a radio button and starts unselected.
		checkbox_ = new java.awt.Checkbox(ope, false, abg);
		value_ = value;
	}
	public void requestFocus() {
		if (isSun_)
			((javax.swing.JRadioButton) checkbox_).requestFocus();
		else
			((java.awt.Checkbox) checkbox_).requestFocus();
	}
	/**
	 * Component already declares setBackground, so no cast is needed for either kind.
	 */
	public void setBackground(Color c){
		checkbox_.setBackground(c);
	}
	public void setVisible(boolean value) {
		if (isSun_)
			((javax.swing.JRadioButton) checkbox_).setVisible(value);
		else
			((java.awt.Checkbox) checkbox_).setVisible(value);
	}
	public void setEnabled(boolean value) {
		if (isSun_)
			((javax.swing.JRadioButton) checkbox_).setEnabled(value);
		else
			((java.awt.Checkbox) checkbox_).setEnabled(value);
	}
	public Component getRadio() {
		return checkbox_;
	}
	public final boolean isFocusTraversable() {
		
		return G.isJava2Ex();
	}

	/**
	 * The first argument is subtracted from x and the second from y. From (50,80), moveby(10,20)
	 * moves to (40,60).
	 */
	public final void moveby(int y, int h) {
		setLocation(this.getLocation().x	- y, this.getLocation().y - h);
	}
	public java.awt.Point getLocation() {
		if (isSun_)
			return ((javax.swing.JRadioButton) checkbox_).getLocation();
		else
			return ((java.awt.Checkbox) checkbox_).getLocation();
	}
	public void setLocation(int x, int y) {
		if (isSun_)
			((javax.swing.JRadioButton) checkbox_).setLocation(x, y);
		else
			((java.awt.Checkbox) checkbox_).setLocation(x, y);
	}
	/**
	 * Selecting one button in a group deselects the others, in both Swing and AWT.
	 */
	public void setState(boolean flag) {
		if (isSun_)
			((javax.swing.JRadioButton) checkbox_).setSelected(flag);
		else
			((java.awt.Checkbox) checkbox_).setState(flag);
	}
	public boolean hasFocus(){
		if (isSun_)
			return ((javax.swing.JRadioButton) checkbox_).hasFocus();
		else
			return ((java.awt.Checkbox) checkbox_).hasFocus();
	}
}
