/*
 * Stand-in for the content API's GraphQL engine: runs one query document against the ContentStore and
 * projects the stored JSON onto the fields the document selects.
 */
package com.alravik.stubs.contentserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import graphql.language.Argument;
import graphql.language.ArrayValue;
import graphql.language.BooleanValue;
import graphql.language.Definition;
import graphql.language.Directive;
import graphql.language.DirectivesContainer;
import graphql.language.Document;
import graphql.language.EnumValue;
import graphql.language.Field;
import graphql.language.FloatValue;
import graphql.language.FragmentDefinition;
import graphql.language.FragmentSpread;
import graphql.language.InlineFragment;
import graphql.language.IntValue;
import graphql.language.Node;
import graphql.language.ObjectField;
import graphql.language.ObjectValue;
import graphql.language.OperationDefinition;
import graphql.language.Selection;
import graphql.language.SelectionSet;
import graphql.language.SourceLocation;
import graphql.language.StringValue;
import graphql.language.TypeName;
import graphql.language.Value;
import graphql.language.VariableReference;
import graphql.parser.InvalidSyntaxException;
import graphql.parser.Parser;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Field selection is resolved generically: named and inline fragments are expanded, aliases honoured and
 * the stored JSON projected by field name (lists element-wise, a missing field gives null, an object or
 * list selected without sub-fields is given whole). A string id selected into is the asset with that id.
 * A type condition leaves an object out only when it names an asset type the store holds (an asset
 * "__typename" or "type", compared without case and punctuation) that is not the object's own; any
 * other name is taken as an interface every object has. Arguments below the root field are ignored;
 * the directives @skip and @include are honoured.
 */
final class QueryRunner {

    private static final String QUERY_TYPE = "Query";

    private final ContentStore store;
    private final Search search;
    private final ObjectMapper mapper;
    private final Set<String> assetTypes = new HashSet<>();

    QueryRunner(ContentStore store, Search search, ObjectMapper mapper) {
        this.store = store;
        this.search = search;
        this.mapper = mapper;
        for (ObjectNode asset : store.assets()) {
            assetTypes.add(norm(asset.path("__typename").asText()));
            assetTypes.add(norm(asset.path("type").asText()));
        }
        assetTypes.remove("");
    }

    /** A failure reported as a GraphQL error: before execution (no data) or while resolving a field. */
    static final class QueryError extends RuntimeException {
        final SourceLocation location;
        final String path;

        QueryError(String message, SourceLocation location, String path) {
            super(message);
            this.location = location;
            this.path = path;
        }
    }

    /**
     * Runs the document. {@code siteCode} (the x-sitecode header) is used when a root field that takes a
     * site code is given none.
     */
    ObjectNode run(String document, String siteCode) {
        ObjectNode result = mapper.createObjectNode();
        try {
            Document doc;
            try {
                doc = Parser.parse(document);
            } catch (InvalidSyntaxException e) {
                throw new QueryError(e.getMessage(), e.getLocation(), null);
            }
            Map<String, FragmentDefinition> fragments = new LinkedHashMap<>();
            List<OperationDefinition> operations = new ArrayList<>();
            for (Definition<?> definition : doc.getDefinitions()) {
                if (definition instanceof FragmentDefinition) {
                    FragmentDefinition fragment = (FragmentDefinition) definition;
                    fragments.put(fragment.getName(), fragment);
                } else if (definition instanceof OperationDefinition) {
                    operations.add((OperationDefinition) definition);
                }
            }
            if (operations.size() != 1) {
                throw new QueryError("The document must hold exactly one operation, it holds " + operations.size(),
                        doc.getSourceLocation(), null);
            }
            OperationDefinition operation = operations.get(0);
            if (operation.getOperation() != OperationDefinition.Operation.QUERY) {
                throw new QueryError("Only queries are served, not " + operation.getOperation().name().toLowerCase(Locale.ROOT),
                        operation.getSourceLocation(), null);
            }
            checkSpreads(operation, fragments, new HashSet<>());
            fragments.values().forEach(f -> checkSpreads(f, fragments, new HashSet<>()));

            ObjectNode root = mapper.createObjectNode().put("__typename", QUERY_TYPE);
            Map<String, List<Field>> fields = new Projection(fragments).collect(root, operation.getSelectionSet());
            for (Map.Entry<String, List<Field>> entry : fields.entrySet()) {
                Field field = entry.getValue().get(0);
                if (!field.getName().equals("__typename")) {
                    check(field);
                }
            }
            ObjectNode data = result.putObject("data");
            for (Map.Entry<String, List<Field>> entry : fields.entrySet()) {
                data.set(entry.getKey(), NullNode.getInstance());
            }
            for (Map.Entry<String, List<Field>> entry : fields.entrySet()) {
                Field field = entry.getValue().get(0);
                JsonNode value;
                try {
                    value = field.getName().equals("__typename") ? root.get("__typename") : resolve(field, siteCode);
                } catch (IllegalArgumentException e) {
                    throw new QueryError(e.getMessage(), field.getSourceLocation(), entry.getKey());
                }
                data.set(entry.getKey(), new Projection(fragments).project(value, entry.getValue()));
            }
        } catch (QueryError e) {
            ObjectNode error = result.putArray("errors").addObject().put("message", e.getMessage());
            if (e.location != null) {
                error.putArray("locations").addObject()
                        .put("line", e.location.getLine()).put("column", e.location.getColumn());
            }
            if (e.path != null) {
                error.putArray("path").add(e.path);
            }
        }
        return result;
    }

