package com.jalsario.config.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.catalina.Context;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Tomcat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.session.ExpiringSession;
import org.springframework.session.data.redis.RedisOperationsSessionRepository;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.SpringServletContainerInitializer;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import com.jalsario.config.Application;

/**
 * Checks that HTTP sessions are kept in Redis in two setups: the Spring Boot application with a
 * test controller, and a bare embedded Tomcat whose only Spring hook is RedisInitializer passed
 * through SpringServletContainerInitializer. In both, the response sets a SESSION cookie and the
 * session it names is found in Redis.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = { Application.class, RedisSessionTest.SessionController.class }, webEnvironment = WebEnvironment.RANDOM_PORT)
public class RedisSessionTest {

	/**
	 * The caller's handler that keeps something in the session.
	 */
	@RestController
	public static class SessionController {

		@GetMapping("/session")
		public String session(HttpSession session) {
			// The attribute gives the test something to read back from the repository under the
			// returned id.
			session.setAttribute("name", "value");
			return session.getId();
		}
	}

	@Autowired
	private TestRestTemplate restTemplate;

	@Autowired
	private RedisOperationsSessionRepository sessionRepository;

	@Autowired
	private StringRedisTemplate stringRedisTemplate;

	@Test
	public void webApplicationKeepsSessionsInRedis() {
		String id = restTemplate.getForObject("/session", String.class);
		ExpiringSession session = sessionRepository.getSession(id);
		assertEquals("value", session.getAttribute("name"));
		// Sessions get a maximum inactive interval of 1800 seconds, thirty minutes.
		assertEquals(1800, session.getMaxInactiveIntervalInSeconds());
		assertTrue(restTemplate.getForEntity("/session", String.class).getHeaders().getFirst("Set-Cookie")
				.startsWith("SESSION="));
	}

	@Test
	public void servletContainerGetsTheSessionFilterFromRedisInitializer() throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
		// Port 0 lets the system pick a free port, read back from the connector after start.
		tomcat.setPort(0);
		Context context = tomcat.addContext("", null);
		// Tomcat's leak clean-up on stop needs java.io opened on Java 17.
		((StandardContext) context).setClearReferencesObjectStreamClassCaches(false);
		// RedisInitializer is handed over as the only initializer class found, so the session
		// filter can come only from it.
		context.addServletContainerInitializer(new SpringServletContainerInitializer(),
				Collections.<Class<?>>singleton(RedisInitializer.class));
		Tomcat.addServlet(context, "session", new HttpServlet() {
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
				request.getSession().setAttribute("name", "value");
			}
		});
		context.addServletMappingDecoded("/", "session");
		// getConnector creates the default connector before start, so the server listens.
		tomcat.getConnector();
		tomcat.start();
		try {
			URL url = new URL("http://localhost:" + tomcat.getConnector().getLocalPort() + "/");
			String cookie = ((HttpURLConnection) url.openConnection()).getHeaderField("Set-Cookie");
			assertTrue(cookie.startsWith("SESSION="));
			// The id is the cookie value up to the first semicolon, where the cookie attributes
			// begin.
			String id = cookie.substring("SESSION=".length(), cookie.indexOf(';'));
			// Spring Session stores each session under spring:session:sessions: followed by its
			// id.
			assertTrue(stringRedisTemplate.hasKey("spring:session:sessions:" + id));
		} finally {
			// stop and destroy run in finally so a failed assertion does not leave the server
			// running.
			tomcat.stop();
			tomcat.destroy();
		}
	}

}
