/*
 * Serves "request:name" placeholders from request attributes, and registers under id "request" on
 * construction.
 */
package com.jalsario.config.template.value;

import com.jalsario.config.template.TemplateApi;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

/**
 * request属性转达
 */
@Component
public class RequestValueRunner implements ValueRunable {

    private static final long serialVersionUID = -165169995011505655L;

    {
        TemplateApi.VALUE_RUNNERS.put(getId(), this);
    }

    @Override
    public String getId() {
        return "request";
    }

    @Override
    public String getValue(HttpServletRequest request, HttpServletResponse response, String value) {

        Object curValue = request.getAttribute(value);
        // A missing attribute gives "", so "${request:user}" disappears from the output instead of
        // staying verbatim; otherwise the attribute's toString is used.
        return curValue == null ? "" : curValue.toString();
    }

}
