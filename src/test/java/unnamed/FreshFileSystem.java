package unnamed;

import java.io.File;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire runs each test class in its own JVM with one user.home: this empties the emulator's
 * file system (user.home/.microemulator) before the class's tests, so no class sees another's files.
 */
public class FreshFileSystem extends RunListener {

	public void testRunStarted(Description description) {
		// Runs once before any test of the run.
		delete(new File(System.getProperty("user.home"), ".microemulator"));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				// Children go first, since File.delete fails on a folder that is not empty.
				delete(children[i]);
			}
		}
		// A failed delete is ignored.
		file.delete();
	}
}
