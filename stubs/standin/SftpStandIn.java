/*
 * Stand-in for FedEx SmartPost's SFTP server (the module's default host www.ec.fedex.com, port 60022), not FedEx's
 * code: written from the project's caller, fedexsmartpost.sftp.SFTPUpload (password login, cd to the remote folder,
 * put). Apache MINA SSHD on 127.0.0.1 with one user and password, its files under a local folder, for the SmartPost
 * tests and the README's example.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Collections;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class SftpStandIn {

    private final SshServer server = SshServer.setUpDefaultServer();

    /**
     * Starts the server on the loopback address; port 0 picks a free port. The user sees root as "/".
     */
    public SftpStandIn(int port, File root, String user, String password) throws IOException {
        server.setHost("127.0.0.1");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((name, secret, session) -> user.equals(name) && password.equals(secret));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root.getAbsoluteFile().toPath()));
        server.start();
    }

    public int getPort() {
        return server.getPort();
    }

    /**
     * @return the server's line for a known_hosts file: {@code [127.0.0.1]:PORT KEYTYPE KEY}
     */
    public String getKnownHostsLine() throws IOException, GeneralSecurityException {
        return "[127.0.0.1]:" + getPort() + " "
                + PublicKeyEntry.toString(server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
    }

    public void stop() throws IOException {
        server.stop(true);
    }

    /**
     * Runs the server until the process is stopped: {@code SftpStandIn PORT ROOT USER PASSWORD}.
     */
    public static void main(String[] args) throws Exception {
        SftpStandIn sftp = new SftpStandIn(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
        System.out.println("SFTP on 127.0.0.1:" + sftp.getPort() + ", files in " + new File(args[1]).getAbsolutePath());
        System.out.println("Its host key, for the library's known_hosts:\n" + sftp.getKnownHostsLine());
        Thread.sleep(Long.MAX_VALUE);
    }
}
