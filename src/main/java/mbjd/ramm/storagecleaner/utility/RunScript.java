package mbjd.ramm.storagecleaner.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RunScript {

	/**
	 * Runs the command and returns what it printed, one line per "\n"; empty when it can't be run.
	 */
	public static String runIt(String command) {
		// Lines read before an I/O error or an interrupt are still returned.
		StringBuilder output = new StringBuilder();
		try {
			// exec(String) splits the command on whitespace and runs it without a shell. Only
			// standard output is read; standard error is not.
			Process process = Runtime.getRuntime().exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				output.append(line).append("\n");
			}
			reader.close();
			// Waits for the exit only after all output is read; the exit code is not used.
			process.waitFor();
		} catch (IOException e) {
		} catch (InterruptedException e) {
		}
		return output.toString();
	}
}
