/*
 * Builds paths under the app's private files directory, creates, reads, writes, copies and deletes
 * files there, and makes random time-based file names. Every base-path getter goes through
 * getAppBasePath, which caches the files-directory path in a static field on first use and appends
 * one of the fixed relative folder constants. The write methods call makeDirs first so the parent
 * folder exists, and makeDirs relies on getFolderName to cut off the last path segment. I/O
 * failures in the read and write helpers surface as an unchecked RuntimeException rather than a
 * false return.
 */
package com.telririx.lib.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Random;

public class FileUtils {
    /**
     * Each folder constant starts and ends with a separator, so a base-path getter yields filesDir
     * + "/assets/note/images/thumb/" and callers append a bare file name.
     */
    public final static String PIC_NETWORK_PATH = "/assets/note/images/network/";//网络图片目录
    public final static String PIC_JOIN_PATH = "/assets/note/images/";//拼接文件存放目录
    public final static String PIC_FETCH_PATH = "/assets/note/images/success/";//抠图目录
    public final static String PIC_THUMB_PATH = "/assets/note/images/thumb/";//缩略图目录
    public final static String PIC_NON_PATH = "/assets/note/images/violation/";//违规图片目录
    private final static String PIC_BASE64_JOIN_PATH = "/assets/note/images/base64/";//拼接图片base64目录
    public final static String PIC_THUMB_BASE64_PATH = "/assets/note/images/thumb/base64/";//缩略图base64目录

    private final static String JS_JOIN_PATH = "/assets/static/js/";//js文件目录

    private final static String MARK_PATH = "/assets/note/data/";//标注（即笔记）存放路径
    private final static String MARK_TEMP_PATH = "/assets/note/data/temp/";//临时标注

    private final static String DOC_PATH = "/assets/doc/";//打开文档目录
    private final static String DOC_DOWN_PATH = "/assets/doc/down/";//下载文档目录

    /**
     * Filled lazily by getAppBasePath; stays empty until the first call that supplies a Context.
     */
    private static String appBasePath = "";

    /**
     * 删除目标（文件或文件夹）
     *
     * @param filePath 文件路径
     *                 <br>
     *                 删除目标成功：return true;(如果文件路径为空或者要删除的目标不存在，也算成功)<br>
     *                 删除目标失败：return false;
     */
    public static boolean deleteFile(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return true;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        // Something that exists but is neither a regular file nor a directory is left in place and
        // reported as a failure.
        if (!file.isDirectory()) {
            return false;
        }

        // Children are removed depth-first and their individual results are ignored; if anything
        // is left behind, the final delete of the still non-empty directory returns false.
        File[] subFiles = file.listFiles();
        for (File subFile : subFiles) {
            if (subFile.isFile()) {
                subFile.delete();
            } else if (subFile.isDirectory()) {
                deleteFile(subFile.getAbsolutePath());
            }
        }
        return file.delete();
    }

    /**
     * Only the first call reads context.getFilesDir(); later calls return the cached string and
     * ignore the Context passed in.
     */
    public static String getAppBasePath(Context context) {
        if (TextUtils.isEmpty(appBasePath)) {
            appBasePath = context.getFilesDir().getPath();
        }
        return appBasePath;
    }

    /**
     * Returns prefix + three random capitals + "_" + 17-digit SF timestamp + a random number
     * 1000–9999 + upper-cased extension, so calls within the same millisecond are told apart only
     * by the random parts.
     */
    public static String getCreateFileName(String prefix, String filename) {
        // 获取文件后缀  
        int pointLocation = filename.lastIndexOf(".");
        String ext = ".JPG";
        // The substring keeps the dot, so "a.png" yields ".png", and a name without a dot keeps
        // the ".JPG" default.
        if (pointLocation != -1) {
            ext = filename.substring(pointLocation);
        }
        long currentTimeMillis = System.currentTimeMillis();
        // ext always holds at least the dot here, so this check never skips the upper-casing.
        if (!TextUtils.isEmpty(ext)) {
            ext = ext.toUpperCase();
        }
        // The length counts the dot: ".JPEG" (5) is kept, while ".BACKUP" (7) falls back to
        // ".JPG".
        if (ext.length() > 5) {
            ext = ".JPG";
        }
        // (int) (Math.random() * 9000) is 0–8999, so adding 1000 always gives exactly four digits.
        return prefix + getRandomUpperStr(3) + "_" + SF.format(currentTimeMillis) +
                ((int) (Math.random() * 9000) + 1000) + ext;
    }

    public static String getDocBasePath(Context context) {
        return getAppBasePath(context) + DOC_PATH;
    }

