/*
 * Starts the example app on a random port and sends real HTTP requests. Recorded entries are read
 * back from /web-log/list. The tests cover JSON, raw and multipart bodies, requests that must not
 * be logged, the cap on entries, and the viewer page.
 */
package com.github.yulichang.springboot.web.log;

import com.fasterxml.jackson.databind.JsonNode;
import com.github.yulichang.springboot.web.log.filter.SpringBootWebLogFilter;

import example.ExampleApp;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest(classes = ExampleApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WebLogTest {

    @Autowired
    private TestRestTemplate rest;

    @BeforeEach
    void clear() {
        // Cleared before each test because the collection is static and so outlives a single test.
        SpringBootWebLogFilter.reqLog.clear();
    }

    private JsonNode list() {
        // Unwraps the data field of the R result.
        return rest.getForObject("/web-log/list", JsonNode.class).get("data");
    }

    @Test
    void logsRequestsAndListsThemNewestFirst() throws IOException {
        assertEquals("{\"hello\":\"Ann\"}", rest.getForObject("/hello?name=Ann", String.class));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        assertEquals("{\"a\":1}", rest.postForObject("/echo", new HttpEntity<>("{\"a\":1}", headers), String.class));
        ClassPathResource file = new ClassPathResource("application.properties");
        LinkedMultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add("file", file);
        assertEquals("{\"size\":" + file.contentLength() + "}", rest.postForObject("/upload", parts, String.class));

        JsonNode logs = list();
        // Three requests give three entries, listed newest first, so index 0 is the upload.
        assertEquals(3, logs.size());
        assertEquals("/upload", logs.get(0).get("uri").asText());
        // Multipart bodies are recorded as placeholder text, not as their content.
        assertEquals("N/A upload", logs.get(0).get("body").asText());
        // Stored JSON is re-indented: for example, {"size":N} becomes two-space indented lines.
        assertEquals("{\n  \"size\" : " + file.contentLength() + "\n}", logs.get(0).get("response").asText());
        assertEquals("POST", logs.get(1).get("method").asText());
        assertEquals("{\n  \"a\" : 1\n}", logs.get(1).get("body").asText());
        // The echoed body is recorded identically in both fields.
        assertEquals(logs.get(1).get("body"), logs.get(1).get("response"));
        assertEquals("GET", logs.get(2).get("method").asText());
        // Query parameters are stored as a JSON map of value arrays.
        assertEquals("{\n  \"name\" : [ \"Ann\" ]\n}", logs.get(2).get("param").asText());
        assertEquals("{\n  \"hello\" : \"Ann\"\n}", logs.get(2).get("response").asText());
    }

    @Test
    void passesOnBodiesAndResponsesThatAreNotJsonObjects() {
        // 0xff is not valid UTF-8, and the array is not a JSON object. The bytes must still reach
        // the controller and come back unchanged, and the request must still be logged.
        byte[] bytes = {'[', (byte) 0xff, ']'};
        assertArrayEquals(bytes, rest.postForObject("/raw", bytes, byte[].class));
        assertEquals("/raw", list().get(0).get("uri").asText());
    }

    @Test
    void skipsOptionsPathsWithADotAndItsOwnPages() {
        // OPTIONS requests, paths containing a dot, and calls to /web-log/list itself must all
        // leave the log empty.
        rest.exchange("/hello", HttpMethod.OPTIONS, null, String.class);
        rest.getForObject("/hello.json", String.class);
        list();
        assertTrue(SpringBootWebLogFilter.reqLog.isEmpty());
    }

    @Test
    void dropsOlderRecordsPast200() {
        for (int i = 1; i <= 202; i++) {
            rest.getForObject("/hello?name=" + i, String.class);
        }
        JsonNode logs = list();
        // After 202 requests only 100 entries remain, and the newest one, for name 202, comes
        // first.
        assertEquals(100, logs.size());
        assertEquals("{\n  \"hello\" : \"202\"\n}", logs.get(0).get("response").asText());
    }

    @Test
    void servesTheViewerPageForAnyOfItsPaths() {
        // Any path under /web-log/ returns the same viewer page, which fetches the list by a
        // relative URL.
        String page = rest.getForObject("/web-log/index.html", String.class);
        assertTrue(page.contains("fetch('list')"));
        assertEquals(page, rest.getForObject("/web-log/no-such-page", String.class));
        assertEquals(page, rest.getForObject("/web-log/", String.class));
    }
}
