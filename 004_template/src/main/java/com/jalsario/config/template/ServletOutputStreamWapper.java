/*
 * Collects bytes written to the stream in memory and, on flush, decodes them in the template
 * charset, has TemplateApi.getText replace placeholders, and writes the result re-encoded in that
 * charset to the wrapped stream. setResponseWrapper must be called first, since flush takes the
 * request and response from it. Readiness and write listeners go straight to the wrapped stream.
 */
package com.jalsario.config.template;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * 模板输出流：收下写入的内容，flush 时替换其中的占位符再写到真正的输出流。
 *
 */
public class ServletOutputStreamWapper extends ServletOutputStream {

    private ServletOutputStream servletOutputStream;

    /**
     * 模板文件编码
     */
    private String templateCharset;

    private TemplateHttpServletResponseWrapper responseWrapper;

    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public ServletOutputStreamWapper(ServletOutputStream servletOutputStream, String templateCharset) {
        this.servletOutputStream = servletOutputStream;
        this.templateCharset = templateCharset;
    }

    /**
     * @param responseWrapper
     *            the responseWrapper to set
     */
    public void setResponseWrapper(TemplateHttpServletResponseWrapper responseWrapper) {
        this.responseWrapper = responseWrapper;
        responseWrapper.setWriteType(TemplateHttpServletResponseWrapper.OUTPUTSTREAM_TYPE);
    }

    @Override
    public void write(int b) throws IOException {
        // Nothing reaches the client until flush, so single and bulk writes both only add to the
        // buffer.
        buffer.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        buffer.write(b, off, len);
    }

    /**
     * 替换已收下的内容并写出。真正的输出流不在这里 flush，容器在结束时按替换后的内容给出 Content-Length。
     */
    @Override
    public void flush() throws IOException {
        if (buffer.size() > 0) {
            String text = TemplateApi.getText(responseWrapper.getRequest(), responseWrapper.getResponse(),
                    buffer.toString(templateCharset));
            // Resetting before writing means a second flush with no new writes does nothing.
            buffer.reset();
            // 原来的长度是替换前的
            responseWrapper.setContentLength(-1);
            servletOutputStream.write(text.getBytes(templateCharset));
        }
    }

    @Override
    public void close() throws IOException {
        // close flushes first so bytes still buffered are written before the wrapped stream
        // closes.
        flush();
        servletOutputStream.close();
    }

    @Override
    public boolean isReady() {
        return servletOutputStream.isReady();
    }

    @Override
    public void setWriteListener(WriteListener writeListener) {
        servletOutputStream.setWriteListener(writeListener);
    }
}