    private static final Set<String> ROOT_FIELDS =
            Set.of("asset", "assets", "front", "search", "breakingNews", "exclusion", "exclusions");

    private static void check(Field field) {
        if (!ROOT_FIELDS.contains(field.getName())) {
            throw new QueryError("Validation error (FieldUndefined@[" + field.getName() + "]) : Field '"
                    + field.getName() + "' in type '" + QUERY_TYPE + "' is undefined", field.getSourceLocation(), null);
        }
    }

    private JsonNode resolve(Field field, String siteCode) {
        Map<String, Object> args = new LinkedHashMap<>();
        field.getArguments().forEach(a -> args.put(a.getName(), value(a.getValue())));
        switch (field.getName()) {
            case "asset":
                return store.asset(string(args, "id"));
            case "assets":
                return array(store.assets(strings(args, "ids")));
            case "front": {
                String site = string(args, "siteCode");
                return store.front(site != null ? site : siteCode, string(args, "name"));
            }
            case "search":
                return search.run(string(args, "template"), string(args, "params"));
            case "breakingNews": {
                String site = string(args, "siteCode");
                return store.breakingNews(site != null ? site : siteCode);
            }
            case "exclusion":
                return store.exclusion(string(args, "id"));
            default:
                return array(store.exclusions(strings(args, "ids")));
        }
    }

    private ArrayNode array(List<ObjectNode> nodes) {
        ArrayNode array = mapper.createArrayNode();
        nodes.forEach(array::add);
        return array;
    }

    private static String string(Map<String, Object> args, String name) {
        Object value = args.get(name);
        return value == null ? null : value.toString();
    }

    private static List<String> strings(Map<String, Object> args, String name) {
        Object value = args.get(name);
        List<String> list = new ArrayList<>();
        if (value instanceof List) {
            ((List<?>) value).forEach(v -> list.add(String.valueOf(v)));
        } else if (value != null) {
            list.add(value.toString());
        }
        return list;
    }

