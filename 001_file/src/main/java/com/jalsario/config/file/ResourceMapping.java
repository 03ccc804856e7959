/*
 * Registers each URL pattern from ResourceConfig with Spring MVC, served from the locations paired
 * with it.
 */
package com.jalsario.config.file;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

/**
 * 资源映射
 * 
 */
@Configuration
public class ResourceMapping extends WebMvcConfigurerAdapter {

	@Override
	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		String[] resourceHandlers = FileApi.getResourceConfig().getResourceHandlers();
		String[] resourceLocations = FileApi.getResourceConfig().getResourceLocations();
		// Both arrays come from the same init pass and have equal length, so the handler count
		// bounds both.
		int len = resourceHandlers != null && resourceLocations != null ? resourceHandlers.length : 0;
		for(int i=0; i<len; i++) {
			if(resourceHandlers[i] != null && resourceHandlers[i].length() > 0 && resourceLocations[i] != null && resourceLocations[i].length() > 0) {
				// One location string may hold several locations separated by '|', each served
				// under the same pattern.
				registry.addResourceHandler(resourceHandlers[i]).addResourceLocations(resourceLocations[i].split("\\|"));
			}
		}
		super.addResourceHandlers(registry);
	}

}
