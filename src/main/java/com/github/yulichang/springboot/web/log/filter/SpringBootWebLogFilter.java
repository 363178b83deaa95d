/*
 * Records each application request and its response into a shared in-memory list that
 * WebLogController reads. The request and response are wrapped, and after the chain returns the
 * response wrapper's bytes are logged and then copied to the real response. OPTIONS requests, URIs
 * containing a dot and the viewer's own paths pass through without logging. Once the list grows
 * past two hundred entries, it is trimmed to roughly the newest hundred.
 */
package com.github.yulichang.springboot.web.log.filter;

import com.github.yulichang.springboot.web.log.po.Log;
import com.github.yulichang.springboot.web.log.toolkit.JsonUtils;
import com.github.yulichang.springboot.web.log.toolkit.StringUtils;
import com.github.yulichang.springboot.web.log.wrapper.RequestWrapper;
import com.github.yulichang.springboot.web.log.wrapper.ResponseWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.filter.OncePerRequestFilter;

@Order(value = Ordered.HIGHEST_PRECEDENCE)
@ConditionalOnProperty(value = "web-log.enable", havingValue = "true")
public class SpringBootWebLogFilter extends OncePerRequestFilter {

    /**
     * Source of increasing log ids, starting at 1; removeLog compares stored ids against its
     * current value to decide which entries are old.
     */
    private final AtomicInteger index = new AtomicInteger(1);

    private static final List<String> bodyMethods = Arrays.asList("post", "put");

    /**
     * Shared across request threads and read by WebLogController; a Vector, so single adds and
     * removes are synchronized.
     */
    public static final List<Log> reqLog = new Vector<>();

    public static final List<String> statics = Arrays.asList("js", "html", "css", "htm", "xml", "json", "icon", "jpg", "png",
            "gif", "psd", "bmp", "doc", "docx", "ppt", "pptx", "xls", "xlsx", "txt", "mp4", "mp3", "avi", "rmvb");

    @Override
    protected void doFilterInternal(HttpServletRequest req, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        RequestWrapper request = new RequestWrapper(req);
        String method = request.getMethod();
        // A dot in the URI is treated as a static file, and "/web-log/" paths belong to the viewer
        // itself, so neither kind is recorded.
        if ("OPTIONS".equalsIgnoreCase(method) || request.getRequestURI().contains(".") || request.getRequestURI().contains("/web-log/")) {
            filterChain.doFilter(request, response);
            return;
        }
        long start = System.currentTimeMillis();
        Log log = new Log();
        log.setId(index.getAndIncrement());
        log.setStart(LocalDateTime.now());
        log.setIp(request.getRemoteAddr());
        log.setUrl(request.getRequestURL().toString());
        log.setUri(request.getRequestURI());
        log.setMethod(method);
        log.setParam(JsonUtils.toJsonString(request.getParameterMap()));
        Enumeration<String> names = request.getHeaderNames();
        Map<String, String> header = new HashMap<>();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            header.put(name, request.getHeader(name));
        }
        log.setRequestHeader(JsonUtils.toJsonString(header));
        // Multipart POSTs get a placeholder instead of having their body read; other POST and PUT
        // bodies are read in full, and other methods store no body.
        if (method.equalsIgnoreCase("post") && StringUtils.isNotBlank(request.getHeader("Content-Type"))
                && request.getHeader("Content-Type").contains("multipart/form-data")) {
            log.setBody("N/A upload");
        } else if (bodyMethods.contains(method.toLowerCase())) {
            ServletInputStream stream = request.getInputStream();
            if (stream != null) {
                // readLine drops line breaks, so a multi-line body is stored joined into one line
                // before JSON formatting.
                String body = read(new BufferedReader(new InputStreamReader(stream)));
                log.setBody(JsonUtils.toJsonString(body));
            }
        }
        ResponseWrapper responseWrapper = new ResponseWrapper(response);
        filterChain.doFilter(request, responseWrapper);
        // Decoded with the platform default charset.
        String responseBody = new String(responseWrapper.toByteArray());
        log.setResponse(JsonUtils.toJsonString(responseBody));
        log.setTime(System.currentTimeMillis() - start);
        // Example: with ids 1 to 201 stored and this request holding id 202, index reads 203, so
        // ids below 103 are removed, leaving 99 entries before this one is added.
        if (reqLog.size() > 200) {
            removeLog();
        }
        reqLog.add(log);
        // The client receives the captured bytes only after the entry is stored.
        response.getOutputStream().write(responseWrapper.toByteArray());
    }

    /**
     * Synchronized, and rechecks the size, so threads that passed the outer check together trim
     * only once.
     */
    private synchronized void removeLog() {
        if (reqLog.size() > 200) {
            reqLog.removeIf(i -> i.getId() < index.get() - 100);
        }
    }

    /**
     * Returns null if reading fails; the reader is closed either way.
     */
    private String read(BufferedReader reader) {
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
