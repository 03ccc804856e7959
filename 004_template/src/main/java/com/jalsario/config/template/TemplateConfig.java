package com.jalsario.config.template;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TemplateConfig {

    /** 模板文件编码 */
    @Value("${resource.template-charset:UTF-8}")
    private String templateCharset;

    @Bean
    public FilterRegistrationBean templateFilterRegistration() {

        TemplateFilter templateFilter = new TemplateFilter();
        templateFilter.setTemplateCharset(templateCharset);
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(templateFilter);
        registration.addUrlPatterns("/*");
        registration.setOrder(Integer.MIN_VALUE);
        return registration;
    }

}
