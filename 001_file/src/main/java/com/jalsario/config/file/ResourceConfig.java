/*
 * Holds the resource settings read from system.properties and turns the mappings into paired
 * arrays of URL patterns and locations. The root-directory and array getters all run init first,
 * which resolves the root through getRoot, substitutes placeholders and splits each mapping.
 * getRoot falls back to the classpath root found through FileApi's context, so that context must
 * already be set.
 */
package com.jalsario.config.file;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * 本程序的资源配置类。
 * 
 */
@Configuration
@ConfigurationProperties(prefix="resource")
@PropertySource(value = "classpath:com/jalsario/config/file/system.properties")
public class ResourceConfig {

	/**
	 * Static, so init runs once per class, not once per instance.
	 */
	private static boolean hasInit = false;

	/**
	 * 本机环境的绝对地址（根目录）
	 */
	private String root;
	/**
	 * 页面文件地址
	 */
	@Value("${resource.root.file}")
	private String rootFile;
	/**
	 * 静态文件地址
	 */
	@Value("${resource.root.static}")
	private String rootStatic;
	/**
	 * 映射的js目录
	 */
	@Value("${resource.mapping.js}")
	private String mappingJs;
	/**
	 * 映射的css目录
	 */
	@Value("${resource.mapping.css}")
	private String mappingCss;
	/**
	 * 映射的images目录
	 */
	@Value("${resource.mapping.images}")
	private String mappingImages;
	/**
	 * 映射的页面目录
	 */
	@Value("${resource.mapping.pages}")
	private String mappingPages;
	/**
	 * 映射的上传文件目录
	 */
	@Value("${resource.mapping.upload}")
	private String mappingUpload;
	/**
	 * 资源目录映射
	 */
	private String[] resourceHandlers;
	/**
	 * 资源目录指向
	 */
	private String[] resourceLocations;
	
	/**
	 * 设置资源目录
	 * 
	 * @param root
	 */
	public void setRoot(String root) {
		this.root = root;
	}
	
	/**
	 * 获得资源目录，未设置时使用 classpath 根目录
	 * 
	 * @return
	 */
	public String getRoot() {
		// The computed root is cached in the field, so the classpath lookup runs once; separators
		// are folded as in FileApi, so C:\app\classes becomes /C:/app/classes. Any failure, such
		// as a classpath root that is not a plain directory, is swallowed and the null or empty
		// value is returned.
		if (root == null || root.length() == 0) {
			try {
				StringBuilder realPath = new StringBuilder();
				boolean isFileSeparator = false;
				String rootClasses = FileApi.getApplicationContext().getResource("classpath:/").getFile().getAbsolutePath();
				for (int i = 0; i < rootClasses.length(); i++) {
					char c = rootClasses.charAt(i);
					if (c == '\\' || c == '/') {
						if (isFileSeparator) {
							continue;
						} else {
							realPath.append('/');
						}
						isFileSeparator = true;
					} else {
						if (i == 0) {
							realPath.append('/');
						}
						realPath.append(c);
						isFileSeparator = false;
					}
				}
				root = realPath.toString();
			} catch (Throwable e) {}
		}
		return root;
	}
	
	/**
	 * 获得页面目录
	 * 
	 * @return
	 */
	public String getRootFile() {
		this.init();
		return rootFile;
	}
	
	/**
	 * 获得静态目录
	 * 
	 * @return
	 */
	public String getRootStatic() {
		this.init();
		return rootStatic;
	}
	
	/**
	 * 替换路径中的占位符并生成资源映射
	 */
	private synchronized void init() {
		// Synchronized with the check, so concurrent getters do not substitute the placeholders
		// twice.
		if(!hasInit) {
			String root = this.getRoot();
			// Root placeholders are resolved first because the mapping values below are filled
			// with the already resolved rootFile and rootStatic. The values are put in literally, so
			// a root with backslashes stays as set.
			rootFile = rootFile.replace("{resource.root}", root);
			rootStatic = rootStatic.replace("{resource.root}", root);
			mappingJs = mappingJs.replace("{resource.root.file}", rootFile).replace("{resource.root.static}", rootStatic);
			mappingCss = mappingCss.replace("{resource.root.file}", rootFile).replace("{resource.root.static}", rootStatic);
			mappingImages = mappingImages.replace("{resource.root.file}", rootFile).replace("{resource.root.static}", rootStatic);
			mappingPages = mappingPages.replace("{resource.root.file}", rootFile).replace("{resource.root.static}", rootStatic);
			mappingUpload = mappingUpload.replace("{resource.root.file}", rootFile).replace("{resource.root.static}", rootStatic);
			// Each mapping must be "handler,location" with exactly one comma, or it is left out of
			// both lists; the lists grow together, so index i in both arrays is the same mapping,
			// in the order js, css, images, pages, upload.
			List<String> resourceHandlers = new ArrayList<String>();
			List<String> resourceLocations = new ArrayList<String>();
			String[] routes = null;
			routes = mappingJs.split(",");
			if(routes != null && routes.length == 2) {
				resourceHandlers.add(routes[0]);
				resourceLocations.add(routes[1]);
			}
			routes = mappingCss.split(",");
			if(routes != null && routes.length == 2) {
				resourceHandlers.add(routes[0]);
				resourceLocations.add(routes[1]);
			}
			routes = mappingImages.split(",");
			if(routes != null && routes.length == 2) {
				resourceHandlers.add(routes[0]);
				resourceLocations.add(routes[1]);
			}
			routes = mappingPages.split(",");
			if(routes != null && routes.length == 2) {
				resourceHandlers.add(routes[0]);
				resourceLocations.add(routes[1]);
			}
			routes = mappingUpload.split(",");
			if(routes != null && routes.length == 2) {
				resourceHandlers.add(routes[0]);
				resourceLocations.add(routes[1]);
			}
			this.resourceHandlers = resourceHandlers.toArray(new String[resourceHandlers.size()]);
			this.resourceLocations = resourceLocations.toArray(new String[resourceLocations.size()]);
			// Set last, so if an exception is thrown above, the flag stays false and the next
			// getter runs init again.
			hasInit = true;
		}
	}

	/**
	 * 获得资源引导
	 * 
	 * @return
	 */
	public String[] getResourceHandlers() {
		this.init();
		return resourceHandlers;
	}

	/**
	 * 获得资源指向
	 * 
	 * @return
	 */
	public String[] getResourceLocations() {
		this.init();
		return resourceLocations;
	}
	
}
