/*
 * Minimal Spring Boot app that the tests start. One controller offers four endpoints: a greeting
 * map, the echoed JSON map, the echoed raw bytes and an upload's size.
 */
package example;

import java.util.Collections;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Example host app: adds the starter and turns it on in application.properties.
 */
@SpringBootApplication
@RestController
public class ExampleApp {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApp.class, args);
    }

    @GetMapping("hello")
    public Map<String, Object> hello(@RequestParam String name) {
        // Serialized as {"hello":name}, the exact text the tests compare.
        return Collections.singletonMap("hello", name);
    }

    @PostMapping("echo")
    public Map<String, Object> echo(@RequestBody Map<String, Object> body) {
        return body;
    }

    @PostMapping("raw")
    public byte[] raw(@RequestBody byte[] body) {
        // Returns the bytes untouched, so any body round-trips unchanged.
        return body;
    }

    @PostMapping("upload")
    public Map<String, Object> upload(@RequestParam MultipartFile file) {
        // Reports only the file's byte count: for example, {"size":N} for an N-byte file.
        return Collections.singletonMap("size", file.getSize());
    }
}
