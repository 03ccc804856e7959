/*
 * Buffers text printed to the writer in an internal StringWriter and, on flush, passes it through
 * TemplateApi.getText before writing the result to the wrapped writer. setResponseWrapper must be
 * called before any flush, since flush takes the request and response from it and it marks the
 * response as using the writer.
 */
package com.jalsario.config.template;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 模板 PrintWriter：收下写入的文本，flush 时替换其中的占位符再写到真正的 PrintWriter。
 *
 */
public class PrintWriterWapper extends PrintWriter {

    private PrintWriter printWriter;

    private TemplateHttpServletResponseWrapper responseWrapper;

    public PrintWriterWapper(PrintWriter printWriter) {
        super(new StringWriter());
        this.printWriter = printWriter;
    }

    /**
     * @param responseWrapper
     *            the responseWrapper to set
     */
    public void setResponseWrapper(TemplateHttpServletResponseWrapper responseWrapper) {
        this.responseWrapper = responseWrapper;
        responseWrapper.setWriteType(TemplateHttpServletResponseWrapper.WRITER_TYPE);
    }

    /**
     * 替换已收下的文本并写出，同 {@link ServletOutputStreamWapper#flush()}。
     */
    @Override
    public void flush() {
        synchronized (lock) {
            // out is the StringWriter handed to super, so its buffer holds everything printed
            // since the last flush.
            StringBuffer buffer = ((StringWriter) out).getBuffer();
            if (buffer.length() > 0) {
                String text = TemplateApi.getText(responseWrapper.getRequest(), responseWrapper.getResponse(),
                        buffer.toString());
                buffer.setLength(0);
                responseWrapper.setContentLength(-1);
                printWriter.write(text);
            }
        }
    }

    @Override
    public void close() {
        flush();
        printWriter.close();
    }
}
