package com.github.yulichang.springboot.web.log.po;

import lombok.Data;

/**
 * 接口返回结果
 */
@Data
public class R {

    private int code;

    private Object data;

    public static R ok(Object data) {
        R r = new R();
        r.setCode(200);
        r.setData(data);
        return r;
    }
}
