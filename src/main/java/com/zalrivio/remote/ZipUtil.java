/*
 * Packs a file, or a directory's contents, into a zip archive, and extracts a zip archive into a
 * directory, reporting progress through caller-supplied callbacks. zip walks the source tree
 * recursively and names each regular file's entry by its path below the source directory. unzip
 * reads the entries in turn, creates their parent folders and checks that each output path stays
 * under the output directory before writing it. zip reports failure by rethrowing the IOException,
 * while unzip turns it into a zipFail callback.
 */
package com.zalrivio.remote;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	/**
	 * zipStart runs before anything is opened, but zipEnd only runs on success, since an
	 * IOException skips it and is rethrown. For a directory source, its children go in at the top
	 * level, so source "a" holding "b/c.txt" yields the entry "b/c.txt".
	 */
	public static void zip(String src, String dest, ZipInterface zipInterface) throws IOException {
		File fout = null;
		File fsrc = null;
		ZipOutputStream out = null;
		try {
			zipInterface.zipStart();
			fout = new File(dest);
			fsrc = new File(src);
			out = new ZipOutputStream(new FileOutputStream(fout));
			if(fsrc.isFile()) {
				zipFileOrDirectory(out, fsrc, "");
			} else {
				File[] fs = fsrc.listFiles();
				// listFiles gives null when src is not a readable directory, for example when it
				// does not exist.
				if (fs == null) {
					throw new IOException("无法读取：" + src);
				}
				for(int i = 0; i < fs.length; i++) {
					zipFileOrDirectory(out, fs[i], "");
				}
			}
			zipInterface.zipEnd();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			if(out != null) {
				try {
					out.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	@SuppressWarnings("WeakerAccess")
    public interface ZipInterface {
		void zipStart();
		void zipEnd();
	}

	/**
	 * curPath is empty or ends with "/". Directories get no entry of their own; their files carry
	 * the directory name in their prefix instead.
	 */
	private static void zipFileOrDirectory(ZipOutputStream out, File fileSource, String curPath) throws IOException {
		FileInputStream in = null;
		try {
			if(!fileSource.isDirectory()) {
				byte[] bt = new byte[4096];
				in = new FileInputStream(fileSource);
				@SuppressWarnings("SpellCheckingInspection")
                ZipEntry entry = new ZipEntry(curPath + fileSource.getName());
				out.putNextEntry(entry);
				int length;
				while((length = in.read(bt)) != -1) {
					out.write(bt, 0, length);
				}
				out.closeEntry();
			} else {
				File[] files = fileSource.listFiles();
				if (files == null) {
					throw new IOException("无法读取：" + fileSource);
				}
	        	for (@SuppressWarnings("SpellCheckingInspection") File value : files) {
	        		zipFileOrDirectory(out, value, curPath + fileSource.getName() + "/");
	        	}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	// 解压条目在输出目录中的位置
	private static File entryFile(String outPathString, String name) throws IOException {
		// Canonical paths resolve ".." and links, so output "/out" with name "../x" resolves to
		// "/x" and is rejected.
		String basePath = new File(outPathString).getCanonicalPath();
		File target = new File(outPathString + File.separator + name);
		String targetPath = target.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/outer" from matching the prefix "/out".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("压缩条目超出输出目录：" + name);
		}
		return target;
	}

	// 解压缩完成的回调
	@SuppressWarnings("WeakerAccess")
    public interface UnZipInterface {
		/**
		 * unzip calls zipStart first, then zipSuccess or zipFail, then zipEnd.
		 */
		void zipStart();
		void zipFail();
		void zipSuccess();
		void zipEnd();
	}

	// 解压缩
	@SuppressWarnings("SpellCheckingInspection")
    public static void unzip(String zipFileString, String outPathString, UnZipInterface zipInterface) throws IOException {
		ZipFile zipFile = null;
		zipInterface.zipStart();
		try {
			zipFile = new ZipFile(zipFileString);
			Enumeration<?> enumeration = zipFile.entries();
			//noinspection SpellCheckingInspection
            File file = new File(outPathString);
			file.mkdirs();
			while(true) {
				try {
					if (!enumeration.hasMoreElements()) {
						break;
					}
					ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
					String szName = zipEntry.getName();
					InputStream in = null;
					FileOutputStream out = null;
					try {
						if (zipEntry.isDirectory()) {
							szName = zipEntry.getName();
							// Directory entry names end with "/", so "d/" becomes "d" before the
							// folder is made.
							szName = szName.substring(0, szName.length() - 1);
							//noinspection SpellCheckingInspection
                            File folder = entryFile(outPathString, szName);
							folder.mkdirs();
						} else {
							// Both "\" and "/" are treated as separators; for "a/b/c.txt" the
							// folder "a/b" is created before the file is written.
							int md = szName.lastIndexOf("\\");
							if(md != -1) {
								//noinspection SpellCheckingInspection
                                File folder = entryFile(outPathString, szName.substring(0, md));
								folder.mkdirs();
							}
							md = szName.lastIndexOf("/");
							if(md != -1) {
								File folder = entryFile(outPathString, szName.substring(0, md));
								folder.mkdirs();
							}
							//noinspection SpellCheckingInspection
                            File file1 = entryFile(outPathString, zipEntry.getName());
							in = zipFile.getInputStream(zipEntry);
							out = new FileOutputStream(file1);
							int len;
							byte[] buffer = new byte[1024];
							while((len = in.read(buffer)) != -1) {
								out.write(buffer, 0, len);
							}
							out.flush();
						}
					} catch (IOException ioe) {
						ioe.printStackTrace();
						// The wrapped exception reaches the catch below, which calls zipFail and
						// returns, so later entries are skipped and zipSuccess is never called.
						throw new IOException("解压失败：" + ioe.toString());
					} finally {
						if(in != null) {
							try {
								in.close();
							} catch (IOException ignored) {
								// close failures are ignored
							}
						}
						if(out != null) {
							try {
								out.close();
							} catch (IOException ignored) {
								// close failures are ignored
							}
						}
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
					zipInterface.zipFail();
					return;
				}
			}
			zipInterface.zipSuccess();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			zipInterface.zipFail();
		} finally {
			// This runs on every path, including the early return after zipFail, so zipEnd always
			// follows the outcome callback.
			zipInterface.zipEnd();
			if(zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException ignored) {
					// close failures are ignored
				}
			}
		}
	}
}
