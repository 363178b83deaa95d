package com.github.yulichang.springboot.web.log;

import com.github.yulichang.springboot.web.log.exception.SpringbootWebLogException;
import com.github.yulichang.springboot.web.log.toolkit.JsonUtils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertThrows;

class JsonUtilsTest {

    @Test
    void rejectsAStringThatIsNotAJsonObject() {
        assertThrows(SpringbootWebLogException.class, () -> JsonUtils.toJsonString("not json"));
    }
}
