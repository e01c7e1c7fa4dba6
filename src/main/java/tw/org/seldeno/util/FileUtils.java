/*
 * Shared file helpers reached through one lazily created instance: creating directories,
 * extracting ZIP archives from a path or a byte array, copying, writing and deleting files and
 * directory trees, and listing files by name ending. Each operation returns a boolean or only
 * logs. On failure it overwrites the shared message buffer, which getMessage exposes until the
 * next failure or clearMessageCache. Both unzip methods pass every entry name through
 * resolveEntryFile before writing. Directory deletion goes through deleteFile, so its failures
 * also land in the buffer.
 */
package tw.org.seldeno.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

public class FileUtils {
	
	private static final Logger logger = Logger.getLogger(FileUtils.class);
	
	private static FileUtils _instance = null;
	
	/**
	 * Holds only the text of the most recent failure. Successful calls leave it unchanged, so an
	 * old message can outlive later successes.
	 */
	private StringBuffer message;
	
	private FileUtils() {
		message = new StringBuffer();
	}
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards, so all callers
	 * share one message buffer.
	 */
	public static FileUtils getInstance() {
		if(_instance == null) {
			_instance = new FileUtils();
		}
		return _instance;
	}
	
	/**
	 * 創建檔案目錄
	 * 
	 * @param dirPath 目錄路徑
	 */
	public boolean createDirs(String dirPath) {
		// Returns true when mkdirs creates the directory and also when the path already exists.
		// Only exists() is checked, so an existing plain file at the path also counts as success.
		boolean isSuccess = false;
		File dir = new File(dirPath);
		if (!dir.exists()) {
			isSuccess = dir.mkdirs();
			logger.debug("Create dirs: " + dirPath);
		} else {
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * 解壓縮ZIP檔案
	 * 
	 * @param zipFilePath 壓縮檔路徑
	 * @param desDirPath zip內容解壓路徑
	 */
	public boolean unzipFile(String zipFilePath, String desDirPath) {
		
		boolean isSuccess = true;
		File desDir = new File(desDirPath);
		ZipFile zipFile = null;
		ZipEntry zipEntry = null;
		FileOutputStream fos = null;
		InputStream is = null;
		byte[] buffer = new byte[1024];
		int len = 0;
		//若路徑不存在則創建
		if (!desDir.exists()) {
			desDir.mkdirs();
		}
		try {
			// Failure here or on any later entry is caught below and returns false. Entries
			// already extracted stay on disk.
			zipFile = new ZipFile(zipFilePath);
			logger.debug("unzip: " + zipFilePath);
			//讀取zip中所有的項目
			for (Enumeration<? extends ZipEntry> entries = zipFile.entries();entries.hasMoreElements();) {
				
				zipEntry = entries.nextElement();
				// Throws IOException for a name that resolves outside desDirPath, which stops the
				// whole extraction at that entry.
				File entryFile = resolveEntryFile(desDirPath, zipEntry.getName());
				
				if (zipEntry.isDirectory()) {
					entryFile.mkdirs();
				} else {
					// A file entry can appear without a directory entry before it, so the parent
					// chain is created for each file. The built path has a slash after desDirPath,
					// so getParentFile has a parent to return.
					entryFile.getParentFile().mkdirs();
					is = zipFile.getInputStream(zipEntry);
					fos = new FileOutputStream(entryFile);
					
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						fos.flush();
					}
					// Each entry's streams are closed here, before the next entry opens its own.
					is.close();
					fos.close();
				}
			}
		} catch (IOException e) {
			isSuccess = false;
			message.setLength(0);
			message.append("解壓縮無法進行："+e.getMessage());
			logger.warn("解壓縮無法進行："+e.getMessage(), e);
		} finally {
			
			// Only matters when an exception interrupted an entry mid-copy. Close failures are
			// ignored so that the archive below still gets closed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
			is = null;
			
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {}
			}
			fos = null;
			
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {}
			}
			zipFile = null;
			
			System.gc();
		}
		
