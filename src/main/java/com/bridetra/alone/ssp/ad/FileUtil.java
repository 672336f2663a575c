/*
 * Static file and external-storage helpers. They create directories, report free space on external
 * storage, check whether it is mounted, and write and read whole files as bytes or UTF-8 text.
 * Write and read failures are printed and swallowed rather than thrown.
 */
package com.bridetra.alone.ssp.ad;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	/**
	 * 获得或创建文件夹，如果不存在则创建，否则返回已存在的
	 */
	public static File getOrCreateDir(String dir){
		File resultDir = new File(dir);
		if (!resultDir.exists()) {
			resultDir.mkdirs();
		}
		return resultDir;
	}
	
	/**
	 * Returns free bytes on external storage. Before API 18 the int getters are widened to long
	 * before multiplying, so 1,000,000 blocks of 4096 bytes gives 4,096,000,000 without int
	 * overflow.
	 */
	public static long getFreeSpace() {
		String sdPath = getSdCardPath();
		StatFs statF = new StatFs(sdPath);
		long blockSize, freeBlocks;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			freeBlocks = statF.getFreeBlocksLong();
			blockSize = statF.getBlockSizeLong();
		} else {
			freeBlocks = statF.getFreeBlocks();
			blockSize = statF.getBlockSize();
		}
		return freeBlocks * blockSize;
	}
	
	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
	
	/**
	 * 写入数据
	 */
	public static void writeBytes(String path, byte[] bytes, boolean append) {
        File file = new File(path);
		try (FileOutputStream outStream = new FileOutputStream(file, append)) {
			outStream.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 从path读取数据
	 * @param path 文件路径
	 */
	public static String readFile(String path) {
		String returnString = null;		
		File file = new File(path);
		try (InputStream is = new FileInputStream(file)) {
			returnString = readStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnString;
	}
	
	/**
	 * Sizes the buffer from available(), which for a file stream is the number of bytes remaining,
	 * and decodes the bytes as UTF-8.
	 */
	private static String readStream(InputStream is) throws IOException {
		int length = is.available();
		byte[] buffer = new byte[length];
		is.read(buffer);
		is.close();
		return new String(buffer,"UTF-8");
	}
	
	/**
	 * mkdir creates only the last path element, unlike getOrCreateDir's mkdirs, so nothing is
	 * created when a parent directory is missing.
	 */
	public static void createDir(String path){
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
	}
	
}
