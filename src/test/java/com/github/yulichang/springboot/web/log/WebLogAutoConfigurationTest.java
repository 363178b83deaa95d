/*
 * Checks that the auto-configuration registers the log filter and controller only when
 * web-log.enable is true. It uses a context runner that starts no web server.
 */
package com.github.yulichang.springboot.web.log;

import com.github.yulichang.springboot.web.log.config.WebLogAutoConfiguration;
import com.github.yulichang.springboot.web.log.controller.WebLogController;
import com.github.yulichang.springboot.web.log.filter.SpringBootWebLogFilter;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import static org.assertj.core.api.Assertions.assertThat;

class WebLogAutoConfigurationTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(WebLogAutoConfiguration.class));

    @Test
    void registersFilterAndControllerOnlyWhenEnabled() {
        // Without the property, neither bean may exist.
        runner.run(context -> assertThat(context)
                .doesNotHaveBean(SpringBootWebLogFilter.class).doesNotHaveBean(WebLogController.class));
        // withPropertyValues returns a new runner, so the run above is unaffected. Here exactly
        // one of each bean is expected.
        runner.withPropertyValues("web-log.enable=true").run(context -> assertThat(context)
                .hasSingleBean(SpringBootWebLogFilter.class).hasSingleBean(WebLogController.class));
    }
}
