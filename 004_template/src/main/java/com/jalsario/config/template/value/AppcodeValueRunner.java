/*
 * Resolves the bare APP-CODE placeholder to the server.app-code property, which is empty when
 * unset. Resolves "APP-CODE:key" to the property server.app-code.key, and registers itself in
 * TemplateApi's runner map when constructed.
 */
package com.jalsario.config.template.value;

import com.jalsario.config.template.TemplateApi;
import com.jalsario.config.template.spring.ConfigApi;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 获取应用编码
 *
 */
@Component
public class AppcodeValueRunner implements ValueRunable {

    private static final long serialVersionUID = -998620648776851181L;

    public static final String APP_CODE_ID = "APP-CODE";

    @Value("${server.app-code:}")
    private String appCode;

    {
        // Runs before field injection, which works because getId returns a constant.
        TemplateApi.VALUE_RUNNERS.put(getId(), this);
    }

    @Override
    public String getId() {
        return APP_CODE_ID;
    }

    @Override
    public String getValue(HttpServletRequest request, HttpServletResponse response, String value) {
        // TemplateApi passes the bare body as "APP-CODE" itself. A key such as "view.idcard" from
        // "${APP-CODE:view.idcard}" becomes the property "server.app-code.view.idcard".
        if (APP_CODE_ID.equals(value)) {
            return appCode;
        }
        // $ {APP-CODE:view.idcard}
        // 获取应用级属性
        return ConfigApi.getProperty("server.app-code." + value);
    }
}
