package com.jalsario.config.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import com.jalsario.config.Application;

/**
 * Runs the application on a random port with an extra controller writing through getWriter, and
 * checks what the template filter does to responses: text pages and writer output get placeholders
 * filled in with a matching Content-Length, images pass unchanged, the output stream decodes and
 * encodes in the template charset, unknown values stay as written, and each request's language
 * follows its i18n cookie.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = { Application.class, TemplateFilterTest.WriterController.class }, webEnvironment = WebEnvironment.RANDOM_PORT)
public class TemplateFilterTest {

	/**
	 * The caller's handler that writes through getWriter().
	 */
	@RestController
	public static class WriterController {

		@GetMapping("/writer")
		public void writer(HttpServletResponse response) throws IOException {
			response.setContentType("text/plain");
			response.getWriter().print("ctx=${ctx} port=${config:local.server.port}");
		}
	}

	@Autowired
	private TestRestTemplate restTemplate;

	@LocalServerPort
	private int port;

	// Fetches a URL as raw bytes, adding a Cookie header only when one is given, so bodies compare
	// byte for byte.
	private ResponseEntity<byte[]> get(String url, String cookie) {
		HttpHeaders headers = new HttpHeaders();
		if (cookie != null) {
			headers.add("Cookie", cookie);
		}
		return restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<Void>(headers), byte[].class);
	}

	@Test
	public void textPagesAreFilledInWithTheirLength() {
		ResponseEntity<byte[]> page = get("/pages/t.html", null);
		assertEquals("a  " + port + " ${nope:x} b", new String(page.getBody()));
		// The length header must match the body after replacement, not the page's bytes before it.
		assertEquals(page.getBody().length, page.getHeaders().getContentLength());

		// ${ctx} is empty because the application runs at the root context.
		assertEquals("ctx= port=" + port, new String(get("/writer", null).getBody()));
	}

	@Test
	public void otherResponsesAreUntouched() throws IOException {
		ResponseEntity<byte[]> image = get("/images/p.png", null);
		assertArrayEquals(StreamUtils.copyToByteArray(new ClassPathResource("static/images/p.png").getInputStream()),
				image.getBody());
		assertEquals(image.getBody().length, image.getHeaders().getContentLength());
	}

	@Test
	public void streamHonoursTheTemplateCharset() throws IOException {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setContextPath("/app");
		MockHttpServletResponse response = new MockHttpServletResponse();
		response.setContentType("text/html");
		// Built on mock objects so GBK can be given as template charset; the bytes written are
		// GBK, not UTF-8.
		TemplateHttpServletResponseWrapper responseWrapper = new TemplateHttpServletResponseWrapper(request, response, "GBK");
		responseWrapper.getOutputStream().write("中文 ${ctx}".getBytes("GBK"));
		// finalyFlush pushes the buffered bytes through replacement into the mock response.
		responseWrapper.finalyFlush();
		assertArrayEquals("中文 /app".getBytes("GBK"), response.getContentAsByteArray());
	}

	@Test
	public void valuesAreFilledInAndMissingOnesLeftAsWritten() throws IOException {
		// Existing config values and dictionary items are filled in; an unknown dictionary, an
		// unknown item and a dictionary code with no item stay as written.
		assertEquals("config|idcard|config|男|女|${dict:none.1}|${dict:sex.9}|${dict:sex}||${nope:x}|你好",
				new String(get("/pages/values.html", null).getBody(), "UTF-8"));
	}

	@Test
	public void eachRequestGetsTheLanguageOfItsCookie() throws IOException {
		// Alternating cookies over twenty requests shows the language is chosen per request and
		// not carried over from the previous one.
		for (int i = 0; i < 20; i++) {
			String body = new String(get("/pages/values.html", i % 2 == 0 ? "i18n=en_US" : "i18n=zh_CN").getBody(), "UTF-8");
			assertEquals(i % 2 == 0 ? "Hello" : "你好", body.substring(body.lastIndexOf('|') + 1));
		}
	}

}
