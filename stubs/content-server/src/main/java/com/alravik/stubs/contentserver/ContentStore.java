/*
 * Stand-in for the content API's content store: the assets, fronts, breaking news and ad exclusions the
 * API serves, read from the JSON files in src/main/resources/content.
 */
package com.alravik.stubs.contentserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the content. Assets are kept by id, in file order. Dates in the files are moved forward as one
 * block when the store loads, so the newest date becomes the load time and the spacing between dates
 * stays: time windows such as "2d" keep meaning something however old the files are.
 */
final class ContentStore {

    static final String[] ASSET_FILES = {"stories.json", "galleries.json", "images.json", "videos.json"};
    private static final String[] DATE_FIELDS = {"dateCreated", "dateModified"};

    private final Map<String, ObjectNode> assets = new LinkedHashMap<>();
    private final List<ObjectNode> fronts = new ArrayList<>();
    private final List<ObjectNode> breakingNews = new ArrayList<>();
    private final Map<String, ObjectNode> exclusions = new LinkedHashMap<>();

    ContentStore(ObjectMapper mapper, String baseUrl) {
        for (String file : ASSET_FILES) {
            for (JsonNode asset : read(mapper, file, baseUrl)) {
                assets.put(asset.path("id").asText(), (ObjectNode) asset);
            }
        }
        read(mapper, "fronts.json", baseUrl).forEach(front -> fronts.add((ObjectNode) front));
        read(mapper, "breaking-news.json", baseUrl).forEach(feed -> breakingNews.add((ObjectNode) feed));
        read(mapper, "exclusions.json", baseUrl).forEach(e -> exclusions.put(e.path("assetId").asText(), (ObjectNode) e));
        assets.values().forEach(ContentStore::linkAssets);
        shiftDates();
    }

    /** The array in the file, "{baseUrl}" in its strings replaced. */
    private static ArrayNode read(ObjectMapper mapper, String file, String baseUrl) {
        try (InputStream in = ContentStore.class.getResourceAsStream("/content/" + file)) {
            if (in == null) {
                throw new IllegalStateException("missing content file " + file);
            }
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return (ArrayNode) mapper.readTree(json.replace("{baseUrl}", baseUrl));
        } catch (IOException e) {
            throw new UncheckedIOException(file, e);
        }
    }

    /**
     * Each linked asset entry also gets "asset": its id, so a query that selects into it receives the
     * whole linked asset (see {@link QueryRunner}: a string id under a selection is looked up).
     */
    private static void linkAssets(ObjectNode asset) {
        for (JsonNode link : asset.path("links").path("assetIds")) {
            if (link.isObject() && !link.has("asset")) {
                ((ObjectNode) link).set("asset", link.path("id"));
            }
        }
    }

    private void shiftDates() {
        List<ObjectNode> dated = new ArrayList<>(assets.values());
        breakingNews.forEach(feed -> feed.path("articles").forEach(a -> dated.add((ObjectNode) a)));
        Instant newest = null;
        for (ObjectNode node : dated) {
            for (String field : DATE_FIELDS) {
                Instant date = date(node, field);
                if (date != null && (newest == null || date.isAfter(newest))) {
                    newest = date;
                }
            }
        }
        if (newest == null) {
            return;
        }
        Duration shift = Duration.between(newest, Instant.now().truncatedTo(ChronoUnit.SECONDS));
        for (ObjectNode node : dated) {
            for (String field : DATE_FIELDS) {
                Instant date = date(node, field);
                if (date != null) {
                    node.put(field, date.plus(shift).toString());
                }
            }
        }
    }

    /** The date in an ISO-8601 field ("2026-12-14T09:00:00Z"), or null. */
    static Instant date(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value != null && value.isTextual() ? Instant.parse(value.asText()) : null;
    }

    Collection<ObjectNode> assets() {
        return assets.values();
    }

    ObjectNode asset(String id) {
        return id == null ? null : assets.get(id);
    }

    /** The assets found for the ids, in the order asked; unknown ids are left out. */
    List<ObjectNode> assets(List<String> ids) {
        List<ObjectNode> found = new ArrayList<>();
        for (String id : ids) {
            ObjectNode asset = assets.get(id);
            if (asset != null) {
                found.add(asset);
            }
        }
        return found;
    }

    List<ObjectNode> fronts() {
        return fronts;
    }

    ObjectNode front(String siteCode, String name) {
        for (ObjectNode front : fronts) {
            if (same(front.path("siteCode").asText(), siteCode) && same(front.path("name").asText(), name)) {
                return front;
            }
        }
        return null;
    }

    ObjectNode breakingNews(String siteCode) {
        for (ObjectNode feed : breakingNews) {
            if (same(feed.path("siteCode").asText(), siteCode)) {
                return feed;
            }
        }
        return null;
    }

    ObjectNode exclusion(String assetId) {
        return assetId == null ? null : exclusions.get(assetId);
    }

    List<ObjectNode> exclusions(List<String> assetIds) {
        List<ObjectNode> found = new ArrayList<>();
        for (String id : assetIds) {
            ObjectNode exclusion = exclusions.get(id);
            if (exclusion != null) {
                found.add(exclusion);
            }
        }
        return found;
    }

    static boolean same(String a, String b) {
        return a != null && b != null && a.toLowerCase(Locale.ROOT).equals(b.toLowerCase(Locale.ROOT));
    }
}
