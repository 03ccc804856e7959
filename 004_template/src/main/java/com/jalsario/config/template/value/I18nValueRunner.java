/*
 * Serves "i18n:code" placeholders by looking up the code in the MessageSource, using a locale
 * taken from the "i18n" cookie with zh_CN as the fallback. It registers under id "i18n" on
 * construction. It writes the locale through the resolver on every lookup, so it relies on the
 * cookie-based resolver that TemplateConfig supplies.
 */
package com.jalsario.config.template.value;

import com.jalsario.config.template.TemplateApi;

import java.util.Locale;

import javax.annotation.Resource;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * i18n属性转达
 */
@Component
public class I18nValueRunner implements ValueRunable {

    private static final long serialVersionUID = -4594453340315885240L;

    private static final String COOKIE_I18N_NAME = "i18n";
    private static final String COOKIE_I18N_VALUE = "zh_CN"; // en_US

    @Resource
    private MessageSource messageSource;

    {
        TemplateApi.VALUE_RUNNERS.put(getId(), this);
    }

    @Override
    public String getId() {
        return "i18n";
    }

    @Override
    public String getValue(HttpServletRequest request, HttpServletResponse response, String value) {

        String i18n = COOKIE_I18N_VALUE;
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            // Only the first cookie named i18n is used; getCookies returns null when the request
            // has no cookies.
            for (Cookie cookie : cookies) {
                if (COOKIE_I18N_NAME.equals(cookie.getName())) {
                    i18n = cookie.getValue();
                    break;
                }
            }
        }
        // The resolver comes from a request attribute that DispatcherServlet sets, and a cookie
        // value like "en_US" is parsed into that Locale before it is applied.
        LocaleResolver localeResolver = RequestContextUtils.getLocaleResolver(request);
        localeResolver.setLocale(request, response, StringUtils.parseLocaleString(i18n));
        Locale locale = LocaleContextHolder.getLocale();
        // If this returns null, getText keeps the placeholder as written.
        return messageSource.getMessage(value, null, null, locale);
    }

}
