/*
 * Wraps each response so that placeholders in text output can be processed, then closes whichever
 * output the downstream chain used. OncePerRequestFilter makes this run once per request, so the
 * response is not wrapped twice.
 */
package com.jalsario.config.template;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 模板过滤器
 */
public class TemplateFilter extends OncePerRequestFilter {

    /** 模板文件编码 */
    private String templateCharset = "UTF-8";

    /**
     * @return the templateCharset
     */
    public String getTemplateCharset() {
        return templateCharset;
    }

    /**
     * @param templateCharset
     *            the templateCharset to set
     */
    public void setTemplateCharset(String templateCharset) {
        this.templateCharset = templateCharset;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
            FilterChain filterChain) throws ServletException, IOException {

        TemplateHttpServletResponseWrapper responseWrapper = new TemplateHttpServletResponseWrapper(request, response,
                templateCharset);
        filterChain.doFilter(request, responseWrapper);
        // Runs only after the whole chain has written its body. If writeType is still 0, no output
        // is closed.
        responseWrapper.finalyFlush();
    }
}
