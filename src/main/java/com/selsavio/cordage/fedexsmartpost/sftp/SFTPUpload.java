/*
 * Uploads a list of local files over SFTP as one task. call() opens a password session, checks the
 * host key against known_hosts in the application's folder, changes to the remote folder, puts
 * each file under its own name and posts one console line per file. Any JSch, SFTP or port-parsing
 * error ends the run with a single warning line instead of an exception, and the channel and
 * session are closed either way.
 */
package com.selsavio.cordage.fedexsmartpost.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.base.Task;
import com.selsavio.cordage.util.MessageConsoleProvider;

import java.io.File;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Puts files into a folder of an SFTP server (password login, its host key in the library's known_hosts) and reports
 * each upload, or the failure, to the message console.
 */
public class SFTPUpload extends Task<Object> {
    private static final Logger log = Logger.getLogger(SFTPUpload.class);
    /**
     * Milliseconds, applied separately to the session connect and to the channel connect.
     */
    private static final int TIMEOUT = 30000;

    @NotNull
    private final String[] localPaths;
    @NotNull
    private final String host;
    @NotNull
    private final String remoteDir;
    /**
     * Kept as text and parsed on each call after trimming, so " 22 " works and a non-number
     * becomes a console warning rather than a constructor error.
     */
    @NotNull
    private final String port;
    @NotNull
    private final String user;
    @NotNull
    private final String password;

    public SFTPUpload(@NotNull String[] localPaths, @NotNull String host, @NotNull String remoteDir, @NotNull String port,
                      @NotNull String user, @NotNull String password) {
        super("SFTP Upload");
        this.localPaths = localPaths;
        this.host = host;
        this.remoteDir = remoteDir;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    @Override
    public Object call() throws Exception {
        setWorkTask("Uploading to " + host + "...");
        Session session = null;
        ChannelSftp sftp = null;
        try {
            JSch jsch = new JSch();
            // The name is appended directly, so the file sits inside the folder only if getPath()
            // ends with a separator.
            jsch.setKnownHosts(ApplicationProvider.getInstance().getApplication().getPath() + "known_hosts"); // as ssh writes it
            session = jsch.getSession(user, host, Integer.parseInt(port.trim()));
            session.setPassword(password);
            session.setConfig("StrictHostKeyChecking", "ask"); // no one to ask: a server whose key is not in known_hosts is refused
            session.connect(TIMEOUT);
            sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect(TIMEOUT);
            // With an empty folder the files go to the login directory, and the success line then
            // ends in "host:".
            if (!remoteDir.isEmpty()) {
                sftp.cd(remoteDir);
            }
            for (String path : localPaths) {
                File file = new File(path);
                // The remote name is only the last part of the local path, so two paths with the
                // same file name go to the same remote file.
                sftp.put(file.getPath(), file.getName());
                MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages", "SFTP Upload",
                        String.format("%s uploaded to %s:%s", file.getName(), host, remoteDir));
            }
        } catch (JSchException | SftpException | NumberFormatException e) {
            log.error(e, e);
            MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Shipping Warnings", "SFTP Upload Error",
                    String.format("Could not upload to %s port %s, folder %s: %s", host, port, remoteDir, e.getMessage()));
        } finally {
            // The channel closes before its session; either is still null if the failure came
            // before it was opened.
            if (sftp != null) {
                sftp.disconnect();
            }
            if (session != null) {
                session.disconnect();
            }
        }
        return null;
    }
}
