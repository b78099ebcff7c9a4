/*
 * Construction builds and starts the server before returning, so connect and stop act on a server
 * that is already running. The single user's fixed credentials are public constants that tests use
 * to connect correctly or deliberately wrongly.
 */
package com.brabemex.xutils;

import java.io.File;
import java.util.Collections;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * 测试与示例共用的内嵌FTP服务器（Apache FtpServer），监听127.0.0.1上的空闲端口
 */
public class FtpTestServer {

    public static final String USER = "xutils";

    public static final String PASSWORD = "xutils-secret";

    public final int port;

    private final FtpServer server;

    /** 以home为用户目录启动 */
    public FtpTestServer(File home) throws FtpException {
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port, which is why the actual port is read back
        // from the listener only after start.
        listenerFactory.setPort(0);
        FtpServerFactory serverFactory = new FtpServerFactory();
        serverFactory.addListener("default", listenerFactory.createListener());

        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(home.getAbsolutePath());
        // WritePermission gives the user write access; without it the server would refuse uploads,
        // copies, moves and deletes.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        serverFactory.getUserManager().save(user);

        server = serverFactory.createServer();
        server.start();
        port = serverFactory.getListener("default").getPort();
    }

    /** 以正确的用户名和密码连接 */
    public FTPClient connect() {
        return FtpUtils.getFTPClient("127.0.0.1", port, USER, PASSWORD);
    }

    /** 停止服务器 */
    public void stop() {
        server.stop();
    }
}
