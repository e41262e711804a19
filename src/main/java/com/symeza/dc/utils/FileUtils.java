/*
 * Helpers for files under external storage: creating files and directories, copying an InputStream
 * into a new file, existence checks, listing, and recursive deletion. Both write methods follow
 * the same steps: make the directory, create the file, copy in 4 KB chunks, and on error delete
 * the partial file and return null. The instance variant also posts progress and completion
 * messages to a Handler. It stops early when another thread clears its volatile flag through
 * setFlag.
 */
package com.symeza.dc.utils;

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
 * 文件处理
 * 
 */
public class FileUtils
{  
	/**
	 * Root of external storage with a trailing slash, fixed when the class is loaded.
	 */
	private static final String SDPATH = Environment.getExternalStorageDirectory() + "/";   
	private static final int FILESIZE = 4 * 1024; 
	/**
	 * Per-instance cancel switch. It is volatile so that setFlag(false) from another thread is
	 * seen by the copy loop.
	 */
	private volatile boolean flag = true;
	/**
	 * 在SD卡上创建文件 
	 */  
	public static File createSDFile(String fileName) throws IOException
	{  
		File file = new File(fileName);  
		// If the file already exists, createNewFile just returns false, so the existing file is
		// returned and FileOutputStream later truncates it.
		file.createNewFile();  
		return file;  
	}
	/**
	 * 在SD卡上创建目录 
	 */
	public static File createSDDir(String dirName)
	{
		File dir = new File(dirName);
		// mkdirs also returns false when the directory already exists, so the logged result alone
		// does not mean failure.
		boolean flag=dir.mkdirs();
		Log.d("csf", dirName+"创建结果："+flag);
		return dir;
	}
	/**
	 * 将InputStream写入SD卡
	 */
	public static File write2SDFromInput(String path,String fileName,InputStream inputStream)
	{
		File file = null; 
		OutputStream output = null;  
		try
		{  
			createSDDir(path);  
			// path and fileName are joined directly, so path must already end with a separator.
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);  
			byte buffer [] = new byte[FILESIZE];  
			int len;
			while((len = inputStream.read(buffer)) != -1)  
			{   
				output.write(buffer, 0, len);  
			}   
			output.flush();  
		} 
		catch(Exception e)
		{  
			e.printStackTrace();  
			// If the stream had been opened, the half-written file is removed. In every error case
			// the method signals failure by returning null.
			if (output != null) file.delete();
			file = null;
		}
		finally
		{  
			try
			{  
				if (output != null)
					output.close();  
			}  
			catch(IOException e)
			{  
				e.printStackTrace();  
			} 
		} 
		return file;  
	}
	public File write2SDFromInputCancelAbled(String path, String fileName,
			InputStream inputStream, Handler handler, int what, int count) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[FILESIZE];
			int len = -1;
			int downloadSize = 0;
			// The read comes before the flag check, so after a cancel one more chunk is read and
			// dropped. The partial file is then still returned, and the input stream is never
			// closed here.
			while ((len = inputStream.read(buffer)) != -1 && this.flag) {
				output.write(buffer, 0, len);
				downloadSize += len;
				if (handler != null) {
					Message msg =new Message();
					// 下载进度
					msg.arg1 = 10;
					msg.arg2 = downloadSize;
					msg.what = what;
					Bundle data = new Bundle();
					// Progress is the rounded percentage of count; for example, 2048 of 8192 bytes
					// gives "25%". The division is float math, so a count of 0 gives a nonsensical
					// figure rather than an exception.
					data.putString("desc", Math.round(downloadSize
							* 1.0f / count * 1.0f * 100f)
							+ "%");
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
			output.flush();
			// Sent only while the flag is still set, so a cancelled copy sends no completion
			// message.
			if(this.flag&&handler!=null){
				Message msg =new Message();
				// 下载完成
				msg.arg1 = 11;
				msg.arg2 = downloadSize;
				msg.what =what;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (output != null) file.delete();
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

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * 判断SD卡上的文件是否存在 
	 */
	public static boolean isSDFileExist(String fileName)
	{  
		File file = new File(fileName);
		return file.exists();   
	}
	/**
	 * 判断SD卡上的文件夹是否存在 
	 */
	public static boolean isSDDirExist(String dirName){
		File file = new File(dirName);
		return file.exists() && file.isDirectory();   
	}
	/**
	 * 获取SD卡上文件夹中的文件列表 
	 */
	public static String[] getSDDirFileList(String dirName){
		File file = new File(dirName);
		if(file.exists() && file.isDirectory()){
			// Paths that are missing or not directories give an empty array, but list itself can
			// still return null on an I/O error.
			return file.list();
		}else{
			return new String[0];
		}
	}

	public static String getSDPATH(){
		return SDPATH;   
	}
	/** 
	 * 删除文件，可以是单个文件或文件夹 
	 *  
	 * @param fileName
	 *            待删除的文件名 
	 * @return 文件删除成功返回true,否则返回false 
	 */  
	public static boolean delete(String fileName) {  
		File file = new File(fileName);    
		// A missing path returns false; otherwise the call goes to deleteFile or deleteDirectory
		// depending on the file type.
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
	 *            被删除文件的文件名 
	 * @return 单个文件删除成功返回true,否则返回false 
	 */  
	public static boolean deleteFile(String fileName) {  
		File file = new File(fileName);   
		if (file.isFile() && file.exists()) {  
			// The result of delete is not checked, so true means the file existed, not that
			// removal succeeded.
			file.delete();  
			System.out.println("删除单个文件" + fileName + "成功！");  
			return true;  
		} else {  
			System.out.println("删除单个文件" + fileName + "失败！");  
			return false;  
		}  
	}  
	/** 
	 * 删除目录及目录下的文件 
	 *  
	 * @param dir
	 *            要删除的目录的文件路径 
	 * @return 目录删除成功返回true,否则返回false 
	 */  
	public static boolean deleteDirectory(String dir) {  
		// 如果dir不以文件分隔符结尾，自动添加文件分隔符  
		if (!dir.endsWith(File.separator))  
			dir = dir + File.separator;   
		File dirFile = new File(dir);   
		// 如果dir对应的文件不存在，或者不是一个目录，则退出  
		if ((!dirFile.exists()) || (!dirFile.isDirectory())) {  
			System.out.println("删除目录失败" + dir + "目录不存在！");  
			return false;  
		}  
		// Deletion is depth-first. The loop stops at the first child that fails and leaves the
		// remaining children in place.
		boolean flag = true;  
		// 删除文件夹下的所有文件(包括子目录)  
		File[] files = dirFile.listFiles();  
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
}
