/*
 * Reads the dictionary properties file from the classpath as UTF-8 once, when the class loads, and
 * answers lookups against it. getDict gathers every entry of one dictionary by scanning names for
 * the code prefix, while getDictItem reads a single key built the same way.
 */
package com.jalsario.config.dict;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * 字典工具类。字典在 dict.properties 中，每行 {@code 字典编码.条目编码=条目值}。
 *
 */
public final class DictApi {

	private static final Properties DICTS = new Properties();

	static {
		try {
			PropertiesLoaderUtils.fillProperties(DICTS,
					new EncodedResource(new ClassPathResource("com/jalsario/config/dict/dict.properties"), "UTF-8"));
		} catch (IOException e) {
			// A missing or unreadable file stops class initialisation, so every later call to
			// either method fails too.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 返回字典的全部条目（条目编码 → 条目值），没有该字典时返回 null
	 * 
	 * @param dcode
	 * @return
	 */
	public static Map<String, String> getDict(String dcode) {
		Map<String, String> dict = new LinkedHashMap<String, String>();
		// The trailing dot keeps a code like sex from matching keys such as sexes.1.
		String prefix = dcode + ".";
		for (String name : DICTS.stringPropertyNames()) {
			if (name.startsWith(prefix)) {
				dict.put(name.substring(prefix.length()), DICTS.getProperty(name));
			}
		}
		return dict.isEmpty() ? null : dict;
	}

	/**
	 * 返回字典条目，其 "value" 为条目值；没有该条目时返回空 Map
	 * 
	 * @param dcode
	 * @param code
	 * @return
	 */
	public static Map<String, String> getDictItem(String dcode, String code) {
		Map<String, String> item = new HashMap<String, String>();
		String value = DICTS.getProperty(dcode + "." + code);
		if (value != null) {
			item.put("value", value);
		}
		return item;
	}

}
