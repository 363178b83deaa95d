/*
 * Lets the request body be read more than once. The first call to getInputStream drains the
 * underlying stream into a byte array. Every later call, and getReader, gets a fresh stream over
 * those same bytes.
 */
package com.github.yulichang.springboot.web.log.wrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.StreamUtils;

/**
 * 首次读取时缓存请求体, 之后每次读取都重新提供
 */
public class RequestWrapper extends HttpServletRequestWrapper {

    private byte[] body;

    public RequestWrapper(HttpServletRequest request) {
        super(request);
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        // Null means the body has not been read yet. An empty body caches a zero-length array, so
        // the original stream is still read only once.
        if (body == null) {
            body = StreamUtils.copyToByteArray(super.getInputStream());
        }
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                // Finished once the in-memory copy has no bytes left.
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener listener) {
                // Only blocking reads are supported, so asynchronous reading fails.
                throw new UnsupportedOperationException();
            }

            @Override
            public int read() {
                return in.read();
            }
        };
    }

    @Override
    public BufferedReader getReader() throws IOException {
        String encoding = getCharacterEncoding();
        // Falls back to ISO-8859-1 when the request declares no charset.
        return new BufferedReader(new InputStreamReader(getInputStream(),
                encoding == null ? StandardCharsets.ISO_8859_1.name() : encoding));
    }
}
