/*
 * Tests FtpClient against an embedded Apache FtpServer on loopback. The server has one user whose
 * home is a temporary folder and is started and stopped around each test. The tests cover login,
 * directory changes, listing, ASCII and binary transfers, rename, delete and rmdir.
 */
package quatedex.net.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import quatedex.net.msg.XmlParaSet;

public class FtpClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The running server, the port it was bound to and the user's home folder, all set in
     * startServer.
     */
    private FtpServer server;
    private int port;
    private File home;

    @Before
    public void startServer() throws Exception {
        home = tmp.newFolder("home");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, which is read from the listener after start.
        listener.setPort(0);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        // Passive data connections also use loopback, so transfers do not depend on the machine's
        // outside address.
        data.setPassiveAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());

        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // Write permission is needed for mkdir, upload, rename and delete.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);

        server = factory.createServer();
        server.start();
        port = factory.getListener("default").getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void refusesAWrongPassword() {
        FtpClient ftp = new FtpClient("127.0.0.1", port);
        assertFalse(ftp.login("tester", "wrong"));
        ftp.quit();
    }

    /**
     * The timeout checks that listing a missing directory returns instead of hanging.
     */
    @Test(timeout = 10000)
    public void listingAMissingDirectoryFailsAtOnce() {
        FtpClient ftp = new FtpClient("127.0.0.1", port);
        assertTrue(ftp.login("tester", "secret"));
        assertNull(ftp.listDirectory("none"));
        // A failed listing leaves the working directory at "/".
        assertEquals("/", ftp.currentDirectory());
        ftp.quit();
    }

    @Test
    public void managesRemoteFilesAndDirectories() throws Exception {
        FtpClient ftp = new FtpClient("127.0.0.1", port);
        assertTrue(ftp.login("tester", "secret"));
        assertEquals("/", ftp.currentDirectory());
        assertTrue(ftp.makeDirectory("docs"));
        assertTrue(ftp.changeDirectory("docs"));
        assertEquals("/docs", ftp.currentDirectory());
        assertFalse(ftp.changeDirectory("none"));

        // Every byte value 0 to 255 is used, so any change made by a binary transfer would show.
        byte[] data = new byte[256];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        File bin = tmp.newFile("a.bin");
        Files.write(bin.toPath(), data);
        File txt = tmp.newFile("a.txt");
        Files.write(txt.toPath(), "line1\nline2\n".getBytes());
        assertTrue(ftp.uploadBinary(bin.getPath(), "a.bin"));
        assertTrue(ftp.uploadAscii(txt.getPath(), "a.txt"));

        // The listing is tagged with the current directory and keyed by file name, with size and
        // date values.
        XmlParaSet list = ftp.listDirectory();
        assertEquals("/docs", list.getTag());
        XmlParaSet entry = (XmlParaSet) list.getPara("a.bin");
        assertEquals("256", entry.getValue("size"));
        String date = entry.getValue("date");
        // Dates carry today's date and minute precision, with the seconds shown as 00.
        assertTrue(date, date.matches(DateFormer.toDateString() + " \\d\\d:\\d\\d:00"));
        assertEquals("256", ftp.check("a.bin").getValue("size"));

        File back = new File(tmp.getRoot(), "back.bin");
        assertTrue(ftp.downloadBinary("a.bin", back.getPath()));
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));
        File backTxt = new File(tmp.getRoot(), "back.txt");
        assertTrue(ftp.downloadAscii("a.txt", backTxt.getPath()));
        // Carriage returns are removed because an ASCII transfer may convert line endings.
        assertEquals("line1\nline2\n", new String(Files.readAllBytes(backTxt.toPath())).replace("\r", ""));

        assertTrue(ftp.renameFile("a.bin", "b.bin"));
        // check returns null once the old name no longer exists.
        assertNull(ftp.check("a.bin"));
        assertTrue(ftp.deleteFile("b.bin"));
        assertTrue(ftp.deleteFile("a.txt"));
        assertTrue(ftp.changeDirectory("/"));
        // The directory can be removed only after both files are deleted, and the result is
        // checked on the local disk.
        assertTrue(ftp.removeDirectory("docs"));
        assertFalse(new File(home, "docs").exists());
        ftp.quit();
    }
}
