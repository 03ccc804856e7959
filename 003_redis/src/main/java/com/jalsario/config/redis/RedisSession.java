package com.jalsario.config.redis;

import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.session.data.redis.RedisFlushMode;
import org.springframework.session.data.redis.config.annotation.web.http.EnableRedisHttpSession;
import org.springframework.session.web.http.CookieHttpSessionStrategy;
import org.springframework.session.web.http.DefaultCookieSerializer;

/**
 * 1800 seconds is 30 idle minutes; IMMEDIATE writes each session change to Redis at once, not when
 * the response commits.
 */
@EnableRedisHttpSession(maxInactiveIntervalInSeconds=1800, redisFlushMode=RedisFlushMode.IMMEDIATE)
public class RedisSession {

	/**
	 * Redis on localhost:6379; the Spring Boot application uses this one too. The pool has no limit,
	 * since a caller waiting in RedisApi.lock holds its connection.
	 */
	@Bean
	public JedisConnectionFactory connectionFactory() {
		JedisConnectionFactory connectionFactory = new JedisConnectionFactory();
		connectionFactory.getPoolConfig().setMaxTotal(-1);
		return connectionFactory;
	}

	@Bean
    public CookieHttpSessionStrategy cookieHttpSessionStrategy() {
        CookieHttpSessionStrategy strategy = new CookieHttpSessionStrategy();
        strategy.setCookieSerializer(new DefaultCookieSerializer());
        return strategy;
    }

}
