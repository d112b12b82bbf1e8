/*
 * Stand-in for the content API's search templates (the "search(template, params)" root field): each
 * template is a kind of search over the ContentStore's assets, paged with an opaque cursor.
 */
package com.alravik.stubs.contentserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every kind first keeps the assets that pass the filters the params give (see {@link #passes}), then
 * picks and orders them its own way:
 * <ul>
 * <li>asset_by_tag_id: assets with any of tag_ids (none given, none found), newest first;</li>
 * <li>asset_keyword_by_types: assets holding every word of query (as a word or the start of one) in
 * headline or title, description or caption, body or tag names (no query: all), best match first
 * (a word scores 3 in the headline, 2 in tags, 2 in the description, 1 in the body), then newest;</li>
 * <li>asset_reverse_chron, asset_recent_by_site: newest first;</li>
 * <li>asset_more_like_this: assets sharing tags with the assets in ids (left out themselves), most shared
 * tags first, then newest;</li>
 * <li>chartbeat30dayasset_trending_combined: assets with 30-day "pageViews", most first; with decayScale
 * (a duration) the views halve every decayScale of age;</li>
 * <li>chartbeat30dayasset_by_ssts: the same by views, taken in turn from each ssts section (first part of
 * ssts.path), so every section shows near the top.</li>
 * </ul>
 * "Newest" is by dateModified, else dateCreated. Results come {@code size} (default 10) a page; the
 * cursor of a page, sent back as the cursor param with the same params, gives the next one.
 */
final class Search {

    static final int DEFAULT_SIZE = 10;
    private static final Pattern DURATION = Pattern.compile("(?:now-)?(\\d+)\\s*(s|m|h|d|w|M|y)?");

    private final ContentStore store;
    private final ObjectMapper mapper;

    Search(ContentStore store, ObjectMapper mapper) {
        this.store = store;
        this.mapper = mapper;
    }

    /** The page {assetIds: [{id}], cursor} of the search; IllegalArgumentException for bad input. */
    ObjectNode run(String template, String paramsJson) {
        JsonNode params;
        try {
            params = paramsJson == null || paramsJson.isEmpty() ? mapper.createObjectNode() : mapper.readTree(paramsJson);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("params is not JSON: " + e.getOriginalMessage());
        }
        if (!params.isObject()) {
            throw new IllegalArgumentException("params must be a JSON object");
        }
        List<ObjectNode> found = find(template == null ? "" : template, params);

        int size = params.path("size").asInt(DEFAULT_SIZE);
        if (size <= 0) {
            size = DEFAULT_SIZE;
        }
        int from = offset(params.path("cursor").asText(""));
        ObjectNode page = mapper.createObjectNode();
        ArrayNode ids = page.putArray("assetIds");
        for (int i = from; i < Math.min(from + size, found.size()); i++) {
            ids.addObject().put("id", found.get(i).path("id").asText());
        }
        page.put("cursor", from + size < found.size() ? cursor(from + size) : null);
        return page;
    }

    private List<ObjectNode> find(String template, JsonNode params) {
        boolean similar = template.equals("asset_more_like_this");
        List<ObjectNode> assets = new ArrayList<>();
        for (ObjectNode asset : store.assets()) {
            if (passes(asset, params, !similar)) {
                assets.add(asset);
            }
        }
        Comparator<ObjectNode> newest = Comparator.comparing(Search::date, Comparator.nullsLast(Comparator.reverseOrder()));
        switch (template) {
            case "asset_by_tag_id":
                assets.removeIf(a -> !hasAnyTag(a, strings(params, "tag_ids")));
                assets.sort(newest);
                return assets;
            case "asset_keyword_by_types": {
                List<String> words = words(params.path("query").asText(""));
                Map<ObjectNode, Integer> scores = new LinkedHashMap<>();
                for (ObjectNode asset : assets) {
                    int score = score(asset, words);
                    if (score >= 0) {
                        scores.put(asset, score);
                    }
                }
                List<ObjectNode> matched = new ArrayList<>(scores.keySet());
                matched.sort(Comparator.<ObjectNode>comparingInt(scores::get).reversed().thenComparing(newest));
                return matched;
            }
            case "asset_reverse_chron":
            case "asset_recent_by_site":
                assets.sort(newest);
                return assets;
            case "asset_more_like_this": {
                Set<String> seedTags = new HashSet<>();
                List<String> seeds = strings(params, "ids");
                store.assets(seeds).forEach(seed -> seedTags.addAll(tagIds(seed)));
                Map<ObjectNode, Integer> shared = new LinkedHashMap<>();
                for (ObjectNode asset : assets) {
                    Set<String> tags = tagIds(asset);
                    tags.retainAll(seedTags);
                    if (!tags.isEmpty() && !seeds.contains(asset.path("id").asText())) {
                        shared.put(asset, tags.size());
                    }
                }
                List<ObjectNode> similarAssets = new ArrayList<>(shared.keySet());
                similarAssets.sort(Comparator.<ObjectNode>comparingInt(shared::get).reversed().thenComparing(newest));
                return similarAssets;
            }
            case "chartbeat30dayasset_trending_combined":
            case "chartbeat30dayasset_by_ssts": {
                String decay = params.path("decayScale").asText("");
                Duration halfLife = decay.isEmpty() ? null : duration(decay);
                Instant now = Instant.now();
                Map<ObjectNode, Double> views = new LinkedHashMap<>();
                for (ObjectNode asset : assets) {
                    double pageViews = asset.path("pageViews").asDouble(0);
                    if (pageViews > 0) {
                        Instant date = date(asset);
                        if (halfLife != null && date != null && !halfLife.isZero()) {
                            double age = Duration.between(date, now).toMillis() / (double) halfLife.toMillis();
                            pageViews *= Math.pow(0.5, Math.max(0, age));
                        }
                        views.put(asset, pageViews);
                    }
                }
                List<ObjectNode> popular = new ArrayList<>(views.keySet());
                popular.sort(Comparator.<ObjectNode>comparingDouble(views::get).reversed().thenComparing(newest));
                return template.endsWith("by_ssts") ? bySection(popular) : popular;
            }
            default:
                throw new IllegalArgumentException("Unknown search template '" + template + "'");
        }
    }

    /**
     * The filters every kind applies: types, site_code/site_codes, contentProtectionState,
     * not_content_source_codes, excludedAssetIds/excluded_assets, ids (unless they are the seeds of
     * asset_more_like_this), tag_ids, frontNames and the oldest date from time_ago, no_older_than and
     * noOlderThan (a duration back from now such as "7d", "24h", "30m", "2w", or a date).
     */
    private boolean passes(ObjectNode asset, JsonNode params, boolean idsFilter) {
        String id = asset.path("id").asText();
        List<String> types = strings(params, "types");
        if (!types.isEmpty() && types.stream().noneMatch(t -> QueryRunner.norm(t).equals(QueryRunner.norm(asset.path("type").asText())))) {
            return false;
        }
        List<String> sites = strings(params, "site_code");
        sites.addAll(strings(params, "site_codes"));
        if (!sites.isEmpty() && !containsIgnoreCase(sites, asset.path("siteCode").asText())) {
            return false;
        }
        List<String> protection = strings(params, "contentProtectionState");
        if (!protection.isEmpty() && !containsIgnoreCase(protection, asset.path("contentProtectionState").asText())) {
            return false;
        }
        if (containsIgnoreCase(strings(params, "not_content_source_codes"), asset.path("contentSourceCode").asText())) {
            return false;
        }
        if (strings(params, "excludedAssetIds").contains(id) || strings(params, "excluded_assets").contains(id)) {
            return false;
        }
        List<String> ids = strings(params, "ids");
        if (idsFilter && !ids.isEmpty() && !ids.contains(id)) {
            return false;
        }
        List<String> tagIds = strings(params, "tag_ids");
        if (!tagIds.isEmpty() && !hasAnyTag(asset, tagIds)) {
            return false;
        }
        List<String> frontNames = strings(params, "frontNames");
        if (!frontNames.isEmpty() && frontNames.stream().noneMatch(name -> inFront(asset, name))) {
            return false;
        }
        Instant oldest = null;
        for (String key : new String[] {"time_ago", "no_older_than", "noOlderThan"}) {
            String value = params.path(key).asText("");
            if (!value.isEmpty()) {
                Instant limit = since(value);
                oldest = oldest == null || limit.isAfter(oldest) ? limit : oldest;
            }
        }
        Instant date = date(asset);
        return oldest == null || (date != null && !date.isBefore(oldest));
    }

    /**
     * An asset belongs to a front it is placed on, or whose "sections" list its ssts section; with no
     * stored front of that name, to the ssts section of that name.
     */
    private boolean inFront(ObjectNode asset, String name) {
        String id = asset.path("id").asText();
        String section = section(asset);
        boolean known = false;
        for (ObjectNode front : store.fronts()) {
            if (ContentStore.same(front.path("name").asText(), name)) {
                known = true;
                for (JsonNode module : front.path("layoutModules")) {
                    for (JsonNode slot : module.path("assetIds")) {
                        if (slot.path("id").asText().equals(id)) {
                            return true;
                        }
                    }
                }
                for (JsonNode frontSection : front.path("sections")) {
                    if (ContentStore.same(frontSection.asText(), section)) {
                        return true;
                    }
                }
            }
        }
        return !known && ContentStore.same(name, section);
    }

    private static String section(JsonNode asset) {
        String path = asset.path("ssts").path("path").asText("");
        int slash = path.indexOf('/');
        return slash < 0 ? path : path.substring(0, slash);
    }

    /** Round robin over the sections, each in the given order; sections in order of their first asset. */
    private static List<ObjectNode> bySection(List<ObjectNode> ranked) {
        Map<String, List<ObjectNode>> sections = new LinkedHashMap<>();
        ranked.forEach(a -> sections.computeIfAbsent(section(a), s -> new ArrayList<>()).add(a));
        List<ObjectNode> mixed = new ArrayList<>();
        for (int round = 0; mixed.size() < ranked.size(); round++) {
            for (List<ObjectNode> section : sections.values()) {
                if (round < section.size()) {
                    mixed.add(section.get(round));
                }
            }
        }
        return mixed;
    }

    /** -1 when some word is missing, else the weighted count of the words' places. */
    private static int score(ObjectNode asset, List<String> words) {
        String headline = plain(asset.path("headline").asText("") + " " + asset.path("title").asText(""));
        StringBuilder tagText = new StringBuilder();
        for (JsonNode tag : asset.path("tags")) {
            tagText.append(' ').append(tag.path("displayName").asText("")).append(' ').append(tag.path("name").asText(""));
        }
        String tags = plain(tagText.toString());
        String description = plain(asset.path("description").asText("") + " " + asset.path("caption").asText(""));
        String body = plain(asset.path("body").asText(""));
        int score = 0;
        for (String word : words) {
            int wordScore = (has(headline, word) ? 3 : 0) + (has(tags, word) ? 2 : 0)
                    + (has(description, word) ? 2 : 0) + (has(body, word) ? 1 : 0);
            if (wordScore == 0) {
                return -1;
            }
            score += wordScore;
        }
        return score;
    }

    /** Whether a word of the text starts with the word ("election" is found in "elections"). */
    private static boolean has(String text, String word) {
        return (" " + text).contains(" " + word);
    }

    /** Lower-case words, markup and punctuation dropped. */
    private static String plain(String text) {
        return text.replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    private static List<String> words(String query) {
        List<String> words = new ArrayList<>();
        for (String word : plain(query).split(" ")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static Set<String> tagIds(JsonNode asset) {
        Set<String> ids = new HashSet<>();
        asset.path("tags").forEach(tag -> ids.add(tag.path("id").asText()));
        if (asset.path("primaryTag").has("id")) {
            ids.add(asset.path("primaryTag").path("id").asText());
        }
        ids.remove("");
        return ids;
    }

    private static boolean hasAnyTag(JsonNode asset, List<String> tagIds) {
        Set<String> ids = tagIds(asset);
        return tagIds.stream().anyMatch(ids::contains);
    }

    private static Instant date(JsonNode asset) {
        Instant modified = ContentStore.date(asset, "dateModified");
        return modified != null ? modified : ContentStore.date(asset, "dateCreated");
    }

    /** The instant a time window starts: a duration back from now, or an ISO instant or date. */
    private static Instant since(String value) {
        Matcher m = DURATION.matcher(value.trim());
        if (m.matches()) {
            return Instant.now().minus(duration(value));
        }
        try {
            return Instant.parse(value);
        } catch (DateTimeParseException e) {
            try {
                return LocalDate.parse(value).atStartOfDay(ZoneOffset.UTC).toInstant();
            } catch (DateTimeParseException e2) {
                throw new IllegalArgumentException("Not a duration or date: '" + value + "'");
            }
        }
    }

    /** "30s", "30m", "24h", "7d" (no unit: days), "2w", "1M" (30 days), "1y" (365 days). */
    private static Duration duration(String value) {
        Matcher m = DURATION.matcher(value.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("Not a duration: '" + value + "'");
        }
        long n = Long.parseLong(m.group(1));
        String unit = m.group(2) == null ? "d" : m.group(2);
        switch (unit) {
            case "s": return Duration.ofSeconds(n);
            case "m": return Duration.ofMinutes(n);
            case "h": return Duration.ofHours(n);
            case "w": return Duration.ofDays(7 * n);
            case "M": return Duration.ofDays(30 * n);
            case "y": return Duration.ofDays(365 * n);
            default: return Duration.ofDays(n);
        }
    }

    /** A string or a list of strings; absent or null gives an empty list. */
    private static List<String> strings(JsonNode params, String key) {
        List<String> list = new ArrayList<>();
        JsonNode value = params.path(key);
        if (value.isArray()) {
            value.forEach(v -> list.add(v.asText()));
        } else if (value.isValueNode() && !value.isNull()) {
            list.add(value.asText());
        }
        return list;
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        return list.stream().anyMatch(s -> ContentStore.same(s, value));
    }

    private static String cursor(int offset) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(("after:" + offset).getBytes(StandardCharsets.UTF_8));
    }

    private static int offset(String cursor) {
        if (cursor.isEmpty()) {
            return 0;
        }
        try {
            String decoded = new String(Base64.getUrlDecoder().decode(cursor), StandardCharsets.UTF_8);
            if (decoded.startsWith("after:")) {
                return Math.max(0, Integer.parseInt(decoded.substring("after:".length())));
            }
        } catch (IllegalArgumentException e) {
            // falls through to the error below
        }
        throw new IllegalArgumentException("Invalid cursor '" + cursor + "'");
    }
}
