/*
 * Writes JUnit results as indented XML through a SAX TransformerHandler that streams to the given
 * OutputStream. testRunStarted opens the document and a testsuite element, each finished or
 * ignored test adds a testcase element, and testRunFinished appends a result element and closes
 * the document. The output is well-formed only when JUnit calls these methods in that order. A
 * single AttributesImpl is reused and cleared before each element, and testStarted resets the
 * per-test failure and start time.
 */
package net.evterel.test;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.AttributesImpl;

public class XmlTestListener extends RunListener {
	private long _startTime = 0;
	private Failure _failure;
	private String _name;
	private ContentHandler _handler;

	private AttributesImpl _attrs;

	/**
	 * A configuration error is printed rather than thrown, which leaves _handler null.
	 */
	public XmlTestListener(OutputStream out, String name) {
		_name = name;
		TransformerHandler handler = null;
		_attrs = new AttributesImpl();
		StreamResult streamResult = new StreamResult(out);
		SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory
				.newInstance();

		try {
			// SAX2.0 ContentHandler.
			handler = tf.newTransformerHandler();
			handler.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
			handler.setResult(streamResult);
		} catch (TransformerConfigurationException e) {
			System.err.println("Can't create XML Writer " + e);
			e.printStackTrace();
		}
		_handler = handler;
	}

	public void testAssumptionFailure(Failure f) {
		_failure = f;
	}

	public void testFailure(Failure f) {
		_failure = f;
	}

	/**
	 * The time attribute is in seconds since testStarted. A failure child carries the message with
	 * exception="false", or, when the message is null, the stack trace text with exception="true".
	 */
	public void testFinished(Description d) {
		try {
			_attrs.clear();
			_attrs.addAttribute("", "", "time", "CDATA", ""
					+ (System.currentTimeMillis() - _startTime) / 1000.0f);
			_attrs.addAttribute("", "", "name", "CDATA", "" + d.getMethodName());
			_attrs.addAttribute("", "", "classname", "CDATA", ""
					+ d.getClassName());
			_handler.startElement("", "", "testcase", _attrs);
			if (_failure != null) {
				// Cleared because the testcase attributes must not carry over onto the failure
				// element.
				_attrs.clear();
				String msg = _failure.getMessage();
				String content = "";
				if (msg != null) {
					_attrs.addAttribute("", "", "exception", "CDATA", "false");
					content = msg;
				} else {
					_attrs.addAttribute("", "", "exception", "CDATA", "true");
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					_failure.getException().printStackTrace(pw);
					content = sw.toString();
				}
				_handler.startElement("", "", "failure", _attrs);
				_handler.characters(content.toCharArray(), 0, content.length());
				_handler.endElement("", "", "failure");
			}
			_handler.endElement("", "", "testcase");
		} catch (Exception e) {
			handleException(e);
		}
	}

	/**
	 * No testStarted call comes before an ignored test, so the testcase element is marked skipped
	 * and has no time attribute.
	 */
	public void testIgnored(Description d) {
		try {
			_attrs.clear();
			_attrs.addAttribute("", "", "skipped", "CDATA", "true");
			_attrs.addAttribute("", "", "name", "CDATA", d.getMethodName());
			_attrs.addAttribute("", "", "classname", "CDATA", d.getClassName());
			_handler.startElement("", "", "testcase", _attrs);
			_handler.endElement("", "", "testcase");
		} catch (Exception e) {
			handleException(e);
		}
	}

	/**
	 * The errors attribute holds JUnit's failure count. The testsuite element opened in
	 * testRunStarted is closed here, and the OutputStream itself is not closed.
	 */
	public void testRunFinished(Result result) {
		try {
			_attrs.clear();
			_attrs.addAttribute("", "", "time", "CDATA", ""
					+ (result.getRunTime() / 1000.0f));
			_attrs.addAttribute("", "", "tests", "CDATA", ""
					+ result.getRunCount());
			_attrs.addAttribute("", "", "errors", "CDATA", ""
					+ result.getFailureCount());
			_attrs.addAttribute("", "", "skipped", "CDATA", ""
					+ result.getIgnoreCount());
			_handler.startElement("", "", "result", _attrs);
			_handler.endElement("", "", "result");
			_handler.endElement("", "", "testsuite");
			_handler.endDocument();
		} catch (Exception e) {
			handleException(e);
		}
	}

	public void testRunStarted(Description d) {
		try {
			_handler.startDocument();
			_attrs.clear();
			// The name attribute is omitted when no report name was given.
			if (_name != null) {
				_attrs.addAttribute("", "", "name", "CDATA", _name);
			}
			_handler.startElement("", "", "testsuite", _attrs);
		} catch (Exception e) {
			handleException(e);
		}
	}

	public void testStarted(Description d) {
		_failure = null;
		_startTime = System.currentTimeMillis();
	}

	/**
	 * XML errors are printed to standard error and swallowed, so the test run carries on.
	 */
	public void handleException(Exception e) {
		System.err.println("XML error: " + e);
		e.printStackTrace();
	}
}
