/*
 * Tests ConfDiff's command-line output by writing small Hadoop-style site XML files into two
 * directories, running its main method with standard output captured, and comparing the printed
 * lines. The run helper swaps System.out for an in-memory buffer, and the site helper builds a
 * configuration file from alternating name and value arguments.
 */
package cn.uc.hadoop.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

public class ConfDiffTest {

    /**
     * Restores the original System.out in finally, so output from later tests still reaches the
     * console even if main throws.
     */
    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            ConfDiff.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    /**
     * Arguments must come in name and value pairs; an odd count throws
     * ArrayIndexOutOfBoundsException at nameValues[i + 1]. Values are written without XML
     * escaping.
     */
    private static void site(Path dir, String file, String... nameValues) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<configuration>\n");
        for (int i = 0; i < nameValues.length; i += 2) {
            xml.append("  <property><name>").append(nameValues[i]).append("</name><value>")
               .append(nameValues[i + 1]).append("</value></property>\n");
        }
        // createDirectories accepts an existing directory, so reruns overwrite the files in place.
        Files.createDirectories(dir);
        Files.writeString(dir.resolve(file), xml.append("</configuration>\n"));
    }

    @Test
    public void comparesTwoRelativeDirectoriesOverTheDefaults() throws Exception {
        // Relative paths, as a user types them; the surefire working directory is the project root.
        Path dir1 = Paths.get("target", "confdiff-test", "conf1");
        Path dir2 = Paths.get("target", "confdiff-test", "conf2");
        site(dir1, "core-site.xml", "fs.defaultFS", "hdfs://nn1:8020", "confdiff.only.first", "a");
        site(dir1, "hdfs-site.xml", "dfs.replication", "2");
        site(dir2, "core-site.xml", "fs.defaultFS", "hdfs://nn2:8020");
        site(dir2, "hive-site.xml", "hive.metastore.uris", "thrift://ms:9083");

        // split drops trailing empty strings, so the final newline adds no empty element.
        String[] lines = run(dir1.toString(), dir2.toString()).split("\n");

        // Only checks that the same count is positive, not its exact value.
        assertTrue(lines[0], lines[0].matches("same:[1-9][0-9]*"));
        assertArrayEquals(new String[] {
            "only " + dir1 + " :1",
            "\t confdiff.only.first : a",
            "only " + dir2 + " :1",
            "\t hive.metastore.uris : thrift://ms:9083",
            "diff :2",
            // dir2 sets no dfs.replication: its side is hdfs-default.xml's 3.
            "\t dfs.replication : (2) -- (3)",
            "\t fs.defaultFS : (hdfs://nn1:8020) -- (hdfs://nn2:8020)",
        }, Arrays.copyOfRange(lines, 1, lines.length));
    }

    @Test
    public void printsUsageWithFewerThanTwoArguments() {
        assertEquals("Usage: inputpath1 inputpath2\n", run("only-one"));
    }
}
