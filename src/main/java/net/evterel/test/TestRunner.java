/*
 * Command-line entry point that loads test classes by name and runs them with JUnit. Output always
 * goes to the console, and optionally to an XML report. "-xml file" sets the report path, "-n
 * name" sets the suite name, and every other argument is treated as a class name.
 */
package net.evterel.test;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Vector;

import org.junit.runner.JUnitCore;

public class TestRunner {
	public static void main(String[] args) {
		Vector c = new Vector();
		String xmlOutFile = null;
		String repName = "Test report";
		for (int i = 0; i < args.length; i++) {
			// The bounds check means a trailing "-xml" or "-n" with no value falls through and is
			// tried as a class name.
			if (("-xml".equals(args[i])) && (i < (args.length - 1))) {
				i++;
				xmlOutFile = args[i];
			} else if (("-n".equals(args[i])) && (i < (args.length - 1))) {
				i++;
				repName = args[i];
			} else {
				try {
					// A class that fails to load is reported and skipped, and the remaining
					// classes still run.
					c.add(Class.forName(args[i]));
				} catch (Exception e) {
					System.err.println("ERR - Can't load test class: "
							+ args[i] + " [" + e + "]");
				}
			}
		}
		JUnitCore junit = new JUnitCore();
		junit.addListener(new ConsoleTestListener());

		if (xmlOutFile != null) {
			try {
				junit.addListener(new XmlTestListener(new FileOutputStream(
						xmlOutFile), repName));
			} catch (FileNotFoundException e) {
				System.err.println("Can't open file " + xmlOutFile
						+ ", skipping xml report output.");
			}
		}
		// With no classes loaded, JUnit still runs with an empty array and the listeners report
		// zero tests.
		junit.run((Class[]) (c.toArray(new Class[c.size()])));
	}

}