		return isSuccess;
		
	}
	
	/**
	 * Extracts an archive held in memory, reading the entries in stream order. zis.read returns -1
	 * at the end of the current entry, not the archive, so each inner loop writes exactly one
	 * entry.
	 */
	public boolean unzipFile(byte[] data, String desDirPath) {
		
		boolean isSuccess = true;
		ZipInputStream zis = null;
		ZipEntry zipEntry = null;
		FileOutputStream fos = null;
		byte[] buffer = new byte[1024];
		int len = 0;
		
		// Built outside the try, so a null data array throws from ByteArrayInputStream instead of
		// returning false.
		zis = new ZipInputStream(new ByteArrayInputStream(data));
		
		try {
			while ((zipEntry = zis.getNextEntry()) != null) {
				File entryFile = resolveEntryFile(desDirPath, zipEntry.getName());
				if (zipEntry.isDirectory()) {
					entryFile.mkdirs();
				} else {
					
					entryFile.getParentFile().mkdirs();
					fos = new FileOutputStream(entryFile);

					while ((len = zis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						fos.flush();
					}
					fos.close();
				}
			}
			// Logged only when every entry was written.
			logger.debug("unzip to " + desDirPath);
		} catch (IOException e) {
			isSuccess = false;
			message.setLength(0);
			message.append("fail to unzip: " + e.getMessage());
			logger.warn("fail to unzip: " + e.getMessage(), e);
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {}
			}
			zis = null;
			
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {}
			}
			fos = null;
			
			System.gc();
		}
		
		return isSuccess;
	}
	
	/**
	 * Builds the target as desDirPath/entryName and compares canonical paths, so ".." segments are
	 * resolved before the check. Example: desDirPath "/out" with entry "../x" resolves to "/x",
	 * which neither equals "/out" nor starts with "/out/", so it is rejected. Entry "a/b" resolves
	 * to "/out/a/b" and passes.
	 */
	private File resolveEntryFile(String desDirPath, String entryName) throws IOException {
		File entryFile = new File(desDirPath + "/" + entryName);
		String basePath = new File(desDirPath + "/").getCanonicalPath();
		String entryPath = entryFile.getCanonicalPath();
		// Adding the separator stops a sibling such as "/outside" from passing a prefix test
		// against "/out". A base that already ends with the separator, like the root, is used as
		// is.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!entryPath.equals(basePath) && !entryPath.startsWith(prefix)) {
			throw new IOException("zip entry is outside of the target dir: " + entryName);
		}
		return entryFile;
	}
	
	/**
	 * Tests writability by opening the file for output in append mode. A missing file returns
	 * false without any attempt to create it.
	 */
	public boolean canWrite(File file) {
		
		if (!file.exists()) {
			return false;
		}
		boolean isCopy = false;
		FileOutputStream fos = null;
		try {
			// append mode so the existing content is not truncated
			fos = new FileOutputStream(file, true);
			isCopy = true;
		} catch (FileNotFoundException e) {
			isCopy = false;
			message.setLength(0);
			message.append(e.getMessage());
			logger.warn(e.getMessage(), e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {}
			}
			fos = null;
			System.gc();
		}
		
		return isCopy;
	}
	
	/**
	 * 將來源檔案複製到目的路徑
	 * 
	 * @param srcPath 來源檔案路徑
	 * @param desPath 目標路徑
	 */
	public boolean copyFile(String srcPath, String desPath) {
		File srcFile = new File(srcPath);
		File desFile = new File(desPath);
		boolean isCopy = copyFile(srcFile, desFile);
		return isCopy;
	}
	
	public boolean copyFile(File srcFile, File destFile) {
		//來源檔案存在才拷貝
		// The paths are compared absolute and normalized, so "x" and "./x" are the same file.
		if (srcFile.exists() && !srcFile.getAbsoluteFile().toPath().normalize().equals(destFile.getAbsoluteFile().toPath().normalize())) {
			logger.debug("Copy from " + srcFile.getAbsolutePath());
			logger.debug("Copy  to  " + destFile.getAbsolutePath());
			boolean isCopy = false;
			FileInputStream fis = null;
			FileOutputStream fos = null;
			byte[] buffer = new byte[1024];
			int len = 0;
			try {
				// The destination is opened, and so created or truncated, before the source. If
				// reading fails midway, the partial copy stays in place.
				fos = new FileOutputStream(destFile);
				fis = new FileInputStream(srcFile);
				while ((len = fis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					fos.flush();
				}
				isCopy = true;
				logger.debug("Copy done!");
			} catch (IOException e) {
				isCopy = false;
				message.setLength(0);
				message.append("複製無法進行："+e.getMessage());
				logger.warn("複製無法進行："+e.getMessage(), e);
			} finally {
				
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {}
				}
				fis = null;
				
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {}
				}
				fos = null;
				
				System.gc();
			}
			
			return isCopy;
		}
		
		return false;
	}
	
	/**
	 * Writes the whole array in one call and replaces any existing content. Null data returns
	 * false before the file is opened.
	 */
	public boolean writeToFile(byte[] data, File destFile) {
		boolean isCopy = false;
		if(data == null) {
			return isCopy;
		}
		logger.debug("Copy  to  " + destFile.getAbsolutePath());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(destFile);
			fos.write(data, 0, data.length);
			fos.flush();
			isCopy = true;
		} catch (IOException e) {
			isCopy = false;
			message.setLength(0);
			message.append("fail to copy: " + e.getMessage());
			logger.warn("fail to copy: " + e.getMessage(), e);
		} finally {
			
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {}
			}
			fos = null;

			System.gc();
		}
		
		return isCopy;
	}
	
	public void deleteFile(String path) {
		File file = new File(path);
		deleteFile(file);
	}
	
	/**
	 * 刪除此檔案
	 * 
	 * @param file 檔案
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.delete()) {
				logger.debug("Delete: " + file.getAbsolutePath());
			} else {
				message.setLength(0);
				message.append("fail to delete: " + file.getAbsolutePath());
				logger.warn("fail to delete: " + file.getAbsolutePath());
			}
		}
	}
	
	/**
	 * 刪除此目錄內所有檔案
	 * 
	 * @param rootDirPath 目錄路徑
	 * @param deleteRoot 刪除根目錄
	 */
	public void deleteDirs(String rootDirPath, boolean deleteRoot) {
		File rootDir = new File(rootDirPath);
		deleteDirs(rootDir, deleteRoot);
	}
	
	/**
	 * 刪除此目錄內所有檔案
	 * 
	 * @param rootDir 目錄
	 * @param deleteRoot 刪除根目錄
	 */
	public void deleteDirs(File rootDir, boolean deleteRoot) {
		// Uses the absolute form so the equals test in deleteDir recognises the root. File.equals
		// compares path strings, and listFiles of an absolute directory yields absolute children.
		File topDir = new File(rootDir.getAbsolutePath());
		deleteDir(topDir, topDir, deleteRoot);
	}
	
	/**
	 * Post-order recursion: children are deleted before their directory because File.delete fails
	 * on a non-empty directory. When deleteRoot is false, only topFile itself is kept, and it is
	 * left empty. A file that cannot be deleted leaves its parents non-empty, so their deletions
	 * fail and are also recorded in the message.
	 */
	private void deleteDir(File topFile, File curFile, boolean deleteRoot) {
		if (curFile.isDirectory()) {
			for (File subFile : curFile.listFiles()) {
				deleteDir(topFile, subFile, deleteRoot);
			}
		}
		
		if (deleteRoot || !curFile.equals(topFile)) {
			deleteFile(curFile);
		}
		
	}
	
	/**
	 * Returns the files directly in dir whose names end with any of the given extensions. A
	 * missing or unlistable directory gives an empty array, and passing no extensions matches
	 * nothing.
	 */
	public File[] getFiles(String dir, String... extensions) {
		
		File workDir = new File(dir);
		
		FilenameFilter filter = new FontFilenameFilter(extensions);
		
		File[] fontFiles = workDir.listFiles(filter); 
		fontFiles = fontFiles == null ? new File[0] : fontFiles;
		
		return fontFiles;
	}
	
	/**
	 * 建立檔案篩選為目錄時通過 
	 * 
	 * @return 檔案篩選物件
	 */
	public FileFilter createDirectoryFilter() {
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				boolean isDir = file.isDirectory();
				return isDir;
			}
		};
		return filter;
	}
	
	public FilenameFilter createInputMethodTableFilter() {
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Accepts names ending with the TBL or DIC extension, with case taken as it is.
				boolean isTbl = name.endsWith(FileExt.TBL.getExtension());
				boolean isDic = name.endsWith(FileExt.DIC.getExtension());
				if(isTbl || isDic) {
					return true;
				}
				return false;
			}
		};
		return filter;
	}
	
	/**
	 * Removes only the files ending with the TFC extension directly inside dirPath, not those in
	 * subdirectories.
	 */
	public void deleteFCs(String dirPath) {
		File dir = new File(dirPath);
		FilenameFilter filter = getFcFileFilter();
		File[] fcFiles = dir.listFiles(filter);
		// listFiles returns null when dir is missing or is not a directory: nothing to delete.
		fcFiles = fcFiles == null ? new File[0] : fcFiles;
		for(File file : fcFiles) {
			deleteFile(file);
		}
	}
	
	private FilenameFilter getFcFileFilter() {
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				boolean isFc = name.endsWith(FileExt.TFC.getExtension());
				return isFc;
			}
		};
		return filter;
	}
	
	/**
	 * Clears the last failure text, so a later getMessage reports only failures after this call.
	 */
	public void clearMessageCache() {
		message.setLength(0);
	}
	
	public String getMessage() {
		return message.toString();
	}
	
}