    public static String getDocDownBasePath(Context context) {
        return getAppBasePath(context) + DOC_DOWN_PATH;
    }

    public static String getFetchPicBasePath(Context context) {
        return getAppBasePath(context) + PIC_FETCH_PATH;
    }

    /**
     * 根据文件路径获取所在文件夹的路径
     *
     * @param filePath 文件完整路径
     * @return
     */
    private static String getFolderName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        // Cuts at the last separator: "/hello/world/simple.doc" gives "/hello/world", while both
        // "simple.doc" and "/simple.doc" (separator at index 0) give "".
        int filePos = filePath.lastIndexOf(File.separator);
        return (filePos == -1) ? "" : filePath.substring(0, filePos);
    }

    public static String getJsBasePath(Context context) {
        return getAppBasePath(context) + JS_JOIN_PATH;
    }

    /**
     * Same layout as getCreateFileName but ends with imgID's last four decimal digits instead of
     * an extension; the remainder is not zero-padded, so 123456 adds "3456", 7 adds "7", and a
     * negative id keeps its minus sign.
     */
    public static String getKey(String prefix, long imgID) {
        long currentTimeMillis = System.currentTimeMillis();
        long idSuffix = imgID % 10000;
        return prefix + getRandomUpperStr(3) + "_" + SF.format(currentTimeMillis) +
                ((int) (Math.random() * 9000) + 1000) + idSuffix;
    }

    public static String getMarkBasePath(Context context) {
        return getAppBasePath(context) + MARK_PATH;
    }

    public static String getMarkTempBasePath(Context context) {
        return getAppBasePath(context) + MARK_TEMP_PATH;
    }

    public static String getNetworkPicBasePath(Context context) {
        return getAppBasePath(context) + PIC_NETWORK_PATH;
    }

    /**
     * 获取一个指定长度的随机字符串
     *
     * @param length 字符串长度
     * @return
     */
    public static String getRandomUpperStr(int length) {
        // A fresh Random per call; each nextInt(26) picks one of the 26 capitals evenly, and a
        // length of 0 returns an empty string.
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(26);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    public static String getNonPicBasePath(Context context) {
        return getAppBasePath(context) + PIC_NON_PATH;
    }

    public static String getPicBasePath(Context context) {
        return getAppBasePath(context) + PIC_JOIN_PATH;
    }

    public static String getPicBase64BasePath(Context context) {
        return getAppBasePath(context) + PIC_BASE64_JOIN_PATH;
    }

    public static String getThumbBasePath(Context context) {
        return getAppBasePath(context) + PIC_THUMB_PATH;
    }

    public static String getThumbBase64BasePath(Context context) {
        return getAppBasePath(context) + PIC_THUMB_BASE64_PATH;
    }

    /**
     * Millisecond pattern giving 17 digits; as a static final it is initialised at class load, so
     * it is ready before any static method above uses it.
     */
    private static final SimpleDateFormat SF = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    /**
     * 判断是不是一个文件，如果路径为空或者文件不存在，则认为不是文件
     *
     * @param filePath 文件路径
     * @return <br>
     * 是一个存在的文件：return true;<br>
     * 文件不存在或者传入的文件路径指向一个文件夹：return false;<br>
     * 传入的文件路径为空：return false;
     */

    public static boolean isFileExist(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return (file.exists() && file.isFile());
    }

    /**
     * 判断是不是一个文件夹，如果路径为空或者文件不存在，则认为不是文件夹
     *
     * @param folderPath 文件夹路径
     * @return <br>
     * 是一个存在的文件夹：return true;<br>
     * 文件夹不存在或者传入的文件夹路径指向一个文件：return false;<br>
     * 传入的文件夹路径为空：return false;
     */

    public static boolean isFolderExist(final String folderPath) {
        if (TextUtils.isEmpty(folderPath)) {
            return false;
        }

        File f = new File(folderPath);
        return (f.exists() && f.isDirectory());
    }

    /**
     * 创建文件所在的文件夹
     *
     * @param filePath 完整的文件路径（例：/hello/world/simple.doc)
     * @return 如果文件夹已存在：直接return true
     * 文件夹不存在：创建文件夹，成功return true,失败return false;
     * 文件路径为空或者没有上级文件夹：return false;
     */
    private static boolean makeDirs(String filePath) {
        // A root-level or bare file name gives an empty folder name, so nothing is created and
        // false comes back.
        String folderName = getFolderName(filePath);
        if (TextUtils.isEmpty(folderName)) {
            return false;
        }
        File file = new File(folderName);
        // The exists check comes first because mkdirs returns false for a directory that is
        // already there; a plain file at that path makes both sides false.
        return (file.exists() && file.isDirectory()) || file.mkdirs();
    }


    /**
     * 创建文件目录
     *
     * @param path
     * @return
     */
    public static boolean makeFolders(String path) {
        // The argument is treated as a file path, so only its parent is created: "/a/b/c" makes
        // "/a/b", while "/a/b/" makes "/a/b" itself.
        return makeDirs(path);
    }

    /**
     * 根据文件路径读取内容
     *
     * @return 一串文件内容
     */
    public static StringBuilder readFile(String filePath, String charsetName) {
        StringBuilder fileContent = new StringBuilder("");
        File file = new File(filePath);
        BufferedReader reader = null;
        // A path that is not an existing regular file yields an empty builder rather than an
        // error.
        if (file.isFile()) {
            try {
                // An unsupported charsetName throws UnsupportedEncodingException, an IOException,
                // so it ends up as the RuntimeException below.
                InputStreamReader is = new InputStreamReader(new FileInputStream(file), charsetName);
                reader = new BufferedReader(is);
                String line;
                while ((line = reader.readLine()) != null) {
                    // The CRLF separator goes before each line once the builder holds text, so
                    // there is no trailing separator, original line endings become CRLF, and blank
                    // lines at the very start of the file add nothing.
                    if (!fileContent.toString().equals("")) {
                        fileContent.append("\r\n");
                    }
                    fileContent.append(line);
                }
                reader.close();
            } catch (IOException e) {
                throw new RuntimeException("IOException occurred. ", e);
            } finally {
                // Closes the reader when readLine throws; after a normal pass close runs a second
                // time, which has no effect on an already closed reader.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        throw new RuntimeException("IOException occurred. ", e);
                    }
                }
            }
        }
        return fileContent;
    }

    /**
     * 写入文件，并自动创建目录
     *
     * @param filePath   文件路径
     * @param content    内容
     * @param isContinue True表示往文件末尾附加内容
     * @return
     */
    public static boolean writeFile(String filePath, String content, boolean isContinue) {
        FileWriter fw = null;
        try {
            // The result of makeDirs is not checked; if the folder is missing, the FileWriter
            // constructor throws, so this method returns true or throws and never returns false.
            makeDirs(filePath);
            // isContinue true opens in append mode; false truncates any existing file.
            fw = new FileWriter(filePath, isContinue);
            fw.write(content);
            fw.close();
            return true;
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
    }

    /**
     * 保存文件使用
     */
    public static boolean writeFile(String s, InputStream in) {
        // Overwrites rather than appends.
        return writeFile(s, in, false);
    }

    /**
     * 保存文件使用
     */
    public static boolean writeFile(String s, InputStream in, boolean flag) {
        return writeFile(s != null ? new File(s) : null, in, flag);
    }

    /**
     * 保存文件使用
     */
    public static boolean writeFile(File file, InputStream in, boolean append) {
        // Copies in 1024-byte chunks until read returns -1; the caller hands ownership of the
        // stream to this method and must not use it afterwards.
        FileOutputStream out = null;
        try {
            // The absolute path is passed so that a relative File still has a parent folder for
            // makeDirs to resolve.
            makeDirs(file.getAbsolutePath());
            out = new FileOutputStream(file, append);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (FileNotFoundException ex) {
            throw new RuntimeException("FileNotFoundException occurred. ", ex);
        } catch (IOException ex) {
            throw new RuntimeException("IOException occurred. ", ex);
        } finally {
            // The input stream is also closed here, whether or not the output stream opened or
            // closed.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                throw new RuntimeException("IOException occurred. ", e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
    }

    /**
     * 复制文件
     *
     * @param sourceFilePath 源文件
     * @param destFilePath   目标文件
     * @return
     */
    public static boolean copyFile(String sourceFilePath, String destFilePath) {
        try {
            // On API 26+, Files.copy replaces an existing target; missing parent folders are
            // made first. Older versions go through writeFile, which creates them, overwrites
            // the target and throws unchecked on write errors. Only failures to open or copy the
            // source return false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                File sfile = new File(sourceFilePath);
                File tfile = new File(destFilePath);
                tfile.getParentFile().mkdirs();
                Files.copy(sfile.toPath(), tfile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                InputStream sin = new FileInputStream(sourceFilePath);
                // Returns writeFile's result, which is true or an unchecked exception; the source
                // stream is closed inside writeFile.
                return writeFile(destFilePath, sin);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
