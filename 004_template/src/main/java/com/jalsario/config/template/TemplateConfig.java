/*
 * Registers the template filter for every URL and supplies a locale resolver that accepts locale
 * changes. The filter's charset comes from resource.template-charset and defaults to UTF-8. The
 * filter gets the lowest possible order value, so it wraps the response before other ordered
 * filters run.
 */
package com.jalsario.config.template;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.i18n.CookieLocaleResolver;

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

    /**
     * I18nValueRunner sets the request's locale, which the default resolver refuses.
     */
    @Bean
    public LocaleResolver localeResolver() {
        // DispatcherServlet looks this resolver up by the bean name localeResolver, which comes
        // from the method name.
        return new CookieLocaleResolver();
    }

}
