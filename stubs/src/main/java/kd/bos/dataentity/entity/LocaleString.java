// Stand-in of the platform's multi-language text: language to text, read in zh_CN.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String text) {
        put(RequestContext.get().getLang().toString(), text);
    }

    @Override
    public String getLocaleValue() {
        String text = get(RequestContext.get().getLang().toString());
        return text == null ? "" : text;
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
