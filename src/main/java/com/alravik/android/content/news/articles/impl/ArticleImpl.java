/*
 * Concrete article whose "body" JSON Jackson passes through private accessors. The setter accepts
 * either a JSON array of type/value objects or one HTML string, which is split into its paragraphs
 * plus any non-blank markup around them, in document order.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An article as the content API sends it; its body is the JSON "body" list.
 */
public class ArticleImpl extends AbstractArticle {
    private static final long serialVersionUID = 1L;
    /**
     * Lazy match ending at the first </p>; the optional whitespace-led attributes keep <pre> or
     * <param> from matching. Example: <p class="x">A</p>hr<p>B</p> gives three elements: the first
     * paragraph, hr, then <p>B</p>.
     */
    private static final Pattern PARAGRAPH = Pattern.compile("<p(?:\\s[^>]*)?>.*?</p>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    @JsonIgnore
    private List<BodyElementImpl> body = new ArrayList<>();

    @Override
    @JsonIgnore
    public List<BodyElementImpl> getInternalBodyElements() {
        return body;
    }

    @Override
    public void setBodyElements(List<BodyElementImpl> bodyElements) {
        // Null becomes an empty list; any other list is kept as the same instance, not copied.
        body = bodyElements == null ? new ArrayList<BodyElementImpl>() : bodyElements;
    }

    /**
     * The body comes as a list of elements, or as one HTML text that is split into its paragraphs.
     */
    @JsonProperty("body")
    private List<BodyElementImpl> getBody() {
        return body;
    }

    @JsonProperty("body")
    private void setBody(JsonNode node) {
        List<BodyElementImpl> elements = new ArrayList<>();
        if (node != null && node.isArray()) {
            for (JsonNode element : node) {
                // path() yields a missing node for an absent key, so type defaults to "text" and
                // value to null.
                elements.add(new BodyElementImpl(element.path("type").asText("text"), element.path("value").asText(null)));
            }
        } else if (node != null && node.isTextual()) {
            String html = node.asText();
            Matcher matcher = PARAGRAPH.matcher(html);
            int end = 0;
            while (matcher.find()) {
                addOutsideParagraph(elements, html.substring(end, matcher.start()));
                elements.add(new BodyElementImpl("text", matcher.group()));
                end = matcher.end();
            }
            // The tail is added only after some paragraph matched; HTML with no match is handled
            // whole below.
            if (end > 0) {
                addOutsideParagraph(elements, html.substring(end));
            }
            // HTML without any paragraph becomes one untrimmed element; a whitespace-only string
            // still yields one, an empty string none.
            if (elements.isEmpty() && !node.asText().isEmpty()) {
                elements.add(new BodyElementImpl("text", node.asText()));
            }
        }
        // Any other node, such as null, a number or an object, leaves the body empty.
        setBodyElements(elements);
    }

    private static void addOutsideParagraph(List<BodyElementImpl> elements, String html) {
        if (!html.trim().isEmpty()) {
            elements.add(new BodyElementImpl("text", html.trim()));
        }
    }
}
