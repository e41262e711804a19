/*
 * Static helpers create, test, list and delete files and directories by path. One instance method
 * copies an input stream into a file in 4 KB chunks. While copying it posts progress and
 * completion messages to a Handler, and it stops early when the instance flag is cleared. Deletion
 * dispatches on file type and recurses through directories, removing children before their parent.
 */
package com.gardavex.pm.util;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 主要功能：文件读写工具类
 * 
 */

public class FileUtils {

	// 定义SD卡的根目录
	private static final String SDPATH = Environment.getExternalStorageDirectory() + "/";
	// 定义一个缓冲区
	private static final int FILESIZE = 4 * 1024;
	/**
	 * Read by the copy loop before it writes each chunk; calling setFlag(false) during a copy ends
	 * the loop.
	 */
	private boolean flag = true;

	/**
	 * 描述：创建一个文件
	 * 
	 * @param fileName
	 *            需要创建的文件名
	 * @return 返回一个已创建的文件
	 * @throws IOException
	 */
	public static File createSDFile(String fileName) throws IOException {
		File file = new File(fileName);
		// createNewFile returns false when the file already exists; that result is ignored and the
		// existing file is returned.
		file.createNewFile();
		return file;
	}

	/**
	 * 描述：创建目录
	 * 
	 * @param dirName
	 *            需要创建的目录名
	 * @return 返回一个已创建的目录
	 */
	public static File createSDDir(String dirName) {
		File dir = new File(dirName);
		// mkdirs reports false when the directory already exists, so a false log here does not
		// always mean failure; the File is returned either way.
		boolean f = dir.mkdirs();
		Log.d("csf", dirName + "\u521b\u5efa\u7ed3\u679c\uff1a"+f);
		return dir;
	}

	/**
	 * @param fileName
	 *            需要查询的文件名
	 * @return 一个boolean变量，文件存在时返回true，文件不存在时返回false
	 */
	public static boolean isSDFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * 
	 * @param dirName
	 *            需要查询的目录名
	 * @return 一个boolean变量，目录存在时返回true，目录不存在时返回false
	 */
	public static boolean isSDDirExist(String dirName) {
		File file = new File(dirName);
		return file.exists() && file.isDirectory();
	}

