/*
 * File helpers in two groups: the SD methods take names relative to the external storage root,
 * fixed once when the class loads, while delete, deleteFile, deleteDirectory and copy take full
 * paths. Writing goes through write2SDFromInput, which creates the directory and the file before
 * streaming into it. Deletion recurses through delete and deleteDirectory. Most methods report
 * failure by returning false or null and logging it, rather than by throwing.
 */
package com.gardavex.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Chunk size for write2SDFromInput: each read takes up to 4 KB.
     */
    private final static int FILESIZE = 4 * 1024;
    /**
     * It ends with a slash, so the names passed to the SD methods are appended to it directly.
     */
    private static final String SDPATH = Environment.getExternalStorageDirectory() + "/";

    public static File createSDFile(String fileName) throws IOException {
        File file = new File(SDPATH + fileName);
        // createNewFile returns false when the file already exists, and the File is returned
        // either way; it throws IOException if the parent directory is missing.
        boolean result = file.createNewFile();
        Log.d("file", "创建" + file.getAbsolutePath() + ":" + result);
        return file;
    }

    /**
     * 文件夹
     *
     * @param fileName
     * @return
     */
    public static File createSDDir(String fileName) {
        File dir = new File(SDPATH + fileName);

        // mkdirs returns false when the directory already exists, and that result is only logged.
        boolean result = dir.mkdirs();
        Log.d("file", "创建" + dir.getAbsolutePath() + ":" + result);
        return dir;
    }

    /**
     * 是否存sd卡在文件
     *
     * @param fileName
     * @return
     */
    public static boolean isSDFileExist(String fileName) {
        File file = new File(SDPATH + fileName);
        return file.exists();
    }

    /**
     * 是否存文件夹
     *
     * @param dirName
     * @return
     */
    public static boolean isSDDirExist(String dirName) {
        File file = new File(SDPATH + dirName);
        return file.exists() && file.isDirectory();
    }

    /**
     * 文件夹里所有目录或文件
     */
    public static String[] getSDDirFileList(String dirName) {
        File file = new File(SDPATH + dirName);
        if (file.exists() && file.isDirectory()) {
            // list() gives bare names, not paths; a missing path or one that is not a directory
            // yields an empty array rather than null.
            return file.list();
        }
        return new String[0];
    }

    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public static File write2SDFromInput(String path, String fileName, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            createSDDir(path);
            // path and fileName are joined with no separator, so path must end with one: "docs/"
            // and "a.txt" give "docs/a.txt" under SDPATH.
            file = createSDFile(path + fileName);
            output = new FileOutputStream(file);
            byte buffer[] = new byte[FILESIZE];
            while (true) {
                // read returns -1 at the end of the stream; any other count, including a short
                // read, is written exactly.
                int temp = input.read(buffer);
                if (temp == -1) {
                    break;
                }
                output.write(buffer, 0, temp);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure makes the result null, even if a partial file was already created; the
            // input stream is left for the caller to close.
            file = null;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    public static String getSDPATH() {
        return SDPATH;
    }

    /**
     * 删除文件 可以是文件或目录
     *
     * @param fileName
     * @return
     */
    public static boolean delete(String fileName) {
        // Works on the given path as is, not relative to SDPATH.
        File file = new File(fileName);
        if (!file.exists()) {
            System.out.println("删除文件失败：" + fileName + "文件不存在");
            return false;
        } else {
            if (file.isFile())
                return deleteFile(fileName);
            else
                return deleteDirectory(fileName);
        }
    }

    /**
     * 删除单个文件
     *
     * @param fileName
     * @return
     */
    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        if (file.isFile() && file.exists()) {
            // Returns true whenever a regular file was found, whatever delete() reports.
            file.delete();
            return true;
        } else {

            return false;
        }
    }


    public static boolean deleteSDFile(String fileName) {
        boolean flag = false;
        File file = new File(SDPATH + fileName);
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            flag = file.delete();
            Log.d("file", "删除" + fileName + ":" + flag);
            // flag is forced to true after the real delete() result is logged, so the return only
            // says whether the file existed.
            flag = true;
        } else
            Log.d("file", "删除" + fileName + ",文件不存在");
        return flag;
    }

    /**
     * 删除目录及目录下的文件
     *
     * @param dir
     * @return
     */
    public static boolean deleteDirectory(String dir) {
        // A trailing separator is added, so "/a/b" becomes "/a/b/".
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            System.out.println("删除目录失败" + dir + "目录不存在！");
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // Children are deleted depth-first, and the loop stops at the first failure, leaving the
        // remaining entries and the directory itself in place.
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
            // 删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag) {
            System.out.println("删除目录失败");
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            System.out.println("删除目录" + dir + "成功！");
            return true;
        } else {
            System.out.println("删除目录" + dir + "失败！");
            return false;
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     * @return boolean
     */
    public static boolean copy(String oldPath, String newPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            int byteread = 0; // 读取的字节数
            in = new FileInputStream(oldPath);
            byte[] buffer = new byte[1024 * 100];
            File newfile = new File(newPath);
            // When the target is absent, its parent is everything before the last "/", and that
            // parent is created together with any missing ancestors.
            if (!newfile.exists()) {
                String s = new String(newPath);
                int position = s.lastIndexOf("/");
                String tempnewpath = newPath.substring(0, position);
                File f = new File(tempnewpath);
                f.mkdirs();
            }
            out = new FileOutputStream(newPath);
            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }
            // The finally block still closes both streams after this return.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception, which has already been printed.
        return false;
    }

}