    private static Object value(Value<?> value) {
        if (value instanceof StringValue) {
            return ((StringValue) value).getValue();
        } else if (value instanceof IntValue) {
            return ((IntValue) value).getValue();
        } else if (value instanceof FloatValue) {
            return ((FloatValue) value).getValue();
        } else if (value instanceof BooleanValue) {
            return ((BooleanValue) value).isValue();
        } else if (value instanceof EnumValue) {
            return ((EnumValue) value).getName();
        } else if (value instanceof ArrayValue) {
            List<Object> list = new ArrayList<>();
            ((ArrayValue) value).getValues().forEach(v -> list.add(value(v)));
            return list;
        } else if (value instanceof ObjectValue) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (ObjectField f : ((ObjectValue) value).getObjectFields()) {
                map.put(f.getName(), value(f.getValue()));
            }
            return map;
        } else if (value instanceof VariableReference) {
            throw new QueryError("Variable '" + ((VariableReference) value).getName() + "' is undefined",
                    value.getSourceLocation(), null);
        }
        return null;
    }

    /** Every fragment spread must name a defined fragment, and no fragment may spread itself. */
    private static void checkSpreads(Node<?> node, Map<String, FragmentDefinition> fragments, Set<String> path) {
        for (Node<?> child : node.getChildren()) {
            if (child instanceof FragmentSpread) {
                FragmentSpread spread = (FragmentSpread) child;
                FragmentDefinition fragment = fragments.get(spread.getName());
                if (fragment == null) {
                    throw new QueryError("Validation error (UndefinedFragment) : Undefined fragment " + spread.getName(),
                            spread.getSourceLocation(), null);
                }
                if (!path.add(spread.getName())) {
                    throw new QueryError("Validation error (FragmentCycle) : Fragment cycle through " + spread.getName(),
                            spread.getSourceLocation(), null);
                }
                checkSpreads(fragment, fragments, path);
                path.remove(spread.getName());
            } else {
                checkSpreads(child, fragments, path);
            }
        }
    }

    /** Lower case, letters and digits only: "video-playlist" and "VideoPlaylist" are one type name. */
    static String norm(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /** Projects stored JSON onto the selections of one document. */
    private final class Projection {
        private final Map<String, FragmentDefinition> fragments;

        Projection(Map<String, FragmentDefinition> fragments) {
            this.fragments = fragments;
        }

        JsonNode project(JsonNode value, List<Field> fields) {
            if (value == null || value.isNull() || value.isMissingNode()) {
                return NullNode.getInstance();
            }
            List<Selection> selections = new ArrayList<>();
            for (Field field : fields) {
                if (field.getSelectionSet() != null) {
                    selections.addAll(field.getSelectionSet().getSelections());
                }
            }
            if (selections.isEmpty()) {
                return value;
            }
            if (value.isArray()) {
                ArrayNode out = mapper.createArrayNode();
                value.forEach(element -> out.add(project(element, fields)));
                return out;
            }
            if (value.isTextual()) {
                value = store.asset(value.asText());
                if (value == null) {
                    return NullNode.getInstance();
                }
            }
            if (!value.isObject()) {
                return value;
            }
            ObjectNode out = mapper.createObjectNode();
            for (Map.Entry<String, List<Field>> entry : collect(value, new SelectionSet(selections)).entrySet()) {
                String name = entry.getValue().get(0).getName();
                JsonNode fieldValue = name.equals("__typename") ? typename(value) : value.get(name);
                out.set(entry.getKey(), project(fieldValue, entry.getValue()));
            }
            return out;
        }

        /** The fields selected on {@code value}, by response key (alias or name), fragments expanded. */
        Map<String, List<Field>> collect(JsonNode value, SelectionSet selectionSet) {
            Map<String, List<Field>> fields = new LinkedHashMap<>();
            collect(value, selectionSet, fields, new HashSet<>());
            return fields;
        }

        private void collect(JsonNode value, SelectionSet selectionSet, Map<String, List<Field>> fields, Set<String> visited) {
            for (Selection<?> selection : selectionSet.getSelections()) {
                if (skipped((DirectivesContainer<?>) selection)) {
                    continue;
                }
                if (selection instanceof Field) {
                    Field field = (Field) selection;
                    String key = field.getAlias() != null ? field.getAlias() : field.getName();
                    fields.computeIfAbsent(key, k -> new ArrayList<>()).add(field);
                } else if (selection instanceof InlineFragment) {
                    InlineFragment fragment = (InlineFragment) selection;
                    if (matches(value, fragment.getTypeCondition())) {
                        collect(value, fragment.getSelectionSet(), fields, visited);
                    }
                } else if (selection instanceof FragmentSpread) {
                    FragmentDefinition fragment = fragments.get(((FragmentSpread) selection).getName());
                    if (visited.add(fragment.getName()) && matches(value, fragment.getTypeCondition())) {
                        collect(value, fragment.getSelectionSet(), fields, visited);
                    }
                }
            }
        }

        /** @skip(if: true) and @include(if: false), with literal conditions. */
        private boolean skipped(DirectivesContainer<?> selection) {
            for (Directive directive : selection.getDirectives()) {
                Argument condition = directive.getArgument("if");
                if (condition != null && condition.getValue() instanceof BooleanValue) {
                    boolean value = ((BooleanValue) condition.getValue()).isValue();
                    if (directive.getName().equals("skip") ? value : directive.getName().equals("include") && !value) {
                        return true;
                    }
                }
            }
            return false;
        }

        private boolean matches(JsonNode value, TypeName condition) {
            if (condition == null) {
                return true;
            }
            String name = norm(condition.getName());
            if (name.equals(norm(value.path("__typename").asText())) || name.equals(norm(value.path("type").asText()))) {
                return true;
            }
            return !assetTypes.contains(name);
        }
    }

    /** The stored "__typename", else the "type" in type-name form ("video-playlist" gives "VideoPlaylist"). */
    private static JsonNode typename(JsonNode value) {
        if (value.hasNonNull("__typename")) {
            return value.get("__typename");
        }
        String type = value.path("type").asText();
        if (type.isEmpty()) {
            return NullNode.getInstance();
        }
        StringBuilder name = new StringBuilder();
        for (String part : type.split("[^A-Za-z0-9]+")) {
            if (!part.isEmpty()) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return TextNode.valueOf(name.toString());
    }
}
