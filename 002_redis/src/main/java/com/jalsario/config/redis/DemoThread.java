package com.jalsario.config.redis;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

import com.jalsario.config.Application;

public class DemoThread implements Runnable {
	
	public static int size = 100;

	@Override
	public void run() {
		try {
			Thread.sleep(500);

			// Null selects the shared common lock key, waiting up to ten minutes; size changes
			// only after acquiring it.
			if (RedisApi.lock(null)) {
				if (size > 0) {
					size--;
					System.out.println("抢票成功,剩余票数为：" + size);
				} else {
					System.out.println("抢票失败啦,剩余票数为：" + size);
				}
			}
		} catch (InterruptedException e) {
			return;
		} finally {
			RedisApi.unlock(null);
		}
	}
	
	public static void main(String[] args) throws InterruptedException {
		// RedisApi needs the application's context; no web server, so it can run beside the web
		// application. The context is closed after the last thread, so the program ends.
		ConfigurableApplicationContext context = new SpringApplicationBuilder(Application.class).web(false).run(args);
		
		size = 100; 
		
		Thread[] threads = new Thread[200];
		for (int i = 0; i < threads.length; i++) {

			threads[i] = new Thread(new DemoThread());
			threads[i].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		context.close();
	}
}
