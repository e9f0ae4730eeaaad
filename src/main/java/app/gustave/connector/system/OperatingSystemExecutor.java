/*
 * Launches external commands as child processes with stdout and stderr discarded, all through one
 * private builder. executeInBackground returns at once, while executeAndWait blocks up to a
 * timeout and returns the exit code, or stops the child and throws TimeoutException.
 */
package app.gustave.connector.system;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class OperatingSystemExecutor {

  private static final Logger LOGGER = LoggerFactory.getLogger(OperatingSystemExecutor.class);

  public void executeInBackground(ImmutableList<String> command) throws IOException {
    // An empty path made absolute is the JVM's current directory, and the Process is not kept, so
    // nothing waits on the child.
    execute(command, Paths.get(""));
  }

  public int executeAndWait(
    ImmutableList<String> command,
    Path workingDirectory,
    int timeout,
    TimeUnit unit
  ) throws IOException, InterruptedException, TimeoutException {
    Process process = execute(command, workingDirectory);
    // The child's output is discarded as it is written, so a child that writes much never blocks.
    boolean terminated = process.waitFor(timeout, unit);
    process.getInputStream().close();
    process.getErrorStream().close();
    // Stdin is the only stream left as a pipe, so closing it gives the child end-of-file.
    process.getOutputStream().close();
    if (!terminated) {
      LOGGER.warn("Process not terminated before the timeout expired, stopping it");
      process.destroy();
      int elapsedSeconds = 0;
      // After the polite destroy, polls once a second for up to 60 seconds before falling back to
      // a forced kill.
      while (elapsedSeconds < 60 && process.isAlive()) {
        LOGGER.warn("Process is still alive, waiting for it to stop");
        Thread.sleep(1000);
        elapsedSeconds++;
      }
      // The message reports the requested timeout, not the time spent stopping; for example, 2
      // MINUTES gives 120.
      long seconds = Duration.of(timeout, unit.toChronoUnit()).toSeconds();
      if (process.isAlive()) {
        LOGGER.warn("The process did not stopped in {} seconds, forcing it to stop", elapsedSeconds);
        process.destroyForcibly();
      }
      throw new TimeoutException("Timeout after " + seconds + " seconds");
    }
    // Only reached once the child has ended, so exitValue cannot throw.
    return process.exitValue();
  }

  private Process execute(ImmutableList<String> command, Path workingDirectory) throws IOException {
    return new ProcessBuilder(command)
      .directory(workingDirectory.toAbsolutePath().toFile())
      .redirectOutput(ProcessBuilder.Redirect.DISCARD)
      .redirectError(ProcessBuilder.Redirect.DISCARD)
      .start();
  }

}
