/*
 * Expands ${...} placeholders in response text for the current request. getText scans the text and
 * passes each completed placeholder body to getValue. getValue resolves "ctx" to the context path
 * and "APP-CODE" to its runner. It sends a "type:key" body to the ValueRunable registered under
 * that type in the shared static VALUE_RUNNERS map. Runners put themselves into that map when they
 * are constructed, so a lookup only succeeds once that component exists, and any unresolved
 * placeholder is copied to the output as written.
 */
package com.jalsario.config.template;

import com.jalsario.config.template.value.AppcodeValueRunner;
import com.jalsario.config.template.value.ValueRunable;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class TemplateApi {

    public static final String CONTEXT_PATH = "ctx";

    /**
     * Keyed by each runner's getId and filled during component construction, then read on every
     * placeholder lookup.
     */
    public static final Map<String, ValueRunable> VALUE_RUNNERS = new HashMap<String, ValueRunable>();

    /**
     * get value
     *
     * @param request
     *            HttpServletRequest
     * @param response
     *            HttpServletResponse
     * @param value
     *            the value
     * @return
     */
    public static String getValue(HttpServletRequest request, HttpServletResponse response, String value) {
        if (value == null) {
            return null;
        }
        // Trimming lets "${ ctx }" resolve like "${ctx}"; a blank body returns null, which getText
        // treats as unresolved.
        value = value.trim();
        if (value.length() == 0) {
            return null;
        }

        // ctx
        if (CONTEXT_PATH.equals(value)) {
            return request.getContextPath();
        }

        // 应用编码
        if (AppcodeValueRunner.APP_CODE_ID.equals(value)) {
            return VALUE_RUNNERS.get(AppcodeValueRunner.APP_CODE_ID).getValue(request, response, value);
        }

        // Splits at the first colon only, so "config:a:b" looks up type "config" with key "a:b"; a
        // body with no colon, or with an unregistered type, returns null.
        int pos = value.indexOf(':');
        String type = null;
        if (pos >= 0) {
            type = value.substring(0, pos);
            ValueRunable valueRunable = VALUE_RUNNERS.get(type);
            if (valueRunable != null) {
                String valueStr = value.substring(pos + 1);
                return valueRunable.getValue(request, response, valueStr);
            }
        }
        return null;
    }

    /**
     * 替换文本中的 ${} 占位符
     *
     * @param text
     * @return
     */
    public static String getText(HttpServletRequest request, HttpServletResponse response, String text) {
        if (text == null) {
            return text;
        }
        int length = text.length();
        int pos = 0;

        StringBuilder result = new StringBuilder(length);

        char prevChar, curChar, ch;
        StringBuilder valuesb = null;

        // Example: with context path "/app", "Hi ${ctx}/x" becomes "Hi /app/x", while "${foo}" has
        // no resolver and is kept verbatim.
        while (pos < length) {
            curChar = text.charAt(pos);
            pos++;
            if (pos < length && curChar == '$') {
                curChar = text.charAt(pos);
                if (curChar == '$') {
                    result.append(text.charAt(pos - 1));
                    continue;
                } else if (curChar == '{') {
                    prevChar = text.charAt(pos - 1);
                    valuesb = new StringBuilder();
                    valuesb.append(prevChar).append(curChar);
                    pos++;
                } else {
                    prevChar = text.charAt(pos - 1);
                    result.append(prevChar).append(curChar);
                    pos++;
                    continue;
                }
            } else {
                result.append(curChar);
                continue;
            }

            // Collects the placeholder body into valuesb. A '$' stops collection without being
            // consumed, so the outer loop starts a new placeholder there. A '{' or any whitespace
            // other than space or tab is appended and then ends the placeholder, and the partial
            // text is copied out unchanged.
            while (pos < length) {
                ch = text.charAt(pos);
                if (ch == '$') {
                    break;
                }

                valuesb.append(ch);

                if (ch == ' ' || ch == '\t') {
                    pos++;
                    continue;
                } else if (ch == '}') {

                    // 获取属性值
                    String value = valuesb.substring(2, valuesb.length() - 1);
                    String valueStr = getValue(request, response, value);
                    if (valueStr != null) {
                        result.append(valueStr);
                        valuesb = null;
                    }

                    pos++;
                    break;
                } else if (ch == '{' || Character.isWhitespace(ch)) {
                    pos++;
                    break;
                }
                pos++;
            }
            // valuesb is still set whenever the placeholder was not resolved, including when the
            // text ends early, so the raw characters are kept.
            if (valuesb != null) {
                result.append(valuesb);
            }
        }
        return result.toString();
    }
}
