/*
 * Unchecked exception carrying only a message, thrown by the JSON helper.
 */
package com.github.yulichang.springboot.web.log.exception;

public class SpringbootWebLogException extends RuntimeException {
    public SpringbootWebLogException(String msg) {
        super(msg);
    }
}
