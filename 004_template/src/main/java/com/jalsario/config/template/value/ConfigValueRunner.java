/*
 * Serves "config:key" placeholders by reading the key through ConfigApi.getProperty, and registers
 * under id "config" as the component is constructed.
 */
package com.jalsario.config.template.value;

import com.jalsario.config.template.TemplateApi;
import com.jalsario.config.template.spring.ConfigApi;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

/**
 * config属性转达
 */
@Component
public class ConfigValueRunner implements ValueRunable {

    private static final long serialVersionUID = -165169995011505655L;

    {
        TemplateApi.VALUE_RUNNERS.put(getId(), this);
    }

    @Override
    public String getId() {
        return "config";
    }

    @Override
    public String getValue(HttpServletRequest request, HttpServletResponse response, String value) {

        // Example: "${config:site.title}" looks up "site.title"; a null result leaves the
        // placeholder text in the output.
        return ConfigApi.getProperty(value);
    }

}
