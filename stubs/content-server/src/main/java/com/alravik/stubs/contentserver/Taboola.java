/*
 * Stand-in for the Taboola recommendation service (recommendations.get and its notify calls), which
 * cannot be had here: it recommends the content store's own stories.
 */
package com.alravik.stubs.contentserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * recommendations.get answers {"id", "session", "list": [{"id", "name", "url", "branding", "thumbnail": [{"url"}]}]}:
 * the most read text stories that are not the source (a story URL, or for "source.type=section" a
 * section path, whose stories are left out), "placement.rec-count" of them (4 without it). A reader
 * sending the session "init" gets a new session, else keeps the one sent. Each item's url is the
 * service's click address (recommendations.notify-click), which redirects to the story.
 * recommendations.notify-* calls are recorded (see {@link #notices()}) and answered with nothing.
 */
final class Taboola {

    private final ContentStore store;
    private final ObjectMapper mapper;
    private final String baseUrl;
    private final List<String> notices = new CopyOnWriteArrayList<>();

    Taboola(ContentStore store, ObjectMapper mapper, String baseUrl) {
        this.store = store;
        this.mapper = mapper;
        this.baseUrl = baseUrl;
    }

    /** The notify calls taken, each as "notify-click?query", oldest first. */
    List<String> notices() {
        return notices;
    }

    ObjectNode recommendations(Map<String, String> params) {
        String sourceId = params.getOrDefault("source.id", "");
        boolean section = "section".equals(params.get("source.type"));
        int count = Integer.parseInt(params.getOrDefault("placement.rec-count", "4"));
        String session = params.getOrDefault("user.session", "");
        ObjectNode answer = mapper.createObjectNode();
        String responseId = UUID.randomUUID().toString();
        answer.put("id", responseId);
        answer.put("session", session.isEmpty() || session.equals("init") ? UUID.randomUUID().toString() : session);
        ArrayNode list = answer.putArray("list");
        List<ObjectNode> stories = store.assets().stream()
                .filter(a -> a.path("type").asText().equals("text"))
                .filter(a -> section ? !(a.path("ssts").path("path").asText() + "/").startsWith(sourceId + "/")
                        : !a.path("url").asText().equals(sourceId))
                .sorted(Comparator.comparingLong((ObjectNode a) -> a.path("pageViews").asLong()).reversed())
                .limit(count)
                .collect(Collectors.toList());
        for (ObjectNode story : stories) {
            ObjectNode item = list.addObject();
            item.put("id", story.path("id").asText());
            item.put("name", story.path("headline").asText());
            item.put("url", baseUrl + "taboola/recommendations.notify-click?response.id=" + responseId
                    + "&item.id=" + story.path("id").asText() + "&redir=" + encode(story.path("url").asText()));
            item.put("branding", story.path("siteCode").asText());
            JsonNode image = store.asset(story.path("promoImage").asText(null));
            if (image != null) {
                item.putArray("thumbnail").addObject().put("url", image.path("url").asText());
            }
        }
        return answer;
    }

    /** Records a notify call; the story's address for a click that names one ("redir"), else null. */
    String notify(String call, String rawQuery, Map<String, String> params) {
        notices.add(call + (rawQuery == null ? "" : "?" + rawQuery));
        return call.equals("notify-click") ? params.get("redir") : null;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
