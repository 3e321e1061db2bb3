/*
 * Before each test, builds one frame with a named field, button and text area, then waits for the
 * event queue to go idle. The tests check GUIRobot's lookups, clicks, typing and click-at-text
 * against these real components. After each test, every frame, whether shown or not, is disposed
 * on the event thread.
 */
package net.evterel.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives a real Swing frame through GUIRobot; needs an X display (xvfb-run) and fails without
 * one.
 */
public class GUIRobotTest {
	private static final String FRAME = "robotTestFrame";

	private GUIRobot _robot;
	private JFrame _frame;
	private JTextField _field;
	private JButton _button;
	private JTextArea _area;
	/**
	 * The button listener increments this on the event thread and the test thread reads it, so it
	 * is volatile.
	 */
	private volatile int _pressed = 0;

	@Before
	public void showFrame() throws Exception {
		_robot = new GUIRobot();
		SwingUtilities.invokeAndWait(() -> {
			_field = new JTextField(12);
			_field.setName("field");
			_button = new JButton("Press me");
			_button.setName("button");
			_button.addActionListener(e -> _pressed++);
			_area = new JTextArea("alpha beta gamma");
			JPanel panel = new JPanel();
			panel.add(_field);
			panel.add(_button);
			panel.add(_area);
			_frame = new JFrame("GUIRobot test");
			_frame.setName(FRAME);
			_frame.add(panel);
			// Left at the origin: under Xvfb with no window manager, a location set before showing
			// can differ from where the window really is, and clicks miss.
			_frame.pack();
			_frame.setVisible(true);
		});
		// Waits until the frame is shown and its events are handled, so the first lookup or click
		// finds it.
		_robot.getRobot().waitForIdle();
	}

	@After
	public void disposeFrames() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Disposes all frames, including the never-shown one made in the lookup test.
			for (Frame f : Frame.getFrames()) {
				f.dispose();
			}
		});
	}

	@Test
	public void findsVisibleFramesAndComponentsByNameOrText() {
		assertSame(_frame, _robot.findFrame(FRAME));
		assertNull(_robot.findFrame("noSuchFrame"));
		JFrame hidden = new JFrame();
		hidden.setName("hiddenFrame");
		// A frame that was never made visible is not returned, even though its name matches.
		assertNull(_robot.findFrame("hiddenFrame"));
		assertSame(_field, _robot.findComponent(FRAME, "field"));
		// Found by a fragment of its text rather than by its name.
		assertSame(_button, _robot.findTextComponent(_frame, "ess m"));
	}

	@Test
	public void clicksAComponentByName() {
		assertTrue(_robot.componentMouseClick(FRAME, "button"));
		assertEquals(1, _pressed);
		assertFalse(_robot.componentMouseClick(FRAME, "noSuchComponent"));
	}

	@Test
	public void typesShiftedLettersDigitsAndSpace() {
		_robot.componentMouseClick(FRAME, "field");
		_robot.sendKeySequence("Sab S12");
		assertEquals("AB 12", _field.getText());
	}

	@Test
	public void clickAtTextPutsTheCaretInTheWord() {
		_robot.mouseMoveToText(_area, "gamma");
		_robot.mouseClick();
		int start = _area.getText().indexOf("gamma");
		int caret = _area.getCaretPosition();
		// In "alpha beta gamma" the word starts at index 11, so the caret must land at 12 through
		// 15, strictly inside the word.
		assertTrue("caret at " + caret, caret > start && caret < start + "gamma".length());
	}
}
