/*
 * Gives plain code static access to the Spring context and the resource settings, for looking up
 * resources, building upload paths and copying or closing streams. Spring fills both static fields
 * when it creates this component, and every lookup reads them, so none may run before that.
 * getResource tries the file root and then the classpath root, and the upload helpers fold
 * separators into single '/'.
 */
package com.jalsario.config.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

/**
 * 文件操作工具类。
 *
 */
@Component
public class FileApi implements ApplicationContextAware {

	private static ApplicationContext applicationContext;
	private static ResourceConfig resourceConfig;
	
	/**
	 * A private setter injection stores the bean in a static field, which every static method
	 * shares.
	 */
	@Autowired
	private void setResourceConfig(ResourceConfig resourceConfig) {
		FileApi.resourceConfig = resourceConfig;
	}

	
	/**
	 * @see ApplicationContextAware#setApplicationContext(ApplicationContext)
	 */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		FileApi.applicationContext = applicationContext;
	}
	
	/**
	 * 返回 {@link ApplicationContext}
	 * 
	 * @return
	 */
	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}
	
	/**
	 * 返回 classpath 中的静态文件。
	 * 
	 * @param path
	 * @return
	 */
	public static Resource getClassResource(String path) {
		StringBuilder resourcePath = new StringBuilder(32);
		// Root and path are joined as they are, with no separator added, so path must start with
		// one unless the root ends with one.
		resourcePath.append(resourceConfig.getRootStatic());
		resourcePath.append(path);
		return applicationContext.getResource(resourcePath.toString());
	}
	
	/**
	 * 返回 {@link ResourceConfig#getRootFile()} 中的静态文件。
	 * 
	 * @param path
	 * @return
	 */
	public static Resource getFileResource(String path) {
		StringBuilder resourcePath = new StringBuilder(32);
		resourcePath.append(resourceConfig.getRootFile());
		resourcePath.append(path);
		return applicationContext.getResource(resourcePath.toString());
	}
	
	/**
	 * 返回文件资源，先去 {@link ResourceConfig#getRootFile()} 中取，
	 * 如果取不到再去 {@link ResourceConfig#getRootStatic()} 中取。
	 * 
	 * @param path
	 * @return
	 */
	public static Resource getResource(String path) {
		// The context returns a handle even for a missing file, so exists() decides; if neither
		// root has the file, the classpath handle still comes back and the caller must check it.
		Resource resource = getFileResource(path);
		if(resource == null || !resource.exists()) {
			resource = getClassResource(path);
		}
		return resource;
	}
	
	/**
	 * 返回 {@link ResourceConfig} 对象
	 * 
	 * @see ResourceConfig
	 * @return
	 */
	public static ResourceConfig getResourceConfig() {
		return FileApi.resourceConfig;
	}

	/**
	 * 返回上传文件目录的真实路径
	 * 
	 * @param path
	 * @return
	 */
	public static String getUploadRealPath(String path) {
		StringBuilder realPath = new StringBuilder();
		realPath.append(resourceConfig.getRoot());
		realPath.append("/upload");
		// Each run of '/' or '\' becomes one '/', and a '/' goes before a non-separator first
		// character; for example, "a\\b/" gives root + "/upload/a/b/", "//x" gives root +
		// "/upload/x", and a null or empty path gives root + "/upload".
		boolean isFileSeparator = false;
		if(path != null && path.length() > 0) {
			for(int i=0; i<path.length(); i++) {
				char c = path.charAt(i);
				if(c == '\\' || c == '/') {
					if(isFileSeparator) {
						continue;
					} else {
						realPath.append('/');
					}
					isFileSeparator = true;
				} else {
					if(i == 0) {
						realPath.append('/');
					}
					realPath.append(c);
					isFileSeparator = false;
				}
			}
		}
		return realPath.toString();
	}

	/**
	 * 返回上传文件的映射名
	 * 
	 * @param path
	 * @return
	 */
	public static String getUploadMapping(String path) {
		// Same separator rules as getUploadRealPath without the root prefix, so "x/y" gives
		// "/upload/x/y".
		StringBuilder realPath = new StringBuilder("/upload");
		boolean isFileSeparator = false;
		if(path != null && path.length() > 0) {
			for(int i=0; i<path.length(); i++) {
				char c = path.charAt(i);
				if(c == '\\' || c == '/') {
					if(isFileSeparator) {
						continue;
					} else {
						realPath.append('/');
					}
					isFileSeparator = true;
				} else {
					if(i == 0) {
						realPath.append('/');
					}
					realPath.append(c);
					isFileSeparator = false;
				}
			}
		}
		return realPath.toString();
	}
	
	/**
	 * 关闭输入流
	 * 
	 * @param inputStream
	 */
	public static void closeInputStream(InputStream inputStream) {
		if(inputStream != null) {
			try {
				// A failing close is ignored so the call can sit in a finally block without
				// another try.
				inputStream.close();
			} catch(IOException e) {}
		}
	}

	/**
	 * 关闭输出流
	 * 
	 * @param outputStream
	 */
	public static void closeOutputStream(OutputStream outputStream) {
		if(outputStream != null) {
			try {
				outputStream.close();
			} catch(IOException e) {}
		}
	}

	/**
	 * 关闭 {@link Reader}
	 * 
	 * @param reader
	 */
	public static void closeReader(Reader reader) {
		if(reader != null) {
			try {
				reader.close();
			} catch(IOException e) {}
		}
	}

	/**
	 * 关闭 {@link Writer}
	 * 
	 * @param writer
	 */
	public static void closeWriter(Writer writer) {
		if(writer != null) {
			try {
				writer.close();
			} catch(IOException e) {}
		}
	}
	
	/**
	 * 将输入流内容写入文件
	 * 
	 * @param inputStream
	 * @param file
	 * @param autoClose
	 * @return
	 */
	public static boolean writeFile(InputStream inputStream, File file, boolean autoClose) {
		boolean returnVal = false;
		try {
			// A null parent means a bare file name relative to the working directory, which needs
			// no folder; if mkdirs fails, the copy throws and false is returned.
			if(file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// Without copy options Files.copy throws FileAlreadyExistsException, an IOException,
			// when the target exists, so an existing file is not overwritten and false is
			// returned.
			Files.copy(inputStream, file.toPath());
			returnVal = true;
		} catch (IOException e) {
			returnVal = false;
		} finally {
			// With autoClose the stream is closed on success and on failure alike; with false the
			// caller keeps it open.
			if(autoClose && inputStream != null) {
				closeInputStream(inputStream);
			}
		}
		return returnVal;
	}
	
	/**
	 * 将输入流内容写入文件
	 * 
	 * @param inputStream
	 * @param file
	 * @return
	 */
	public static boolean writeFile(InputStream inputStream, File file) {
		return writeFile(inputStream, file, true);
	}
	
	/**
	 * 将输入流内容写入文件
	 * 
	 * @param inputStream
	 * @param file
	 * @return
	 */
	public static boolean writeFile(InputStream inputStream, String file) {
		return writeFile(inputStream, new File(file), true);
	}
	
}