	/**
	 * 描述：获取目录下的所有文件
	 * 
	 * @param dirName
	 *            需要查询的目录名
	 * @return 文件列表
	 */
	public static String[] getSDDirFileList(String dirName) {
		File file = new File(dirName);
		return file.exists() && file.isDirectory() ? file.list() : new String[0];
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * @param path
	 *            需要保存的路劲
	 * @param fileName
	 *            需要保存的文件名
	 * @param input
	 *            读取数据的输入流
	 * @return 一个已经存入数据的文件
	 */
	public File write2SDFromInputCancelAbled(String path, String fileName, InputStream input, Handler h, int btnIndex, int fileSize) {
		File file = null;
		OutputStream output = null;
		try {
			// The path is joined to fileName without a separator, so path must already end with
			// one.
			FileUtils.createSDDir(path);
			file = FileUtils.createSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[FILESIZE];
			int len = 0;
			int eLen = 0;
			// The read happens before the flag test, so after cancellation one chunk may be read
			// and dropped unwritten.
			while ((len = input.read(buffer)) != -1 && flag) {
				output.write(buffer, 0, len);
				eLen += len;
				if (h != null) {
					Message msg = new Message();
					// arg1 10 marks a progress update, arg2 carries the bytes copied so far, and
					// what carries btnIndex so the receiver can tell copies apart.
					msg.arg1 = 10;
					msg.arg2 = eLen;
					msg.what = btnIndex;
					Bundle bd = new Bundle();
					// The percentage is bytes copied over fileSize, times 100, rounded. For
					// example, 2048 of 8192 gives "25%". A fileSize of 0 divides to infinity, and
					// Math.round returns Integer.MAX_VALUE.
					bd.putString("desc", Math.round(eLen * 1.0f / fileSize * 1.0f * 100) + "%");
					msg.setData(bd);
					h.sendMessage(msg);
				}
			}
			output.flush();
			// The completion message (arg1 11) is sent only when the copy was not cancelled. A
			// cancelled copy still returns the partly written file.
			if (flag && h != null) {
				Message msg = new Message();
				msg.arg1 = 11;
				msg.arg2 = eLen;
				msg.what = btnIndex;
				h.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null, but a file already created stays on disk.
			file = null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 获取SD卡根目录
	 */
	public static String getSDPATH() {
		return SDPATH;
	}
	
	
	/** 
     * 删除文件或目录 
     *  
     * @param filePath 
     *            被删除文件或目录的路径 
     * @return 删除成功返回true，否则返回false 
     */  
    public static boolean delete(String filePath) {  
        File file = new File(filePath);  
        // A missing path returns false without attempting deletion.
        if (!file.exists()) {  
            System.out.println("\u5220\u9664\u6587\u4ef6\u5931\u8d25\uff1a" + filePath + "\u6587\u4ef6\u4e0d\u5b58\u5728");  
            return false;  
        } else {  
            if (file.isFile()) {  
                return deleteFile(filePath);  
            } else {  
                return deleteDirectory(filePath);  
            }  
        }  
    }
    
    /** 
     * 删除单个文件 
     *  
     * @param filePath 
     *            被删除文件的文件名 
     * @return 文件删除成功返回true，否则返回false 
     */  
    public static boolean deleteFile(String filePath) {  
        File file = new File(filePath);  
        // The file is deleted only when the path exists and is a regular file; any failing check
        // returns false.
        if (file.isFile() && file.exists() && file.delete()) {  
            System.out.println("\u5220\u9664\u5355\u4e2a\u6587\u4ef6" + filePath + "\u6210\u529f\uff01");  
            return true;  
        } else {  
            System.out.println("\u5220\u9664\u5355\u4e2a\u6587\u4ef6" + filePath + "\u5931\u8d25\uff01");  
            return false;  
        }  
    } 
    
    /** 
     * 删除目录（文件夹）以及目录下的文件 
     *  
     * @param sPath 
     *            被删除目录的文件路径 
     * @return 目录删除成功返回true，否则返回false 
     */  
    public static boolean deleteDirectory(String sPath) {  
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符  
        if (!sPath.endsWith(File.separator)) {  
            // A trailing separator is added; new File drops it again when it normalizes the path.
            sPath = sPath + File.separator;  
        }  
        File dirFile = new File(sPath);  
        //如果dir对应的文件不存在，或者不是一个目录，则退出  
        if (!dirFile.exists() || !dirFile.isDirectory()) {  
            System.out.println("\u5220\u9664\u76ee\u5f55\u5931\u8d25" + sPath + "\u76ee\u5f55\u4e0d\u5b58\u5728\uff01");  
            return false;  
        }  
        boolean flag = true;  
        //删除文件夹下的所有文件(包括子目录)  
        File[] files = dirFile.listFiles();  
        // listFiles can return null, which the loop treats as no entries.
        for (int i = 0; files != null && i < files.length; i++) {  
            //删除子文件  
            if (files[i].isFile()) {  
                flag = deleteFile(files[i].getAbsolutePath());  
                // The first failed child deletion stops the loop, leaving the remaining entries in
                // place.
                if (!flag) break;  
            } //删除子目录  
            else {  
                flag = deleteDirectory(files[i].getAbsolutePath());  
                if (!flag) break;  
            }  
        }  
        if (!flag) {  
            System.out.println("\u5220\u9664\u76ee\u5f55\u5931\u8d25");  
            return false;  
        }  
        //删除当前目录  
        if (dirFile.delete()) {  
            System.out.println("\u5220\u9664\u76ee\u5f55" + sPath + "\u6210\u529f\uff01");  
            return true;  
        } else {  
            System.out.println("\u5220\u9664\u76ee\u5f55" + sPath + "\u5931\u8d25\uff01");  
            return false;  
        }  
    }  
}
