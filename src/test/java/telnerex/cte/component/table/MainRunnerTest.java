/*
 * Runs MainRunner in a separate JVM whose working directory is a temporary folder. Checks the map
 * and type lines it writes for each class name listed in its input file.
 */
package telnerex.cte.component.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainRunnerTest
{
	@Test
	void writesTheMapAndTypeLinesOfTheListedNodeClasses(@TempDir Path dir) throws Exception
	{
		// Where "D:" and "d:" are ordinary names, these directories make the runner's D: input and
		// d: output paths land inside the temp directory.
		Files.createDirectories(dir.resolve("D:"));
		Files.createDirectories(dir.resolve("d:"));
		// The blank line and the padded name check that empty lines are skipped and names are
		// trimmed. Each level is the simple name without a trailing "TreeNode" or "Node".
		Files.writeString(dir.resolve("D:/nodes.txt"), "a.b.ClientTreeNode\n\n  c.GroupNode \nc.Plain\n");
		Process java = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), MainRunner.class.getName())
				.directory(dir.toFile()).inheritIO().start();
		// Exit code 0 means the runner finished without an error escaping.
		assertEquals(0, java.waitFor());
		assertEquals(List.of("map.put(a.b.ClientTreeNode.class, NodeLevel.Client);",
				"map.put(c.GroupNode.class, NodeLevel.Group);", "map.put(c.Plain.class, NodeLevel.Plain);"),
				Files.readAllLines(dir.resolve("d:/map.txt")));
		assertEquals(List.of("Client,", "Group,", "Plain,"), Files.readAllLines(dir.resolve("d:/types.txt")));
	}
}
