/*
 * Holds one recorded request: start time, client IP, target, method, parameters, headers, body,
 * response text and elapsed time. Instances sort by ascending id alone.
 */
package com.github.yulichang.springboot.web.log.po;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * 一条请求记录, 按id排序
 */
@Data
public class Log implements Comparable<Log> {

    private int id;

    private LocalDateTime start;

    private String ip;

    private String url;

    private String uri;

    private String method;

    private String param;

    private String requestHeader;

    private String body;

    private String response;

    private long time;

    @Override
    public int compareTo(Log o) {
        // Only the id is compared, so two records with the same id count as equal in ordering even
        // if other fields differ.
        return Integer.compare(id, o.id);
    }
}
