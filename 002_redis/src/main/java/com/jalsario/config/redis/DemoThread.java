package com.jalsario.config.redis;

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
	
	public static void main(String[] args){
		
		size = 100; 
		
		for (int i = 0; i < 200; i++) {

			new Thread(new DemoThread()).start();
		}
	}
}
