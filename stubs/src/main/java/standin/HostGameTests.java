// Stand-in for the game test framework (GameTestRegistry, /test runall): runs every @GameTestHolder test on a level from its template.
package standin;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

public final class HostGameTests {
    /** Each test's name (Class.method) -> null when it passed, else why it failed. */
    public static final Map<String, String> RESULTS = new LinkedHashMap<>();

    private HostGameTests() {}

    /** /test runall (game masters): runs every game test and reports each result, then the count. */
    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("test").requires(s -> s.hasPermission(2))
                .then(Commands.literal("runall").executes(ctx -> {
                    Map<String, String> results = runAll(ctx.getSource().getLevel());
                    int failed = 0;
                    for (Map.Entry<String, String> r : results.entrySet()) {
                        if (r.getValue() == null) {
                            ctx.getSource().sendSystemMessage(Component.literal(r.getKey() + " passed"));
                        } else {
                            failed++;
                            ctx.getSource().sendFailure(Component.literal(r.getKey() + " failed: " + r.getValue()));
                        }
                    }
                    ctx.getSource().sendSystemMessage(Component.literal(failed == 0 ? "All " + results.size() + " game tests passed"
                            : failed + " of " + results.size() + " game tests failed"));
                    return results.size() - failed;
                })));
    }

    /** Runs the tests one after another, each on its template placed at its own spot of the level. */
    public static Map<String, String> runAll(ServerLevel level) {
        RESULTS.clear();
        int index = 0;
        for (Map.Entry<String, String> holder : Loader.scan.gameTestHolders.entrySet()) {
            Class<?> type;
            try {
                type = Class.forName(holder.getKey());
            } catch (ClassNotFoundException e) {
                RESULTS.put(holder.getKey(), e.toString());
                continue;
            }
            PrefixGameTestTemplate prefix = type.getAnnotation(PrefixGameTestTemplate.class);
            for (Method method : type.getDeclaredMethods()) {
                GameTest test = method.getAnnotation(GameTest.class);
                // Of the @GameTest settings only template and timeoutTicks are read here, and the
                // real framework also applies setupTicks, rotationSteps, batch and required, so an
                // optional test that fails counts as a failure in this stub.
                if (test == null || !Modifier.isStatic(method.getModifiers())) continue;
                String name = type.getSimpleName() + "." + method.getName();
                String template = test.template().isEmpty() ? method.getName().toLowerCase(Locale.ROOT) : test.template();
                if (prefix == null || prefix.value()) template = type.getSimpleName().toLowerCase(Locale.ROOT) + "." + template;
                BlockPos origin = new BlockPos(10_000 + 16 * index++, 100, 10_000);
                RESULTS.put(name, run(level, method, test, ResourceLocation.fromNamespaceAndPath(holder.getValue(), template), origin));
            }
        }
        return new LinkedHashMap<>(RESULTS);
    }

    private static String run(ServerLevel level, Method method, GameTest test, ResourceLocation template, BlockPos origin) {
        try {
            place(level, readTemplate(template), origin);
        } catch (IOException | RuntimeException e) {
            return "Missing template " + template + " (" + e.getMessage() + ")";
        }
        GameTestHelper helper = new GameTestHelper(level, origin);
        try {
            method.setAccessible(true);
            method.invoke(null, helper);
            // Tests run one at a time and the server is ticked right here until the test is done
            // or times out, while the game's framework runs a batch of tests side by side over
            // normal server ticks.
            for (int tick = 0; tick < test.timeoutTicks() && !helper.isDone(); tick++) Host.tick(1);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            return cause instanceof GameTestAssertException ? cause.getMessage() : cause.toString();
        } catch (IllegalAccessException e) {
            return e.toString();
        }
        return helper.hasSucceeded() ? null : helper.hasFailed() ? helper.getFailure() : "Timed out after " + test.timeoutTicks() + " ticks";
    }

    /** data/<ns>/structure/<path>.snbt of the mod's data. */
    private static CompoundTag readTemplate(ResourceLocation id) throws IOException {
        Path file = Loader.scan.root.resolve("data/" + id.getNamespace() + "/structure/" + id.getPath() + ".snbt");
        return (CompoundTag) new Snbt(Files.readString(file, StandardCharsets.UTF_8)).value();
    }

    /** Clears the template's box to air, then sets its blocks (palette Name only) relative to the origin. */
    private static void place(ServerLevel level, CompoundTag template, BlockPos origin) {
        ListTag size = (ListTag) template.get("size");
        for (int x = 0; x < size.getInt(0); x++) {
            for (int y = 0; y < size.getInt(1); y++) {
                for (int z = 0; z < size.getInt(2); z++) level.setBlockAndUpdate(origin.offset(x, y, z), Blocks.AIR.defaultBlockState());
            }
        }
        ListTag palette = template.get("palette") instanceof ListTag p ? p : new ListTag();
        ListTag data = template.get("data") instanceof ListTag d ? d : new ListTag();
        for (int i = 0; i < data.size(); i++) {
            CompoundTag block = data.getCompound(i);
            ListTag pos = (ListTag) block.get("pos");
            // Only the block's Name is kept, so state properties and any block entity data in the
            // template are dropped, unlike the game's structure template, which restores both.
            String name = palette.getCompound(block.getInt("state")).getString("Name");
            level.setBlockAndUpdate(origin.offset(pos.getInt(0), pos.getInt(1), pos.getInt(2)),
                    BuiltInRegistries.BLOCK.get(ResourceLocation.parse(name)).defaultBlockState());
        }
    }

    /** A small SNBT reader: compounds, lists, int arrays, quoted and bare strings, numbers with their suffixes. */
    static final class Snbt {
        private final String text;
        private int at;

        Snbt(String text) {
            this.text = text;
        }

        Tag value() {
            skip();
            char c = text.charAt(at);
            if (c == '{') return compound();
            if (c == '[') return list();
            if (c == '"' || c == '\'') return StringTag.valueOf(quoted());
            return bare(word());
        }

        private CompoundTag compound() {
            CompoundTag tag = new CompoundTag();
            at++;
            while (peek() != '}') {
                String key = peek() == '"' || peek() == '\'' ? quoted() : word();
                expect(':');
                tag.put(key, value());
                // A missing comma between entries is accepted here, where the game's TagParser
                // reports an error.
                if (peek() == ',') at++;
            }
            at++;
            return tag;
        }

        private Tag list() {
            at++;
            // Only int arrays are read as typed arrays, and the byte [B;] and long [L;] arrays
            // that the game's TagParser accepts are not recognised by this reader.
            boolean ints = text.startsWith("I;", at);
            if (ints) at += 2;
            List<Tag> items = new ArrayList<>();
            while (peek() != ']') {
                items.add(value());
                if (peek() == ',') at++;
            }
            at++;
            if (ints) return new IntArrayTag(items.stream().mapToInt(t -> ((IntTag) t).getAsInt()).toArray());
            return new ListTag(items, items.isEmpty() ? Tag.TAG_END : items.getFirst().getId());
        }

        private String quoted() {
            char quote = text.charAt(at++);
            StringBuilder out = new StringBuilder();
            for (char c; (c = text.charAt(at++)) != quote; ) out.append(c == '\\' ? text.charAt(at++) : c);
            return out.toString();
        }

        private String word() {
            skip();
            int start = at;
            while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || "_-.+".indexOf(text.charAt(at)) >= 0)) at++;
            return text.substring(start, at);
        }

        private static Tag bare(String word) {
            if (word.equals("true") || word.equals("false")) return ByteTag.valueOf(word.equals("true"));
            try {
                char suffix = Character.toLowerCase(word.charAt(word.length() - 1));
                String digits = word.substring(0, word.length() - 1);
                return switch (suffix) {
                    case 'b' -> ByteTag.valueOf(Byte.parseByte(digits));
                    case 's' -> ShortTag.valueOf(Short.parseShort(digits));
                    case 'l' -> LongTag.valueOf(Long.parseLong(digits));
                    case 'f' -> FloatTag.valueOf(Float.parseFloat(digits));
                    case 'd' -> DoubleTag.valueOf(Double.parseDouble(digits));
                    default -> word.contains(".") ? DoubleTag.valueOf(Double.parseDouble(word)) : IntTag.valueOf(Integer.parseInt(word));
                };
            } catch (NumberFormatException e) {
                return StringTag.valueOf(word);
            }
        }

        private char peek() {
            skip();
            return text.charAt(at);
        }

        private void expect(char c) {
            if (peek() != c) throw new IllegalArgumentException("Expected '" + c + "' at " + at);
            at++;
        }

        private void skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
        }
    }
}
