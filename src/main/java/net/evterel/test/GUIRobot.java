/*
 * Drives a running Swing or AWT interface through a java.awt.Robot. It finds visible frames and
 * components by name or by the text they show, moves the pointer to a component's centre or to a
 * substring inside a text component, clicks, and types keys from a compact string code. The finder
 * methods return the Component that the move and click methods then target, and the
 * componentMouseClick overloads chain these steps from a frame name down to a click. Several input
 * methods end with waitForIdle so the event queue drains before the next step.
 */
package net.evterel.test;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.Date;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class GUIRobot {
	private Robot _robot;

	public GUIRobot() throws AWTException {
		_robot = new Robot();
		// A 10 ms pause after every generated event gives the toolkit time to handle each press
		// and move.
		_robot.setAutoDelay(10);
	}

	public void sleep(int i) {
		_robot.delay(i);
	}

	public Robot getRobot() {
		return _robot;
	}

	/**
	 * The component must be showing on screen for getLocationOnScreen to work. A 40x20 component
	 * at (100,200) puts the pointer at (120,210).
	 */
	public void mouseMoveToComponent(Component c) {
		Point targetPoint = c.getLocationOnScreen();
		_robot.mouseMove((int) targetPoint.getX() + c.getWidth() / 2,
				(int) targetPoint.getY() + c.getHeight() / 2);
		_robot.waitForIdle();
	}
	
	/**
	 * Targets the first occurrence of the text, using the character at its middle offset: "abcd"
	 * found at offset 10 uses offset 12. If the text is absent the pointer stays put, errors are
	 * only printed, and this method does not call waitForIdle.
	 */
	public void mouseMoveToText(JTextComponent c, String text) {
		try {
			Document doc = c.getDocument();
			String fullText = doc.getText(0, doc.getLength());
			int i = fullText.indexOf(text);
			if (i >= 0) {
				// The rectangle is relative to the component, so the component's on-screen origin
				// is added to it.
				Rectangle r = c.getUI().modelToView(c, i + text.length() / 2);
				Point targetPoint = c.getLocationOnScreen();
				_robot.mouseMove((int) (targetPoint.getX() + r.getX() + r.getWidth() / 2.0),
					(int) (targetPoint.getY() + r.getY() + r.getHeight() / 2.0));
			}
		}
		catch (Exception e) {e.printStackTrace();}
	}

	public void mouseClick() {
		_robot.mousePress(InputEvent.BUTTON1_MASK);
		_robot.mouseRelease(InputEvent.BUTTON1_MASK);
		_robot.waitForIdle();
	}

	public void componentMouseClick(Component c) {
		mouseMoveToComponent(c);
		mouseClick();
	}

	/**
	 * Does not wait for idle; sendKeySequence waits once at the end of the whole sequence.
	 */
	public void keyHit(int key) {
		_robot.keyPress(key);
		_robot.keyRelease(key);
	}
	
	/**
	 * A true state means the key is currently held. The negated state is returned so the caller
	 * can store it.
	 */
	private boolean toggleKey(boolean state, int key) {
		if (state) {
			_robot.keyRelease(key);
		} else {
			_robot.keyPress(key);
		}
		return !state;
	}
	
	/**
	 * Lower-case letters and digits map to key codes by offset, because VK_A to VK_Z and VK_0 to
	 * VK_9 are contiguous. For example, 'c' gives VK_A + 2, which is VK_C. 'S' and 'C' toggle
	 * Shift and Control, so "SabS" types a and b with Shift held. Characters not listed in the
	 * switch are ignored.
	 */
	public void sendKeySequence(String s) {
		boolean shift = false;
		boolean ctrl = false;
		char[] chars = s.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			if ((chars[i] <= 'z') && (chars[i] >= 'a')) {
				keyHit(KeyEvent.VK_A + (chars[i]-'a'));
			} else if ((chars[i] <= '9') && (chars[i] >= '0')) {
				keyHit(KeyEvent.VK_0 + (chars[i]-'0'));
			} else {
				// Upper-case letters and space are control codes for special keys
				switch (chars[i]) {
				case 'S' : shift = toggleKey(shift, KeyEvent.VK_SHIFT);
					break;
				case 'C' : ctrl = toggleKey(ctrl, KeyEvent.VK_CONTROL);
					break;
				case 'E' : keyHit(KeyEvent.VK_ENTER);
					break;
				case 'D' : keyHit(KeyEvent.VK_DELETE);
					break;
				case 'L' : keyHit(KeyEvent.VK_RIGHT);
					break;
				case 'J' : keyHit(KeyEvent.VK_DOWN);
					break;
				case 'H' : keyHit(KeyEvent.VK_LEFT);
					break;
				case 'K' : keyHit(KeyEvent.VK_UP);
					break;
				case 'T' : keyHit(KeyEvent.VK_TAB);
					break;
				case 'O' : keyHit(KeyEvent.VK_END);
					break;
				case 'Y' : keyHit(KeyEvent.VK_HOME);
					break;
				case 'I' : keyHit(KeyEvent.VK_INSERT);
					break;
				case ' ' : keyHit(KeyEvent.VK_SPACE);
					break;
				}
			}
		}
		// A modifier still held at the end is released so that it does not affect later input.
		if (shift) {
			toggleKey(shift, KeyEvent.VK_SHIFT);
		}
		if (ctrl) {
			toggleKey(ctrl, KeyEvent.VK_CONTROL);
		}
		_robot.waitForIdle();
	}

	/**
	 * Matches on Component.getName rather than the frame title, and returns the first visible
	 * match or null.
	 */
	public Container findFrame(String name) {
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].isVisible() && name.equals(frames[i].getName())) {
				return frames[i];
			}
		}
		return null;
	}
	public void printFramesInfo() {
		Frame[] frames = Frame.getFrames();
		System.out.println("<---- Frame listing start " + new Date());
		for (int i = 0; i < frames.length; i++) {
			System.out.println("- " + i + ":\t" + frames[i].isVisible() + "\t"
					+ frames[i].getName());
		}
		System.out.println(">---- Frame listing end");
	}

	/**
	 * Searches depth-first: each child is checked before its descendants, and an earlier sibling's
	 * subtree is searched before later siblings. Returns null when nothing matches.
	 */
	public Component findComponent(Container c, String name) {

		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (name.equals(children[i].getName())) {
				return children[i];
			} else if (children[i] instanceof Container) {
				Component c2 = findComponent((Container) children[i], name);
				if (c2 != null) {
					return c2;
				}
			}
		}
		return null;
	}

	/**
	 * Matches any component that has a public no-argument getText whose String result contains the
	 * text. Any reflection error, cast error or null result counts as no match. Uses the same
	 * depth-first order as findComponent.
	 */
	public Component findTextComponent(Container c, String text) {
		Component[] cmps = c.getComponents();
		for (int i = 0; i < cmps.length; i++) {
			Component cmp = cmps[i];
			Class cls = cmp.getClass();
			boolean found = false;
			try {
				Class[] params = new Class[0];
				Method met = cls.getMethod("getText", params);
				Object[] args = new Object[0];
				String result = ((String) met.invoke(cmp, args));
				found = (result.indexOf(text) >= 0);
			} catch (Exception e) {
				found = false;
			}
			if (found) {
				return cmp;
			} else if (cmp instanceof Container) {
				Component c2 = findTextComponent((Container) cmp, text);
				if (c2 != null) {
					return c2;
				}
			}
		}
		return null;
	}

	public Component findComponent(String frameName, String componentName) {
		Container fr = findFrame(frameName);
		if (fr != null) {
			return findComponent(fr, componentName);
		}
		return null;
	}

	/**
	 * Returns false when either the frame or the named component is not found.
	 */
	public boolean componentMouseClick(String frameName, String componentName) {
		Container fr = findFrame(frameName);
		if (fr != null) {
			return componentMouseClick(fr, componentName);
		}
		return false;
	}

	public boolean componentMouseClick(Container c, String componentName) {
		Component c2 = findComponent(c, componentName);
		if (c2 != null) {
			componentMouseClick(c2);
			return true;
		}
		return false;
	}
}
