/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.commands.arguments.selector.EntitySelectorParser, reads a name, a UUID or
 * {@code @p @a @e @s} with the options {@code type=[!]id}, {@code name=[!]text}, {@code distance=A|..B|A..|A..B}, {@code limit=N},
 * {@code sort=nearest|furthest|arbitrary}. */
package net.minecraft.commands.arguments.selector;

import java.util.UUID;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.resources.ResourceLocation;

public class EntitySelectorParser {
    public static final SimpleCommandExceptionType ERROR_MISSING_SELECTOR_TYPE =
            new SimpleCommandExceptionType(new LiteralMessage("Missing selector type"));
    public static final SimpleCommandExceptionType ERROR_EXPECTED_END_OF_OPTIONS =
            new SimpleCommandExceptionType(new LiteralMessage("Expected end of options"));
    public static final DynamicCommandExceptionType ERROR_EXPECTED_OPTION_VALUE = new DynamicCommandExceptionType(
            o -> new LiteralMessage("Expected value for option '" + o + "'"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_OPTION = new DynamicCommandExceptionType(
            o -> new LiteralMessage("Unknown option '" + o + "'"));
    public static final SimpleCommandExceptionType ERROR_LIMIT_TOO_SMALL =
            new SimpleCommandExceptionType(new LiteralMessage("Limit must be at least 1"));
    public static final DynamicCommandExceptionType ERROR_SORT_UNKNOWN = new DynamicCommandExceptionType(
            o -> new LiteralMessage("Invalid or unknown sort type '" + o + "'"));
    public static final SimpleCommandExceptionType ERROR_RANGE_EMPTY =
            new SimpleCommandExceptionType(new LiteralMessage("Expected value or range of values"));

    private final StringReader reader;
    private int maxResults;
    private boolean includesEntities;
    private boolean currentEntity;
    private String playerName;
    private UUID entityUUID;
    private ResourceLocation type;
    private boolean typeInverse;
    private String name;
    private boolean nameInverse;
    private Double minDistance;
    private Double maxDistance;
    private EntitySelector.Sort sort = EntitySelector.Sort.ARBITRARY;

    public EntitySelectorParser(StringReader reader) {
        this.reader = reader;
    }

    public EntitySelector parse() throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            parseSelector();
        } else {
            parseNameOrUUID();
        }
        return new EntitySelector(maxResults, includesEntities, currentEntity, playerName, entityUUID, type, typeInverse,
                name, nameInverse, minDistance, maxDistance, sort);
    }

    private void parseNameOrUUID() throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readString();
        UUID uuid;
        try {
            uuid = UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            uuid = null;
        }
        maxResults = 1;
        if (uuid != null) {
            entityUUID = uuid;
            includesEntities = true;
        } else {
            if (text.isEmpty() || text.length() > 16) {
                reader.setCursor(start);
                throw EntityArgument.ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
            }
            playerName = text;
            includesEntities = false;
        }
    }

    private void parseSelector() throws CommandSyntaxException {
        if (!reader.canRead()) throw ERROR_MISSING_SELECTOR_TYPE.createWithContext(reader);
        int start = reader.getCursor();
        char c = reader.read();
        switch (c) {
            case 'p' -> {
                maxResults = 1;
                includesEntities = false;
                sort = EntitySelector.Sort.NEAREST;
            }
            case 'a' -> {
                maxResults = Integer.MAX_VALUE;
                includesEntities = false;
            }
            case 'e' -> {
                maxResults = Integer.MAX_VALUE;
                includesEntities = true;
            }
            case 's' -> {
                maxResults = 1;
                includesEntities = true;
                currentEntity = true;
            }
            // Minecraft also accepts @r, a random player; this stub reports it as an unknown
            // selector.
            default -> {
                reader.setCursor(start);
                throw EntityArgument.ERROR_UNKNOWN_SELECTOR.createWithContext(reader, "@" + c);
            }
        }
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            parseOptions();
        }
    }

    private void parseOptions() throws CommandSyntaxException {
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            reader.skipWhitespace();
            int start = reader.getCursor();
            String key = reader.readString();
            reader.skipWhitespace();
            if (!reader.canRead() || reader.peek() != '=') {
                reader.setCursor(start);
                throw ERROR_EXPECTED_OPTION_VALUE.createWithContext(reader, key);
            }
            reader.skip();
            reader.skipWhitespace();
            switch (key) {
                case "type" -> {
                    typeInverse = inverse();
                    // Minecraft also takes an entity-type tag written with '#' and rejects an id
                    // that names no entity type; this stub reads no '#' and keeps any id.
                    type = ResourceLocationArgument.m_106984_().parse(reader);
                }
                case "name" -> {
                    nameInverse = inverse();
                    name = reader.readString();
                }
                case "distance" -> parseDistance();
                case "limit" -> {
                    int at = reader.getCursor();
                    int limit = reader.readInt();
                    if (limit < 1) {
                        reader.setCursor(at);
                        throw ERROR_LIMIT_TOO_SMALL.createWithContext(reader);
                    }
                    maxResults = limit;
                }
                case "sort" -> {
                    int at = reader.getCursor();
                    String s = reader.readUnquotedString();
                    switch (s) {
                        case "nearest" -> sort = EntitySelector.Sort.NEAREST;
                        case "furthest" -> sort = EntitySelector.Sort.FURTHEST;
                        case "arbitrary" -> sort = EntitySelector.Sort.ARBITRARY;
                        // Minecraft also accepts random here; this stub rejects it.
                        default -> {
                            reader.setCursor(at);
                            throw ERROR_SORT_UNKNOWN.createWithContext(reader, s);
                        }
                    }
                }
                // Minecraft has many more options, such as x, y, z, level, tag, team and scores,
                // which this stub reports as unknown; Minecraft also rejects a repeated or
                // unfitting option as inapplicable, where here a later value replaces the earlier
                // one.
                default -> {
                    reader.setCursor(start);
                    throw ERROR_UNKNOWN_OPTION.createWithContext(reader, key);
                }
            }
            reader.skipWhitespace();
            if (reader.canRead()) {
                if (reader.peek() == ',') {
                    reader.skip();
                    continue;
                }
                if (reader.peek() != ']') throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
            }
        }
        if (!reader.canRead()) throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
        reader.skip();
    }

    private boolean inverse() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == '!') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private void parseDistance() throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && StringReader.isAllowedNumber(reader.peek())) reader.skip();
        String token = reader.getString().substring(start, reader.getCursor());
        try {
            int dots = token.indexOf("..");
            if (dots < 0) {
                minDistance = maxDistance = Double.parseDouble(token);
            } else {
                String a = token.substring(0, dots);
                String b = token.substring(dots + 2);
                // Minecraft rejects a negative distance and a range whose minimum exceeds its
                // maximum; this stub accepts both.
                if (a.isEmpty() && b.isEmpty()) throw new NumberFormatException();
                minDistance = a.isEmpty() ? null : Double.parseDouble(a);
                maxDistance = b.isEmpty() ? null : Double.parseDouble(b);
            }
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw ERROR_RANGE_EMPTY.createWithContext(reader);
        }
    }
}
