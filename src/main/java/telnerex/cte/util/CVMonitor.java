package telnerex.cte.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.math.BigInteger;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;

/**
 * MBean offering a thread dump and log mailing; start() registers it and publishes it over JMX
 * through a loopback-only RMI registry, to a client that logs in with the password it prints.
 */
public class CVMonitor implements CVMonitorMBean {

    /**
     * Only ports 1000 to 10000 are accepted. A port counts as free only if both a TCP and a UDP
     * socket can bind to it, and both sockets are closed before returning.
     */
    public static boolean available(int port) {
        if (port < 1000 || port > 10000) throw new IllegalArgumentException("Invalid start port: " + port);

        ServerSocket ss = null;
        DatagramSocket ds = null;
        try {
            ss = new ServerSocket(port);
            ss.setReuseAddress(true);
            ds = new DatagramSocket(port);
            ds.setReuseAddress(true);
            return true;
        } catch (IOException e) {
            /* port is in use */
        } finally {
            if (ds != null) {
                ds.close();
            }

            if (ss != null) {
                try {
                    ss.close();
                } catch (IOException e) {
                    /* should not be thrown */
                }
            }
        }

        return false;
    }

    private static Process process;

    /**
     * Binds to the loopback address only (getByName(null)), so the registry and connector cannot
     * be reached from other hosts.
     */
    private static RMIServerSocketFactory loopbackSocketFactory() {
        return new RMIServerSocketFactory() {
            public ServerSocket createServerSocket(int port) throws IOException {
                return new ServerSocket(port, 0, InetAddress.getByName(null));
            }
        };
    }

    public static int start() throws Exception, InterruptedException {
        System.setProperty("java.rmi.server.randomIDs", "true");
        // A hostname set by the caller is kept.
        if (System.getProperty("java.rmi.server.hostname") == null) {
            System.setProperty("java.rmi.server.hostname", "localhost");
        }
        RMIServerSocketFactory serverSocketFactory = loopbackSocketFactory();
        // Scans upward from 1000; once the scan passes 10000, available throws
        // IllegalArgumentException and start fails.
        int port = 1000;
        while (!available(port)) {
            ++port;
        }
        System.out.println("Create RMI registry on port " + port);
        LocateRegistry.createRegistry(port, null, serverSocketFactory);
        System.out.println("Get the platform's MBean server");
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        // Register the monitor MBean
        mbs.createMBean(CVMonitor.class.getName(), new ObjectName("telnerex.cte.util:type=" + CVMonitor.class.getSimpleName()));
        System.out.println("Initialize the environment map");
        HashMap map = new HashMap();
        // The connector gets the same loopback factory, so its exported objects also bind locally
        // only.
        map.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, serverSocketFactory);
        // Only a client that gives this user name and the one-time password printed here is let in,
        // so other local users cannot reach the MBean server.
        String user = System.getProperty("user.name");
        String password = new BigInteger(130, new SecureRandom()).toString(32);
        map.put(JMXConnectorServer.AUTHENTICATOR, new JMXAuthenticator() {
            public Subject authenticate(Object credentials) {
                if (!(credentials instanceof String[]) || !Arrays.equals((String[]) credentials, new String[] {user, password})) {
                    throw new SecurityException("Invalid user name or password");
                }
                return new Subject();
            }
        });
        System.out.println("Connect as user " + user + " with password " + password);
        System.out.println("Create an RMI connector server");
        // Create an RMI connector server

        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://:" + port + "/jmxrmi");
        // The URL points at the registry port found above, under the name "jmxrmi".
        JMXConnectorServer cs = JMXConnectorServerFactory.newJMXConnectorServer(url, map, mbs);
        cs.start();
        System.out.println("Start the RMI connector server");
        String javaHome = System.getProperty("java.home");
        String javaBin = javaHome +
                         File.separator + "bin" +
                         File.separator + "java";
        String classpath = System.getProperty("java.class.path");

        // now construct a new list of command line arguments
        ArrayList<String> cmdLineArgs = new ArrayList<String>();
        
        cmdLineArgs.addAll(Arrays.asList(new String[] {javaBin, "-cp", classpath, "sun.tools.jconsole.JConsole",}));

        // JConsole connects to the local registry port
        cmdLineArgs.add("localhost:" + port);
        // at this point we have generated the actual list of command line arguments
        ProcessBuilder builder = new ProcessBuilder(cmdLineArgs);
        System.out.println(builder.command());
        process = builder.start();
        return (0);
    }

    public static void exit() {
        if (process != null) {
            process.destroy();
        }
    }


    public void createThreadDummp() {
        Application.dumpThread();
    }

    /**
     * Mails every file in the working directory whose name starts with Logger.LOG_FILE_NAME.
     */
    public void sendLog(String userName, String comment) throws Exception {
        // The file list is taken after this switch and the dump, so a log file created by them is
        // attached.
        Logger.instance().setOutput(Logger.LoggerType.LOG_TO_FILE);
        createThreadDummp();
        // collect the log files to attach
        File[] logFiles = (new File(".")).listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.getName().startsWith(Logger.LOG_FILE_NAME);
            }
        });

        Properties props = new Properties();

        // Setup mail server
        props.put("mail.smtp.host", "mail.vendor.example");

        // Get session
        Session session = Session.getInstance(props, null);
        MimeMessage message = new MimeMessage(session);

        // userName must be a mail address because it becomes the sender; a malformed one throws
        // AddressException.
        message.setFrom(new InternetAddress(userName));
        InternetAddress to[] = {new InternetAddress("gui-team@vendor.example")};
        message.setRecipients(Message.RecipientType.TO, to);
        message.setSubject("GUI Issue reported");

        Multipart multipart = new MimeMultipart();

        if (comment != null) {
            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setText(comment);
            multipart.addBodyPart(textPart);
        }

        // If no files match, the message is sent without attachments.
        for (File file : logFiles) {
            MimeBodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.attachFile(file);
            messageBodyPart.setFileName(file.getName());
            multipart.addBodyPart(messageBodyPart);
        }

        // Put parts in message
        message.setContent(multipart);

        // Send the message
        Transport.send(message);
    }
}
