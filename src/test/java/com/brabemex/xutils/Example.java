/*
 * Drives the FTP helpers end to end: two local files are uploaded into /in, then listed, copied,
 * downloaded, moved and deleted on a throwaway server, with each Promise printed as its data and
 * exception. A few calls to the range, reflection, aspect and wait helpers follow.
 */
package com.brabemex.xutils;

import com.brabemex.xutils.promise.Promise;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.net.ftp.FTPClient;

/**
 * 示例：在临时目录上启动内嵌FTP服务器，依次调用各工具类并打印结果
 */
public class Example {

    public static void main(String[] args) throws Exception {
        File local = Files.createTempDirectory("xutils-local").toFile();
        File a = new File(local, "a.txt");
        File b = new File(local, "b.txt");
        Files.write(a.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Files.write(b.toPath(), "world".getBytes(StandardCharsets.UTF_8));
        File down = Files.createTempDirectory("xutils-down").toFile();

        // The server gets its own temporary home, separate from the upload source and the download
        // target, so downloaded files cannot be mistaken for server files.
        FtpTestServer server = new FtpTestServer(Files.createTempDirectory("xutils-ftp").toFile());
        try {
            FTPClient client = server.connect();
            System.out.println("getFTPClient connected: " + client.isConnected());
            print("uploadFile a.txt -> /in", FtpUtils.uploadFile(client, a.getPath(), "/in"));
            print("uploadFile b.txt -> /in", FtpUtils.uploadFile(client, b.getPath(), "/in"));
            print("listFileByFolder /in", FtpUtils.listFileByFolder(client, "/in", new ArrayList<>()));
            print("copyFile /in/a.txt -> /copy", FtpUtils.copyFile(client, "/in", "/copy", "a.txt"));
            print("downloadFtpFile /in/b.txt", FtpUtils.downloadFtpFile(client, "/in", "b.txt", down.getPath()));
            System.out.println("  downloaded: " + new String(Files.readAllBytes(new File(down, "b.txt").toPath()), StandardCharsets.UTF_8));
            // This runs after the copy and the download, so /in still holds both uploads for /out
            // to receive; /copy is removed next, and the final listing of / shows what is left.
            print("moveFile /in -> /out", FtpUtils.moveFile(client, "/in", "/out"));
            print("deleteByFolder /copy", FtpUtils.deleteByFolder(client, "/copy"));
            print("listFileByFolder /", FtpUtils.listFileByFolder(client, "/", new ArrayList<>()));
            FtpUtils.closeFTP(client);
            System.out.println("closeFTP connected: " + client.isConnected());
        } finally {
            // Stopping the server in finally releases its port even when one of the FTP calls
            // throws.
            server.stop();
        }

        System.out.println("RangeUtils.hasIntersection([1,3], [3,5]): " + RangeUtils.hasIntersection(1, 3, 3, 5));
        System.out.println("ReflectionUtils.forName: " + ReflectionUtils.forName("java.util.ArrayList"));
        System.out.println("AspectUtils.getClassArr: " + Arrays.toString(AspectUtils.getClassArr(new Object[]{"a", 1})));
        AtomicInteger checks = new AtomicInteger();
        // The condition counts its own calls and turns true on the second call, so within the 2000
        // ms limit the success callback runs and prints 2, as the wait tests expect.
        WaitUtils.waitThen(() -> checks.incrementAndGet() >= 2, 2000L,
                () -> System.out.println("WaitUtils.waitThen: condition met after " + checks.get() + " checks"),
                () -> System.out.println("WaitUtils.waitThen: timed out"));
    }

    private static void print(String job, Promise<?> promise) {
        System.out.println(job + ": data=" + promise.getData() + ", exception=" + promise.getException());
    }
}
