package com.jalsario.config.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * Checks RedisApi against a running Redis, reading keys directly with StringRedisTemplate. Values
 * are stored under plain keys, and each lock lives under XBZ.DISTRIBUTED.LOCK. plus its name, with
 * null and empty names sharing the COMMON key. Before each test the value key and every lock key
 * used here are deleted so a failed test cannot leave a lock held.
 */
@RunWith(SpringRunner.class)
@SpringBootTest
public class RedisApiTest {

	@Autowired
	private StringRedisTemplate stringRedisTemplate;

	@Before
	public void clean() {
		stringRedisTemplate.delete(Arrays.asList("test.value", "XBZ.DISTRIBUTED.LOCK.COMMON",
				"XBZ.DISTRIBUTED.LOCK.k", "XBZ.DISTRIBUTED.LOCK.other"));
	}

	@Test
	public void valuesAreSetReadAndDeletedUnderPlainKeys() {
		RedisApi.set("test.value", 42);
		assertEquals(42, RedisApi.get("test.value"));
		assertTrue(stringRedisTemplate.hasKey("test.value"));
		RedisApi.delete("test.value");
		assertNull(RedisApi.get("test.value"));

		RedisApi.set("test.value", "v", 5, null);
		long expire = stringRedisTemplate.getExpire("test.value");
		// Passing 5 with a null last argument still gives the key a TTL between 1 and 5 seconds.
		assertTrue(expire > 0 && expire <= 5);
	}

	@Test
	public void nullAndEmptyKeysShareTheCommonLock() {
		assertTrue(RedisApi.lock(null));
		// With a wait of 0 the attempt fails as soon as the key is held.
		assertFalse(RedisApi.lock("", 0, 100, 60000));
		RedisApi.unlock("");
		assertFalse(stringRedisTemplate.hasKey("XBZ.DISTRIBUTED.LOCK.COMMON"));
		assertTrue(RedisApi.lock("", 0, 100, 60000));
		RedisApi.unlock(null);
	}

	@Test
	public void heldKeyRefusesAtOnceUntilUnlocked() {
		assertTrue(RedisApi.lock("k", 0, 100, 60000));
		long expire = stringRedisTemplate.getExpire("XBZ.DISTRIBUTED.LOCK.k");
		// The last argument is in milliseconds: 60000 gives a TTL of at most 60 seconds.
		assertTrue(expire > 50 && expire <= 60);

		long start = System.currentTimeMillis();
		assertFalse(RedisApi.lock("k", 0, 100, 60000));
		assertTrue(System.currentTimeMillis() - start < 100);
		assertTrue(RedisApi.lock("other", 0, 100, 60000));

		RedisApi.unlock("k");
		assertTrue(RedisApi.lock("k", 0, 100, 60000));
		RedisApi.unlock("k");
		RedisApi.unlock("other");
	}

	@Test
	public void lockWaitsUntilItsTimeout() {
		assertTrue(RedisApi.lock("k"));
		long start = System.currentTimeMillis();
		assertFalse(RedisApi.lock("k", 300, 100, 60000));
		assertTrue(System.currentTimeMillis() - start >= 300);
		RedisApi.unlock("k");
	}

	@Test
	public void unlockLeavesALockThatExpiredAndWentToAnotherCaller() throws InterruptedException {
		assertTrue(RedisApi.lock("k", 0, 100, 500));
		assertTrue(stringRedisTemplate.hasKey("XBZ.DISTRIBUTED.LOCK.k"));
		Thread.sleep(600);
		// After the 500 ms lock expires another thread takes it, and unlock from this thread must
		// leave that holder's key in place.
		Thread other = new Thread(() -> RedisApi.lock("k", 0, 100, 60000));
		other.start();
		other.join();
		RedisApi.unlock("k");
		assertTrue(stringRedisTemplate.hasKey("XBZ.DISTRIBUTED.LOCK.k"));
	}

}
