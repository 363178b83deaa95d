/*
 * True only for non-null text that holds a non-whitespace character.
 */
package com.github.yulichang.springboot.web.log.toolkit;

/**
 * 字符串工具类
 */
public class StringUtils {

    public static boolean isNotBlank(String str) {
        return org.springframework.util.StringUtils.hasText(str);
    }
}
