package com.jalsario.config.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * Runs DemoThread.main with standard output captured and checks the ticket lines: a hundred
 * successes counting remaining tickets down from 99 to 0, then a hundred failures at 0. A direct
 * Jedis connection to localhost then checks the common lock key was deleted.
 */
public class DemoThreadTest {

	@Test
	public void exactlyOneHundredOfTwoHundredThreadsGetATicket() throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(output, true, "UTF-8"));
		try {
			DemoThread.main(new String[0]);
		} finally {
			// Restored in finally so a failing run does not leave later tests printing into the
			// buffer.
			System.setOut(out);
		}

		List<String> expected = new ArrayList<String>();
		for (int size = 99; size >= 0; size--) {
			expected.add("抢票成功,剩余票数为：" + size);
		}
		for (int i = 0; i < 100; i++) {
			expected.add("抢票失败啦,剩余票数为：0");
		}
		List<String> tickets = new ArrayList<String>();
		for (String line : output.toString("UTF-8").split("\n")) {
			if (line.startsWith("抢票")) {
				tickets.add(line);
			}
		}
		assertEquals(expected, tickets);

		Jedis jedis = new Jedis("localhost");
		assertFalse(jedis.exists("XBZ.DISTRIBUTED.LOCK.COMMON"));
		jedis.close();
	}

}
