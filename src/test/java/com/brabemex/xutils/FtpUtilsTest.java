/*
 * Runs each FtpUtils job against a fresh embedded server for every test. start gives each test a
 * new temporary home and a logged-in client, and stop closes the client before stopping the
 * server. Assertions read the home directory on disk directly to see what the FTP calls did.
 */
package com.brabemex.xutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brabemex.xutils.promise.Promise;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FtpUtilsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File home;

    private FtpTestServer server;

    private FTPClient client;

    @Before
    public void start() throws Exception {
        // This folder is the server's root, so an FTP path such as /in maps to home/in on disk.
        home = temp.newFolder("home");
        server = new FtpTestServer(home);
        client = server.connect();
    }

    @After
    public void stop() {
        // closeFTPDisconnects has already closed the client by the time this runs, so a second
        // closeFTP on the same client has to be harmless here.
        FtpUtils.closeFTP(client);
        server.stop();
    }

    /**
     * Writes a file straight into the server home, creating parent folders, so tests can set up
     * server contents without going through FTP.
     */
    private File serverFile(String path, String content) throws Exception {
        File file = new File(home, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * A finished job has no exception and the expected data; the comparison uses equals, so true
     * matches the Boolean the Promise holds.
     */
    private static void assertDone(Promise<?> promise, Object data) {
        assertNull(promise.getException());
        assertEquals(data, promise.getData());
    }

    @Test
    public void getFTPClientConnectsOnlyWithTheRightPassword() {
        assertTrue(client.isConnected());
        // A wrong password still returns a client, only a disconnected one, instead of throwing.
        FTPClient wrong = FtpUtils.getFTPClient("127.0.0.1", server.port, FtpTestServer.USER, "wrong");
        assertFalse(wrong.isConnected());
    }

    @Test
    public void uploadFileMakesTheFolderAndKeepsTheLocalName() throws Exception {
        File local = new File(temp.newFolder("local"), "a.txt");
        Files.write(local.toPath(), "hello".getBytes(StandardCharsets.UTF_8));

        // The remote name is taken from the local file, so a.txt lands at home/up/a.txt even
        // though /up did not exist beforehand.
        assertDone(FtpUtils.uploadFile(client, local.getPath(), "/up"), true);
        assertEquals("hello", read(new File(home, "up/a.txt")));
    }

    @Test
    public void downloadFtpFileWritesTheFileOrReportsItMissing() throws Exception {
        serverFile("in/a.txt", "hello");
        File down = temp.newFolder("down");

        assertDone(FtpUtils.downloadFtpFile(client, "/in", "a.txt", down.getPath()), true);
        assertEquals("hello", read(new File(down, "a.txt")));

        // CRLF content in a .png checks that the transfer is byte-exact; a text-mode transfer
        // would convert the line endings.
        serverFile("in/b.png", "\r\n");
        assertDone(FtpUtils.downloadFtpFile(client, "/in", "b.png", down.getPath()), true);
        assertEquals("\r\n", read(new File(down, "b.png")));

        // A missing remote file gives false data with no exception and leaves no local file
        // behind.
        assertDone(FtpUtils.downloadFtpFile(client, "/in", "none.txt", down.getPath()), false);
        assertFalse(new File(down, "none.txt").exists());
    }

    @Test
    public void copyFileLeavesTheSourceAndStoresTheCopy() throws Exception {
        File source = serverFile("in/a.txt", "hello");
        serverFile("in/b.png", "\r\n");

        assertDone(FtpUtils.copyFile(client, "/in", "/copy", "b.png"), true);
        assertEquals("\r\n", read(new File(home, "copy/b.png")));
        assertDone(FtpUtils.copyFile(client, "/in", "/copy", "a.txt"), true);
        assertEquals("hello", read(source));
        assertEquals("hello", read(new File(home, "copy/a.txt")));
    }

    @Test
    public void moveFileMovesEveryEntryOfTheFolder() throws Exception {
        serverFile("in/a.txt", "a");
        serverFile("in/sub/b.txt", "b");

        assertDone(FtpUtils.moveFile(client, "/in", "/out"), true);
        // The source folder itself stays but is empty, and the subfolder moves with its file,
        // keeping its relative layout under /out.
        assertArrayEquals(new String[0], new File(home, "in").list());
        assertEquals("a", read(new File(home, "out/a.txt")));
        assertEquals("b", read(new File(home, "out/sub/b.txt")));
    }

    @Test
    public void listFileByFolderGivesFullPathsOfFilesInSubfolders() throws Exception {
        serverFile("in/a.txt", "a");
        serverFile("in/sub/b.txt", "b");

        List<String> files = FtpUtils.listFileByFolder(client, "/", new ArrayList<>()).getData();
        // The list is sorted before comparing because the listing order is not fixed; only files
        // appear, not the folders in and sub.
        Collections.sort(files);
        assertEquals(Arrays.asList("/in/a.txt", "/in/sub/b.txt"), files);
    }

    @Test
    public void deleteByFolderRemovesFilesSubfoldersAndTheFolder() throws Exception {
        serverFile("x/a.txt", "a");
        serverFile("x/sub/b.txt", "b");
        serverFile("x/z.txt", "z");

        // The folder holds files and a nested subfolder, and the folder itself must be gone as
        // well.
        assertDone(FtpUtils.deleteByFolder(client, "/x"), true);
        assertFalse(new File(home, "x").exists());
    }

    @Test
    public void closeFTPDisconnects() {
        FtpUtils.closeFTP(client);
        assertFalse(client.isConnected());
    }

    @Test
    public void chineseFileAndFolderNamesSurviveTheJobs() throws Exception {
        // Chinese names check that file and folder names keep their characters through upload,
        // download, copy and move, not only the UTF-8 content.
        File local = new File(temp.newFolder("local"), "账单.txt");
        Files.write(local.toPath(), "金额".getBytes(StandardCharsets.UTF_8));
        File down = temp.newFolder("down");

        assertDone(FtpUtils.uploadFile(client, local.getPath(), "/报表"), true);
        assertEquals("金额", read(new File(home, "报表/账单.txt")));
        assertDone(FtpUtils.downloadFtpFile(client, "/报表", "账单.txt", down.getPath()), true);
        assertEquals("金额", read(new File(down, "账单.txt")));
        assertDone(FtpUtils.copyFile(client, "/报表", "/副本", "账单.txt"), true);
        assertDone(FtpUtils.moveFile(client, "/副本", "/归档"), true);
        assertEquals("金额", read(new File(home, "归档/账单.txt")));
    }
}
