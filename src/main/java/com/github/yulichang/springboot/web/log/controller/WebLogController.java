/*
 * Serves the web-log viewer under the web-log path, but only when the web-log.enable property is
 * "true". The list endpoint returns the request log entries collected by SpringBootWebLogFilter in
 * reverse natural order. Every other GET under the path streams a classpath resource from the
 * web-log folder, falling back to its index.html page. The log is read from the filter's shared
 * static list.
 */
package com.github.yulichang.springboot.web.log.controller;

import com.github.yulichang.springboot.web.log.filter.SpringBootWebLogFilter;
import com.github.yulichang.springboot.web.log.po.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("web-log")
@ConditionalOnProperty(value = "web-log.enable", havingValue = "true")
public class WebLogController {

    @ResponseBody
    @GetMapping("list")
    public R list() {
        // The shared list is copied first, so sorting works on a snapshot. Reverse ordering needs
        // the entries to be Comparable, otherwise a ClassCastException is thrown.
        return R.ok(new ArrayList<>(SpringBootWebLogFilter.reqLog).stream().sorted(Comparator.reverseOrder()).collect(Collectors.toList()));
    }

    @GetMapping({"/**"})
    public R path(HttpServletRequest request, HttpServletResponse response) {
        String uri = request.getRequestURI();
        // Keeps the text after the last "/web-log/", including its leading slash, because the
        // marker is nine characters and the offset is eight. For example, "/ctx/web-log/js/a.js"
        // becomes "/web-log/js/a.js".
        String resourcePath = "/web-log" + uri.substring(uri.lastIndexOf("/web-log/") + 8);
        // A path ending in a slash goes straight to the index page, as does any path with no
        // matching resource.
        InputStream stream = resourcePath.endsWith("/") ? null : getClass().getResourceAsStream(resourcePath);
        if (Objects.isNull(stream)) {
            stream = getClass().getResourceAsStream("/web-log/index.html");
        }
        writeFile(response, stream);
        // The body is already written to the response, so nothing is returned.
        return null;
    }

    /**
     * Copies the stream to the response in 1024-byte chunks and closes both streams; I/O errors
     * are printed, not rethrown.
     */
    public static void writeFile(HttpServletResponse resp, InputStream inputStream) {
        ServletOutputStream outputStream = null;
        try {
            outputStream = resp.getOutputStream();
            //定义缓冲区
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                //将buffer里面的数据写入输出流
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
