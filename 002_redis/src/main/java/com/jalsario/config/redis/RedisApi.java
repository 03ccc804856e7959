package com.jalsario.config.redis;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.core.script.RedisScript;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Component;

@Component
public class RedisApi {

	private static RedisTemplate<String, Object> redisTemplate;

	/**
	 * Setter injection fills the static field, so the static methods fail with a null template
	 * until the bean is created.
	 */
	@Autowired
	private void setRedisTemplate(RedisTemplate<String, Object> redisTemplate) {
		RedisApi.redisTemplate = redisTemplate;
	}

	public static void set(String key, Object value) {
		redisTemplate.opsForValue().set(key, value);
	}

	public static void set(String key, Object value, long timeout, TimeUnit unit) {

		if (null == unit) {

			unit = TimeUnit.SECONDS;
		}

		redisTemplate.opsForValue().set(key, value, timeout, unit);
	}

	public static Object get(String key) {

		return redisTemplate.opsForValue().get(key);
	}

	public static void delete(String key) {

		redisTemplate.delete(key);
	}
	
	/**
	 * ---------------------------------------分布式锁---------------------------------------
	 */
	private static final String DL_KEY_PREFIX = "XBZ.DISTRIBUTED.LOCK.";
	private static final String DL_KEY = "XBZ.DISTRIBUTED.LOCK.COMMON";
	// The lock's value is this process's id and the holding thread's id, so unlock deletes only
	// its own lock, and only while it still holds it.
	private static final String DL_VALUE = UUID.randomUUID() + ".";
	private static final RedisScript<Long> DL_UNLOCK = new DefaultRedisScript<Long>(
			"if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) end return 0",
			Long.class);

	/**
	 * 获取分布式锁
	 * 
	 * @param key -指定资源
	 * @param timeout -0:不阻塞,-1:一直阻塞
	 * @param sleep -重试间隔
	 * @param expire -超时
	 * @return
	 */
	public static boolean lock(final String key, final long timeout,
			final long sleep, final long expire) {
		try {
			return redisTemplate.execute(new RedisCallback<Boolean>() {
				public Boolean doInRedis(RedisConnection connection)
						throws DataAccessException {
					RedisSerializer<String> serializer = redisTemplate
							.getStringSerializer();

					byte[] redisKey = null;
					// A null or empty key maps to one shared key, so all such callers contend for
					// the same lock.
					if (key == null || key.length() == 0) {
						redisKey = serializer.serialize(DL_KEY);
					} else {
						redisKey = serializer.serialize(DL_KEY_PREFIX + key);
					}

					byte[] redisVal = serializer.serialize(DL_VALUE + Thread.currentThread().getId());

					long startMillis = System.currentTimeMillis();
					// Timeout -1 retries forever; timeout 0 tries once, without sleeping.
					do {

						if (connection.setNX(redisKey, redisVal)) {

							// Expire is given and set in milliseconds, so one under a second still
							// holds the key.
							connection.pExpire(redisKey, expire);
							return true;
						}
						else if (timeout != 0) {
							try {
								Thread.sleep(sleep);
							} catch (InterruptedException e) {
							}
						}
					} while (timeout == -1
							|| System.currentTimeMillis() - startMillis < timeout);
					return false;
				}
			});
		} 
		catch (Throwable e) {
			throw new RuntimeException("Distributed lock getting error!", e);
		}
	}

	/**
	 * 获取分布式锁 默认-10min:超时时间,100ms:重试间隔,60s:锁超时
	 * 
	 * @param key
	 * @return
	 */
	public static boolean lock(String key) {
		// Waits 600000 ms, retries every 100 ms, and holds the key for 60 s.
		return lock(key, 10 * 60 * 1000, 100, 60 * 1000);
	}

	/**
	 * 释放分布式锁
	 */
	public static void unlock(String key) {
		try {
			// Must map the key exactly as lock does; a key that this thread no longer holds stays.
			// Errors are ignored.
			String redisKey = null;
			if (key == null || key.length() == 0) {
				redisKey = DL_KEY;
			} else {
				redisKey = DL_KEY_PREFIX + key;
			}
			redisTemplate.execute(DL_UNLOCK, redisTemplate.getStringSerializer(), null,
					Collections.singletonList(redisKey), DL_VALUE + Thread.currentThread().getId());
		} catch (Throwable e) {
		}
	}
}
