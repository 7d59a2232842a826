package ch.hin.cs.client.archive;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Thin wrapper over ProcessBuilder that turns start failures into ProcessException.
 */
public class ProcessRunner {

	private static final Logger logger = Logger.getLogger(ProcessRunner.class);

	/**
	 * Starts an external process using the specified parameters.
	 *
	 * @param commandList
	 *            the command to execute including parameters
	 * @param workingDirectory
	 *            the directory to execute the command in (use 'null' to take the current directory)
	 * @param env
	 *            the environment to use (use 'null' to use the current environment)
	 * @return the started process
	 * @throws ProcessException
	 *             if an error occurs on starting the process or no command has been specified
	 */
	public Process startProcess(List<String> commandList, File workingDirectory, Map<String, String> env) throws ProcessException {
		return doStartProcess(commandList, workingDirectory, env);
	}

	/**
	 * Starts an external process using the specified parameters without waiting for its completion.
	 *
	 * @param cmd
	 *            the process name to execute
	 * @param workingDirectory
	 *            the directory to execute the command in (use 'null' to take the current directory)
	 * @param params
	 *            the parameters for the command to execute
	 * @throws ProcessException
	 */
	public void execute(String cmd, File workingDirectory, String... params) throws ProcessException {
		// The command name goes first and the parameters follow in order, each passed as a
		// separate argument without shell parsing.
		List<String> commandList = new ArrayList<String>(params.length + 1);

		commandList.add(cmd);
		for (String param : params) {
			commandList.add(param);
		}

		// The started Process is discarded, so the caller cannot wait for it or read its output.
		doStartProcess(commandList, workingDirectory, null);
	}

	private Process doStartProcess(List<String> commandList, File workingDirectory, Map<String, String> env) throws ProcessException {
		if (commandList == null || commandList.size() < 1) {
			throw new ProcessException("Cannot execute a process with an empty command!");
		}

		ProcessBuilder pb = new ProcessBuilder(commandList);

		if (workingDirectory != null) {
			pb.directory(workingDirectory);
		}

		if (env != null) {
			// Entries are added on top of the inherited environment and override variables of the
			// same name.
			pb.environment().putAll(env);
		}

		try {
			return pb.start();
		}
		catch (IOException e) {
			throw new ProcessException(MessageFormat.format("Unable to start the process for command {0}!", commandList), e);
		}
	}
}
