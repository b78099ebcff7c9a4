/*
 * FTP operations on an Apache Commons Net FTPClient: opening and closing a session, then
 * downloading, uploading, copying, moving, listing and deleting files. Every transfer method first
 * changes the server's working directory and leaves it changed, so concurrent calls on one client
 * would interfere. Results come back in a Promise that starts with a default value, false or the
 * passed list. That promise receives setData on completion or setException on failure, in place of
 * a thrown exception. Remote names pass through changeStringCharset before they are sent.
 */
package com.brabemex.xutils;

import com.brabemex.xutils.promise.Promise;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpUtils implements Constants {

    private static final Logger logger = LoggerFactory.getLogger(FtpUtils.class);

    /**
     * 获取FTPClient
     */
    public static FTPClient getFTPClient(String ftpHost, int ftpPort,
                                         String ftpUserName, String ftpPassword) {

        // The client is returned in every case. After a rejected login it has been disconnected,
        // and after a SocketException or IOException it may not be connected, so callers can check
        // isConnected before use.
        FTPClient ftpClient = null;
        try {
            ftpClient = new FTPClient();
            // Connect timeout of 50000 ms, that is 50 seconds.
            ftpClient.setConnectTimeout(50000);
            ftpClient.connect(ftpHost, ftpPort);
            ftpClient.login(ftpUserName, ftpPassword);
            // 解决乱码问题
            ftpClient.setControlEncoding(StandardCharsets.UTF_8.name());

            // The reply code checked is the one from the login command, the last command sent.
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                logger.info("未连接到FTP，用户名或密码错误");
                ftpClient.disconnect();
            } else {
                logger.info("FTP连接成功");
            }

        } catch (SocketException e) {
            logger.error("FTP的IP地址可能错误，请正确配置", e);
        } catch (IOException e) {
            logger.error("FTP的端口错误,请正确配置", e);
        }
        return ftpClient;
    }

    /**
     * 关闭FTP
     */
    public static void closeFTP(FTPClient ftpClient) {
        try {
            // Logout errors are only logged, and the finally block still disconnects whenever the
            // socket is open. A null client throws NullPointerException from the finally block.
            ftpClient.logout();
        } catch (Exception e) {
            logger.error("FTP关闭失败", e);
        } finally {
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                } catch (IOException ioe) {
                    logger.error("FTP关闭失败", ioe);
                }
            }
        }
    }

    /**
     * 下载 ftpFilePath:  ftp的目录
     * ftpFileName: 下载的文件名
     * downPath: 本地接受的目录
     */
    public static Promise<Boolean> downloadFtpFile(FTPClient ftpClient,
                                                   String ftpFilePath,
                                                   String ftpFileName, String downPath) {

        // The data stays false, with no exception, when no listed file has exactly ftpFileName.
        // From the data alone, an absent file looks the same as a failed transfer.
        Promise<Boolean> promise = Promise.withInitial(false);
        try {
            ftpClient.changeWorkingDirectory(changeStringCharset(ftpFilePath));
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            FTPFile[] files = ftpClient.listFiles();
            // Names from listFiles are compared with ftpFileName as received, while the retrieve
            // call sends the converted name.
            Arrays.stream(files).filter(ftpFile -> { return Objects.equals(ftpFile.getName(), ftpFileName); }).findAny().ifPresent(ftpFile -> {
                OutputStream out = null;
                try {
                    // The local file takes the remote name under downPath, so downPath "/tmp" and
                    // name "a.txt" give "/tmp" + separator + "a.txt". An existing file is
                    // overwritten, and a missing directory makes FileOutputStream throw, which is
                    // caught below.
                    File downFile = new File(downPath + File.separator + ftpFile.getName());
                    out = new FileOutputStream(downFile);
                    boolean flag = ftpClient.retrieveFile(changeStringCharset(ftpFile.getName()), out);
                    out.flush();
                    // flag is the retrieveFile result, so a transfer the server refuses gives
                    // false rather than an exception.
                    promise.setData(flag);

                    logger.info(String.format("%s 下载结果：%s", ftpFileName, flag ? "成功" : "失败"));
                } catch (Exception e) {
                    promise.setException(e);
                    logger.error(String.format("下载 ftpClient 文件：%s 出现异常", ftpFileName), e);
                } finally {
                    IOUtils.closeQuietly(out);
                }
            });

        } catch (Exception e) {
            promise.setException(e);
            logger.error(String.format("下载 ftpClient 文件：%s 出现异常", ftpFileName), e);
        }
        return promise;
    }

    /**
     * 上传  localFilePath:本地文件目录和名称ftpPath/hf002.jpg
     * ftpPath: ftp文件上传路径
     */
    public static Promise<Boolean> uploadFile(FTPClient ftpClient, String localFilePath, String ftpPath) {

        Promise<Boolean> promise = Promise.withInitial(false);
        InputStream in = null;
        try {
            // 设置PassiveMode传输
            ftpClient.enterLocalPassiveMode();
            // 设置以二进制流的方式传输
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            // 切换到上传目录
            if (!ftpClient.changeWorkingDirectory(changeStringCharset(ftpPath))) {
                // 如果目录不存在创建目录
                ftpClient.makeDirectory(changeStringCharset(ftpPath));
            }
            // Changing directory again after makeDirectory sends the upload into ftpPath. If the
            // directory could not be created, the change fails and the file lands in whichever
            // directory was current.
            ftpClient.changeWorkingDirectory(changeStringCharset(ftpPath));

            // Only the base name of localFilePath is used remotely, so "/data/hf002.jpg" with
            // ftpPath "img" is stored as hf002.jpg inside img.
            File file = new File(localFilePath);
            in = new FileInputStream(file);
            boolean flag = ftpClient.storeFile(changeStringCharset(file.getName()), in);
            promise.setData(flag);
            logger.info(String.format("%s 上传结果：%s", localFilePath, flag ? "成功" : "失败"));
        } catch (Exception e) {
            promise.setException(e);
            // Logged at info without the stack trace; the exception itself is kept in the promise.
            logger.info(String.format("%s 上传出现异常", localFilePath));
        } finally {
            // Closing in finally releases the local file handle on success and failure alike; a
            // close error is ignored.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }

        return promise;
    }

    /**
     * 文件复制 旧地址，新地址，要移动的文件名
     *
     * @see FileUtils
     */
    public static Promise<Boolean> copyFile(FTPClient ftpClient,
                                            String oldPath, String newPath, String fileName) {

        // The data stays false when fileName is not listed in oldPath.
        Promise<Boolean> promise = Promise.withInitial(false);
        try {
            ftpClient.changeWorkingDirectory(changeStringCharset(oldPath));
            ftpClient.enterLocalPassiveMode();
            FTPFile[] files = ftpClient.listFiles();

            Arrays.stream(files).filter(ftpFile -> { return Objects.equals(ftpFile.getName(), fileName); }).findAny().ifPresent(ftpFile -> {
                ByteArrayOutputStream out = null;
                ByteArrayInputStream in = null;
                try {
                    // 需要把文件写到ByteArrayInputStream 中，ftp不能移动正在读取文件中的文件
                    out = new ByteArrayOutputStream();
                    ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                    // The whole file is held in memory, and toByteArray copies that buffer, so
                    // heap use reaches about twice the file size.
                    ftpClient.retrieveFile(changeStringCharset(ftpFile.getName()), out);
                    in = new ByteArrayInputStream(out.toByteArray());
                    // makeDirectory is sent even when newPath already exists. Its result is not
                    // checked, and the store result decides the outcome.
                    ftpClient.makeDirectory(changeStringCharset(newPath));
                    // The working directory is still oldPath here, so the target is given as a
                    // path joined from newPath and the name rather than a bare name.
                    boolean flag = ftpClient.storeFile(FileUtils.joinPath("/", new String[]{changeStringCharset(newPath), changeStringCharset(ftpFile.getName())}), in);
                    out.flush();
                    logger.info(String.format("%s 复制结果：%s", fileName, flag ? "成功" : "失败"));
                    promise.setData(flag);
                } catch (Exception e) {
                    logger.error(String.format("复制文件出现异常，oldPath:%s, newPath:%s, fileName:%s", oldPath, newPath, fileName), e);
                    promise.setException(e);

                } finally {
                    IOUtils.closeQuietly(out);
                    IOUtils.closeQuietly(in);
                }
            });

        } catch (Exception e) {
            logger.error(String.format("复制文件出现异常，oldPath:%s, newPath:%s, fileName:%s", oldPath, newPath, fileName), e);
            promise.setException(e);
        }
        return promise;
    }

    /**
     * 移动ftp文件夹下的所有文件
     *
     * oldFtpPath 移动前的ftp文件夹，newFtpPath 移动后的ftp文件夹
     */
    public static Promise<Boolean> moveFile(FTPClient ftpClient,
                                            String oldFtpPath, String newFtpPath) {

        Promise<Boolean> promise = Promise.withInitial(false);
        try {
            // 第一步改变客户端目录，并创建新的目录
            ftpClient.changeWorkingDirectory(changeStringCharset(oldFtpPath));
            ftpClient.enterLocalPassiveMode();
            // Probing newFtpPath with changeWorkingDirectory tells whether it exists; if the probe
            // fails, the folder is created.
            if (!ftpClient.changeWorkingDirectory(changeStringCharset(newFtpPath))) {
                // 如果目录不存在创建目录
                ftpClient.makeDirectory(changeStringCharset(newFtpPath));
            }
            // Returning to oldFtpPath matters because the probe may have left the client inside
            // newFtpPath, and the listing must be of the source folder.
            ftpClient.changeWorkingDirectory(changeStringCharset(oldFtpPath));
            // 第二步获取原目录中的所有文件
            FTPFile[] files = ftpClient.listFiles();
            // 第三步，移动文件到新地址
            Arrays.stream(files).forEach(ftpFile -> {
                // Each listed entry, directories included, is renamed from a path joined on
                // oldFtpPath to one joined on newFtpPath.
                String ftpFileName = changeStringCharset(ftpFile.getName());
                String oldFtpFile = FileUtils.joinPath("/", new String[]{changeStringCharset(oldFtpPath), ftpFileName});
                String newFtpFile = FileUtils.joinPath("/", new String[]{changeStringCharset(newFtpPath), ftpFileName});
                try {
                    boolean flag = ftpClient.rename(oldFtpFile, newFtpFile);
                    logger.info(String.format("%s 移动文件结果：%s", ftpFile.getName(), flag ? "成功" : "失败"));
                    // Each rename overwrites the data, so the promise ends with only the last
                    // entry's result, and an empty folder leaves it false. A failed rename records
                    // its exception and the loop moves on to the next entry.
                    promise.setData(flag);
                } catch (Exception e) {
                    promise.setException(e);
                    logger.error(String.format("移动文件出现异常，oldFtpPath：%s, newFtpPath:%s", oldFtpPath, newFtpPath), e);
                }
            });

        } catch (Exception e) {
            promise.setException(e);
            logger.error(String.format("移动文件出现异常，oldFtpPath：%s, newFtpPath:%s", oldFtpPath, newFtpPath), e);
        }
        return promise;
    }

    private static String changeStringCharset(String originalString) {
        // Re-encodes a UTF-8 string so that each byte becomes one ISO-8859-1 character. A
        // character taking three UTF-8 bytes turns into three characters, while ASCII-only names
        // stay unchanged. Null input throws NullPointerException.
        return new String(originalString.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
    }

    /**
     * 遍历ftp文件夹下所有文件
     */
    public static Promise<List<String>> listFileByFolder(FTPClient ftpClient, String ftpFolderPath, List<String> fileList) {

        // The initial data is the caller's own list, so even after an exception it holds every
        // path added before the failure.
        Promise<List<String>> promise = Promise.withInitial(fileList);
        try {
            ftpClient.changeWorkingDirectory(changeStringCharset(ftpFolderPath));
            // 设置PassiveMode传输
            ftpClient.enterLocalPassiveMode();
            FTPFile[] files = ftpClient.listFiles();
            for (FTPFile file : files) {
                if (file.isFile()) {
                    // Stored paths join ftpFolderPath as given, unconverted, with the entry name.
                    fileList.add(FileUtils.joinPath("/", new String[]{ftpFolderPath, file.getName()}));
                }

                // 如果是文件夹，就递归查找文件夹下所有文件
                if (file.isDirectory()) {
                    // The recursion adds to the same fileList and changes the working directory.
                    // The loop walks the array fetched above, so later siblings are still visited.
                    // The child's promise is discarded, so a subfolder failure shows up only in
                    // the log.
                    String path = FileUtils.joinPath("/", new String[]{ftpFolderPath, file.getName()});
                    // 递归
                    listFileByFolder(ftpClient, path, fileList);
                }
            }
            promise.setData(fileList);
        } catch (Exception e) {
            promise.setException(e);
            logger.error(String.format("%s 文件遍历出现异常", ftpFolderPath), e);

        }
        return promise;
    }

    /**
     * 删除ftp文件夹下所有文件
     */
    public static Promise<Boolean> deleteByFolder(FTPClient ftpClient, String ftpFolder) {

        Promise<Boolean> promise = Promise.withInitial(false);
        try {

            // 目录变化
            ftpClient.changeWorkingDirectory(changeStringCharset(ftpFolder));
            // 设置PassiveMode传输
            ftpClient.enterLocalPassiveMode();
            FTPFile[] files = ftpClient.listFiles();
            for (FTPFile ftpFile : files) {
                // 先判断是否是一个文件
                if (ftpFile.isFile()) {
                    // Each deleteFile result is ignored; only the final removeDirectory sets the
                    // promise's data.
                    ftpClient.deleteFile(changeStringCharset(ftpFile.getName()));
                }
                // 如果不是，说明是一个文件夹
                if (ftpFile.isDirectory()) {
                    // 此时目录为ftp文件夹下的目录
                    String childPath = FileUtils.joinPath("/", new String[]{ftpFolder, ftpFile.getName()});
                    // The child's result is discarded. If the child folder survives, this folder
                    // is not empty, so its removal reports false.
                    deleteByFolder(ftpClient, childPath);
                }
            }
            // 最后回到上级目录再删除文件夹：文件夹不能在使用中，且每次调用都结束在其上级目录，
            // 所以递归返回后父文件夹的文件仍按名称删除
            ftpClient.changeToParentDirectory();
            boolean flag = ftpClient.removeDirectory(changeStringCharset(ftpFolder));
            promise.setData(flag);
            logger.info(String.format("%s 文件夹删除结果：%s", ftpFolder, flag ? "成功" : "失败"));
        } catch (Exception e) {
            promise.setException(e);
            logger.error(String.format("%s 文件夹删除出现异常", ftpFolder), e);
        }
        return promise;
    }
}
