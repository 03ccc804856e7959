/*
 * Replaces the servlet output with wrapping stream and writer objects, and gives each one a
 * back-reference to this wrapper. getOutputStream wraps only when the content type looks like
 * text, while getWriter always wraps. Both cache their wrapper, so later calls return the same
 * object. writeType, set through its setter, tells finalyFlush which of the two to close after the
 * filter chain has finished.
 */
package com.jalsario.config.template;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 模板 response
 *
 */
public class TemplateHttpServletResponseWrapper extends HttpServletResponseWrapper {

    public static final String CHARSET_ISO = "ISO-8859-1";

    public static final String CHARSET_UTF = "UTF-8";

    public static final String CHARSET_GBK = "GBK";

    /**
     * 使用OutputStream输出流
     */
    public static final int OUTPUTSTREAM_TYPE = 1;

    /**
     * 使用PrintWriter输出流
     */
    public static final int WRITER_TYPE = 2;

    /**
     * 当前使用哪种输出流
     */
    private int writeType = 0;

    /**
     * 模板文件编码,默认<b>UTF-8</b>.
     */
    private String templateCharset = CHARSET_UTF;

    private HttpServletRequest request;

    private HttpServletResponse response;

    private ServletOutputStream servletOutputStream;

    private PrintWriter printWriter;

    /**
     * 创建一个 TemplateHttpServletResponseWrapper
     *
     * @param request
     *            HttpServletRequest
     * @param response
     *            HttpServletResponse
     * @param templateCharset
     *            String
     */
    public TemplateHttpServletResponseWrapper(HttpServletRequest request, HttpServletResponse response,
            String templateCharset) {
        super(response);

        this.request = request;
        this.response = response;

        this.templateCharset = templateCharset;
    }

    /**
     * @return the request
     */
    public HttpServletRequest getRequest() {
        return request;
    }

    /**
     * @param request
     *            the request to set
     */
    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * @return the response
     */
    public HttpServletResponse getResponse() {
        return response;
    }

    /**
     * @param response
     *            the response to set
     */
    public void setResponse(HttpServletResponse response) {
        // Only this field changes. super keeps the response passed to the constructor, so
        // getOutputStream and getWriter still write to that one.
        this.response = response;
    }

    /**
     * @return the writeType
     */
    public int getWriteType() {
        return writeType;
    }

    /**
     * @param writeType
     *            the writeType to set
     */
    public void setWriteType(int writeType) {
        this.writeType = writeType;
    }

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

    /**
     * 获取输出对象
     */
    public ServletOutputStream getOutputStream() throws IOException {

        // 不是文本,不需要处理
        if (servletOutputStream == null) {
            // The text check happens only on the first call, so the content type must be set
            // before the body stream is requested. For non-text types nothing is cached, and every
            // call returns the underlying stream directly.
            if (!isText()) {
                return super.getOutputStream();
            }

            ServletOutputStreamWapper sos = new ServletOutputStreamWapper(super.getOutputStream(), templateCharset);
            sos.setResponseWrapper(this);
            this.servletOutputStream = sos;
        }
        return servletOutputStream;
    }

    /**
     * 获取输出对象
     */
    public PrintWriter getWriter() throws IOException {

        if (printWriter == null) {
            // Unlike getOutputStream, no content-type check is made here.
            PrintWriterWapper pw = new PrintWriterWapper(super.getWriter());
            pw.setResponseWrapper(this);
            this.printWriter = pw;
        }
        return printWriter;
    }

    /**
     * 判断是否为文本
     *
     * @return boolean
     */
    public boolean isText() {
        // Substring match on the lowercased type: "application/json;charset=UTF-8" and "text/html"
        // count as text, while "image/png" or a missing type do not.
        String ct = this.getContentType();
        if (ct != null) {
            ct = ct.toLowerCase();
            if (ct.indexOf("text") != -1 || ct.indexOf("xml") != -1 || ct.indexOf("html") != -1
                    || ct.indexOf("json") != -1 || ct.indexOf("javascript") != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭当前使用的输出流
     *
     */
    public void finalyFlush() {
        if (OUTPUTSTREAM_TYPE == this.getWriteType()) {
            try {
                // An IOException on close is swallowed, so finalyFlush itself never throws it.
                this.servletOutputStream.close();
            } catch (IOException e) {
            }
        } else if (WRITER_TYPE == this.getWriteType()) {
            this.printWriter.close();
        }
    }
}
