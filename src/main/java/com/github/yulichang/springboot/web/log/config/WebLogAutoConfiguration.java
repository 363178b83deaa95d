package com.github.yulichang.springboot.web.log.config;

import com.github.yulichang.springboot.web.log.controller.WebLogController;
import com.github.yulichang.springboot.web.log.filter.SpringBootWebLogFilter;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * 自动配置, 由web-log.enable决定是否注册filter和controller
 */
@Configuration
@Import({SpringBootWebLogFilter.class, WebLogController.class})
public class WebLogAutoConfiguration {
}
