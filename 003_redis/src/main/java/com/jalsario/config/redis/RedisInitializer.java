/*
 * Registers the Spring Session filter at servlet startup, backing HTTP sessions with
 * RedisSession's Redis configuration.
 */
package com.jalsario.config.redis;

import org.springframework.session.web.context.AbstractHttpSessionApplicationInitializer;

public class RedisInitializer extends AbstractHttpSessionApplicationInitializer {
	 public RedisInitializer() {
		// The base class loads RedisSession into its own root application context.
		super(RedisSession.class);
	}
}
