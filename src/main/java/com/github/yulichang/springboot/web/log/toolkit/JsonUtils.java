/*
 * Converts values to pretty-printed JSON with Jackson, creating a new ObjectMapper on each call.
 */
package com.github.yulichang.springboot.web.log.toolkit;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.yulichang.springboot.web.log.exception.SpringbootWebLogException;

import java.util.Map;

/**
 * Json工具类
 */
public class JsonUtils {

    public static String toJsonString(Object obj) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            // Serialization failures are rethrown unchecked, keeping only the message.
            throw new SpringbootWebLogException(e.getMessage());
        }
    }

    /**
     * String arguments bind here. A JSON object string such as {"a":1} is reparsed and indented,
     * while plain text or a JSON array comes back unchanged.
     */
    public static String toJsonString(String json) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return toJsonString(mapper.readValue(json, Map.class));
        } catch (JsonProcessingException e) {
            return json;
        }
    }
}
