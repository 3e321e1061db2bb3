/*
 * Builds a frame with a named text field, a button and a label on the Swing event thread. GUIRobot
 * then clicks the field, types a key sequence and clicks the button, and the test checks the label
 * text that the button's listener wrote. The frame is disposed after the test.
 */
import static org.junit.Assert.assertEquals;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.evterel.test.GUIRobot;

import org.junit.After;
import org.junit.Test;

/**
 * Example: a GUI test that types a name into a small frame and clicks its button through GUIRobot.
 */
public class GreetingExample {
	private JFrame _frame;

	@Test
	public void greetsTheTypedName() throws Exception {
		// Made outside the event-thread lambda so that both the listener and the final assertion
		// can reach it.
		final JLabel greeting = new JLabel();
		SwingUtilities.invokeAndWait(() -> {
			JTextField name = new JTextField(10);
			name.setName("name");
			JButton greet = new JButton("Greet");
			greet.addActionListener(e -> greeting.setText("Hello, " + name.getText()));
			JPanel panel = new JPanel();
			panel.add(name);
			panel.add(greet);
			panel.add(greeting);
			_frame = new JFrame("Greeting");
			_frame.setName("greeting");
			_frame.add(panel);
			_frame.pack();
			_frame.setVisible(true);
		});
		GUIRobot robot = new GUIRobot();
		robot.getRobot().waitForIdle();
		robot.componentMouseClick("greeting", "name");
		// The assertion below expects this sequence to type Bob into the field.
		robot.sendKeySequence("SbSob");
		// The button has no name, so it is looked up by its text inside the frame found by name.
		robot.componentMouseClick(robot.findTextComponent(robot.findFrame("greeting"), "Greet"));
		assertEquals("Hello, Bob", greeting.getText());
	}

	@After
	public void dispose() throws Exception {
		SwingUtilities.invokeAndWait(() -> _frame.dispose());
	}
}
