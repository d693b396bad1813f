/*
 * Renders a Jinjava template for one order. Each TemplateVariable is evaluated, HTML-escaped and
 * given <br /> line breaks. Each result is exposed under its enum name, so a template writes {{
 * ORDER_NUMBER }}. getValue is the hook subclasses can override to change where values come from.
 */
package com.selsavio.cordage.email;

import com.hubspot.jinjava.Jinjava;
import com.selsavio.cordage.orders.Order;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TemplateEngine {
    protected Jinjava engine = new Jinjava();

    @NotNull
    public String render(@NotNull String template, @NotNull Order o) {
        Map<String, String> map = new HashMap<>();
        for (TemplateVariable v : TemplateVariable.values()) {
            map.put(v.name(), toHtml(getValue(o, v)));
        }
        return engine.render(template, map);
    }

    @Nullable
    protected String getValue(@NotNull Order o, @NotNull TemplateVariable v) {
        return v.getValue(o);
    }

    @NotNull
    protected static String toHtml(@Nullable String text) {
        // Null becomes "", so the map never holds null; e.g. "A & B\nC" becomes "A &amp; B<br
        // />\nC".
        return text != null ? escapeHtml(text).replace("\n", "<br />\n")
                : "";
    }

    @NotNull
    private static String escapeHtml(@NotNull String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each character is handled once, so the & inside an entity just produced is never
            // escaped again.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
