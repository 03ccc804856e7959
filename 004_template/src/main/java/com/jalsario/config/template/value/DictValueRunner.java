/*
 * Serves "dict:code.key" placeholders from dictionaries that DictApi returns, and registers under
 * id "dict" on construction.
 */
package com.jalsario.config.template.value;

import com.jalsario.config.dict.DictApi;
import com.jalsario.config.template.TemplateApi;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

/**
 * 字典转达
 *
 */
@Component
public class DictValueRunner implements ValueRunable {

    private static final long serialVersionUID = -165169995011505655L;

    {
        TemplateApi.VALUE_RUNNERS.put(getId(), this);
    }

    @Override
    public String getId() {
        return "dict";
    }

    @Override
    public String getValue(HttpServletRequest request, HttpServletResponse response, String value) {

        // Splits at the first dot, so "sex.1" gives code "sex" and key "1", and "a.b.c" gives code
        // "a" with key "b.c". A missing dot, an empty code, an unknown dictionary or an empty key
        // all return null.
        int aimPos = value.indexOf('.');
        if (aimPos == -1) {
            return null;
        }
        String dcode = value.substring(0, aimPos);
        if (dcode.length() == 0) {
            return null;
        }
        Map<?, ?> dict = DictApi.getDict(dcode);
        if (dict == null) {
            return null;
        }
        value = value.substring(aimPos + 1);
        if (value.length() == 0) {
            return null;
        }
        Object proValue = null;
        // A bracketed key reads the dictionary map directly, so "sex.[male]" returns
        // dict.get("male"). Any other key returns the "value" entry of the matching item.
        if (value.startsWith("[") && value.endsWith("]")) {
            value = value.substring(1, value.length() - 1);
            proValue = dict.get(value);
            return proValue == null ? null : String.valueOf(proValue);
        }
        Map<?, ?> item = DictApi.getDictItem(dcode, value);
        proValue = item.get("value");
        return proValue == null ? null : String.valueOf(proValue);
    }

}
