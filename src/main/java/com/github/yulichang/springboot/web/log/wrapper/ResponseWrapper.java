/*
 * Buffers everything written to the response so toByteArray can read it back. The client receives
 * nothing until copyBodyToResponse is called on this wrapper.
 */
package com.github.yulichang.springboot.web.log.wrapper;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.util.ContentCachingResponseWrapper;

/**
 * 缓存响应内容, 由filter写回
 */
public class ResponseWrapper extends ContentCachingResponseWrapper {

    public ResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    public byte[] toByteArray() {
        return getContentAsByteArray();
    }
}
