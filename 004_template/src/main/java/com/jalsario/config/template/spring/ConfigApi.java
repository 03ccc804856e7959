package com.jalsario.config.template.spring;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 配置属性工具类。
 *
 */
@Component
public class ConfigApi implements EnvironmentAware {

	/**
	 * Static, as in FileApi, so the static helper works once Spring has created this bean.
	 */
	private static Environment environment;

	/**
	 * @see EnvironmentAware#setEnvironment(Environment)
	 */
	public void setEnvironment(Environment environment) {
		ConfigApi.environment = environment;
	}

	/**
	 * 返回配置属性，没有时返回 null
	 * 
	 * @param key
	 * @return
	 */
	public static String getProperty(String key) {
		return environment.getProperty(key);
	}

}
