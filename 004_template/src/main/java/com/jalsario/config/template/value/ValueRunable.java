package com.jalsario.config.template.value;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 属性解析器
 */
public interface ValueRunable extends Serializable {

    /**
     * ID
     *
     * @return
     */
    String getId();

    /**
     * 获取属性值
     *
     * @param request
     * @param response
     * @param value
     * @return
     */
    public String getValue(HttpServletRequest request, HttpServletResponse response, String value);

}
