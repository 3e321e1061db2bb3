/*
 * Runs TestRunner.main with captured console streams on a nested sample class whose four tests
 * pass, fail, throw and are skipped. The tests check the console lines and totals, and the XML
 * report's testsuite, testcase, failure and result elements. They also cover an unloadable class,
 * a report file that can't be opened and a flag given last. The run helper overwrites the _out and
 * _err fields, so each assertion reads the output of the latest run.
 */
package net.evterel.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.FixMethodOrder;
import org.junit.Ignore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs TestRunner.main as a user does, on the nested Sample class, and reads its console and
 * XML reports.
 */
public class TestRunnerTest {
	/**
	 * The binary name of the nested class, with a dollar sign before Sample; this same string
	 * appears in every report line the tests match.
	 */
	private static final String SAMPLE = Sample.class.getName();

	/**
	 * One test passes, one fails with a message, one throws with none, one is ignored; by name
	 * the passing test runs after a failing one, so a failure kept too long shows.
	 */
	@FixMethodOrder(MethodSorters.NAME_ASCENDING)
	public static class Sample {
		@Test
		public void passes() {
		}

		@Test
		public void fails() {
			fail("expected failure");
		}

		@Test
		public void throwsNoMessage() {
			throw new IllegalStateException();
		}

		@Ignore
		@Test
		public void ignored() {
		}
	}

	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	private String _out;
	private String _err;

	/** Runs TestRunner.main with System.out and System.err captured, then restored. */
	private void run(String... args) {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(outBytes, true));
			System.setErr(new PrintStream(errBytes, true));
			TestRunner.main(args);
		} finally {
			// Restored in finally so that an exception from main does not leave later tests
			// writing into the buffers.
			System.setOut(out);
			System.setErr(err);
		}
		_out = outBytes.toString();
		_err = errBytes.toString();
	}

	private void assertOut(String expected) {
		assertTrue("missing: " + expected + "\nin:\n" + _out, _out.contains(expected));
	}

	@Test
	public void consoleReportsEveryTestAndSkipsAClassThatDoesNotLoad() {
		// The missing class comes first, so the Sample lines show that a load failure does not
		// stop later classes.
		run("no.such.TestClass", SAMPLE);
		assertTrue(_err, _err.contains("ERR - Can't load test class: no.such.TestClass"));
		assertOut("<<< [started] " + SAMPLE + ".passes\n>>> [finished] " + SAMPLE
				+ ".passes, time: ");
		assertOut("    FAILURE: expected failure\n>>> [finished] " + SAMPLE + ".fails, time: ");
		assertOut("    EXCEPTION: java.lang.IllegalStateException\n\tat ");
		assertOut("/// [ignored] " + SAMPLE + ".ignored\n");
		// Ignored tests are not counted in run, and the failure and the thrown exception both
		// count as failures, so four tests give run 3 and failures 2.
		assertOut(", run: 3, failures: 2, ignores: 1");
	}

	@Test
	public void xmlReportHoldsSuiteTestcasesFailuresAndTotals() throws Exception {
		File xml = new File(_tmp.getRoot(), "report.xml");
		run("-xml", xml.getPath(), "-n", "Sample suite", SAMPLE);
		Element suite = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
				.getDocumentElement();
		assertEquals("testsuite", suite.getTagName());
		assertEquals("Sample suite", suite.getAttribute("name"));
		NodeList cases = suite.getElementsByTagName("testcase");
		// Four testcases, because the ignored test still gets an element.
		assertEquals(4, cases.getLength());
		for (int i = 0; i < cases.getLength(); i++) {
			Element tc = (Element) cases.item(i);
			assertEquals(SAMPLE, tc.getAttribute("classname"));
			NodeList failures = tc.getElementsByTagName("failure");
			String name = tc.getAttribute("name");
			if (name.equals("fails")) {
				Element f = (Element) failures.item(0);
				// The exception attribute tells an assertion failure (false) from any other thrown
				// exception (true).
				assertEquals("false", f.getAttribute("exception"));
				assertEquals("expected failure", f.getTextContent());
			} else if (name.equals("throwsNoMessage")) {
				Element f = (Element) failures.item(0);
				assertEquals("true", f.getAttribute("exception"));
				// With no message, the text is the stack trace, starting with the exception's
				// class name.
				assertTrue(f.getTextContent().startsWith("java.lang.IllegalStateException"));
				assertTrue(f.getTextContent().contains("\tat "));
			} else {
				assertEquals(name, 0, failures.getLength());
				// getAttribute returns an empty string for a missing attribute, so only the
				// ignored case may carry skipped=true.
				assertEquals(name, name.equals("ignored") ? "true" : "",
						tc.getAttribute("skipped"));
			}
		}
		Element result = (Element) suite.getElementsByTagName("result").item(0);
		assertEquals("3", result.getAttribute("tests"));
		assertEquals("2", result.getAttribute("errors"));
		assertEquals("1", result.getAttribute("skipped"));
	}

	@Test
	public void xmlErrorPaths() {
		// A file that can't be opened: the XML report is skipped, the console one still comes.
		String dir = _tmp.getRoot().getPath();
		// A directory path cannot be opened as the report file.
		run("-xml", dir, SAMPLE);
		assertTrue(_err, _err.contains("Can't open file " + dir + ", skipping xml report output."));
		assertOut(", run: 3, failures: 2, ignores: 1");

		// A flag given last is taken as a class name.
		run(SAMPLE, "-xml");
		assertTrue(_err, _err.contains("ERR - Can't load test class: -xml"));
		assertOut(", run: 3, failures: 2, ignores: 1");
	}
}
