/*
 * Runs the application on a random port with resource.root pointed at target/file-root and checks
 * FileApi and ResourceConfig against it: the file root is searched before the classpath, uploads
 * are written at a real path and served at a mapped URL, separators are normalised, close helpers
 * swallow errors, and resource mappings are built from configured strings. The root is emptied
 * once before the tests so files from an earlier run cannot win.
 */
package com.jalsario.config.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ClassPathResource;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.FileSystemUtils;

@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = "resource.root=${user.dir}/target/file-root")
public class FileApiTest {

	private static final File ROOT = new File("target/file-root").getAbsoluteFile();

	@Autowired
	private TestRestTemplate restTemplate;

	@LocalServerPort
	private int port;

	@BeforeClass
	public static void emptyRoot() {
		FileSystemUtils.deleteRecursively(ROOT);
	}

	@Test
	public void pagesComeFromTheFileRootFirstThenTheClasspath() throws IOException {
		// Expected body of the classpath page as served, with the unknown ${nope:x} left as
		// written.
		String page = "a  " + port + " ${nope:x} b";
		assertEquals(new ClassPathResource("static/pages/t.html").getURL(), FileApi.getResource("pages/t.html").getURL());
		assertEquals(page, restTemplate.getForObject("/pages/t.html", String.class));

		// Writing the same relative path under the root makes it win over the classpath copy, both
		// for getResource and for the HTTP handler.
		assertTrue(FileApi.writeFile(new ByteArrayInputStream("file root".getBytes()), new File(ROOT, "pages/t.html")));
		assertEquals(new File(ROOT, "pages/t.html"), FileApi.getResource("pages/t.html").getFile());
		assertEquals("file root", restTemplate.getForObject("/pages/t.html", String.class));
	}

	@Test
	public void uploadWrittenAtItsRealPathIsServedAtItsMapping() {
		String realPath = FileApi.getUploadRealPath("a\\b.txt");
		assertEquals(ROOT.getPath() + "/upload/a/b.txt", realPath);
		assertTrue(FileApi.writeFile(new ByteArrayInputStream("first".getBytes()), realPath));
		// A second write to an existing path returns false and keeps the first content, as the GET
		// below shows.
		assertFalse(FileApi.writeFile(new ByteArrayInputStream("second".getBytes()), realPath));
		assertEquals("first", restTemplate.getForObject(FileApi.getUploadMapping("a\\b.txt"), String.class));
	}

	@Test
	public void uploadPathsNormaliseSeparators() {
		// Repeated and mixed separators collapse to one slash, a trailing one stays, and a null
		// name maps to the bare /upload prefix.
		assertEquals("/upload/x/y/", FileApi.getUploadMapping("\\x//y\\\\"));
		assertEquals(ROOT.getPath() + "/upload/a/b/c", FileApi.getUploadRealPath("a\\\\b//c"));
		assertEquals("/upload", FileApi.getUploadMapping(null));
	}

	@Test
	public void closeHelpersSwallowErrors() {
		// Each close throws IOException; the test passes only if none of it escapes, and a null
		// stream is accepted too.
		FileApi.closeInputStream(new ByteArrayInputStream(new byte[0]) {
			public void close() throws IOException {
				throw new IOException();
			}
		});
		FileApi.closeOutputStream(new ByteArrayOutputStream() {
			public void close() throws IOException {
				throw new IOException();
			}
		});
		FileApi.closeReader(new Reader() {
			public int read(char[] buffer, int offset, int length) {
				return -1;
			}

			public void close() throws IOException {
				throw new IOException();
			}
		});
		FileApi.closeWriter(new StringWriter() {
			public void close() throws IOException {
				throw new IOException();
			}
		});
		FileApi.closeInputStream(null);
	}

	@Test
	public void unsetRootIsTheClasspathRoot() {
		// With no root configured, the root is the absolute classpath root, which for tests is
		// target/test-classes.
		assertEquals(new File("target/test-classes").getAbsolutePath(), new ResourceConfig().getRoot());
	}

	@Test
	public void mappingsResolvePlaceholdersAndSkipAllButOneComma() {
		ResourceConfig config = new ResourceConfig();
		config.setRoot("/r");
		ReflectionTestUtils.setField(config, "rootFile", "file:{resource.root}/");
		ReflectionTestUtils.setField(config, "rootStatic", "classpath:/static/");
		ReflectionTestUtils.setField(config, "mappingJs", "/js/**,{resource.root.file}js/|{resource.root.static}js/");
		ReflectionTestUtils.setField(config, "mappingCss", "/css/**");
		ReflectionTestUtils.setField(config, "mappingImages", "/images/**,a,b");
		ReflectionTestUtils.setField(config, "mappingPages", "/pages/**,{resource.root.file}pages/");
		ReflectionTestUtils.setField(config, "mappingUpload", "");
		// hasInit is static, so it is cleared to make this config build its handler and location
		// arrays from the fields set here.
		ReflectionTestUtils.setField(ResourceConfig.class, "hasInit", false);

		// css has no comma, images has two and upload is empty, so only js and pages, each with
		// exactly one comma, are kept.
		assertArrayEquals(new String[] { "/js/**", "/pages/**" }, config.getResourceHandlers());
		// {resource.root.file} becomes rootFile with {resource.root} replaced by /r, giving
		// file:/r/, and {resource.root.static} becomes classpath:/static/; the | between two
		// locations is kept.
		assertArrayEquals(new String[] { "file:/r/js/|classpath:/static/js/", "file:/r/pages/" },
				config.getResourceLocations());
	}

}
