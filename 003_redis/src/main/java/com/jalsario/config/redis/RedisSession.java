package com.jalsario.config.redis;

import org.springframework.context.annotation.Bean;
import org.springframework.session.data.redis.RedisFlushMode;
import org.springframework.session.data.redis.config.annotation.web.http.EnableRedisHttpSession;
import org.springframework.session.web.http.CookieHttpSessionStrategy;
import org.springframework.session.web.http.RedisCookieSerializer;

/**
 * 1800 seconds is 30 idle minutes; IMMEDIATE writes each session change to Redis at once, not when
 * the response commits.
 */
@EnableRedisHttpSession(maxInactiveIntervalInSeconds=1800, redisFlushMode=RedisFlushMode.IMMEDIATE)
public class RedisSession {

	@Bean
    public CookieHttpSessionStrategy cookieHttpSessionStrategy() {
        CookieHttpSessionStrategy strategy = new CookieHttpSessionStrategy();
        strategy.setCookieSerializer(new RedisCookieSerializer());
        return strategy;
    }

}
