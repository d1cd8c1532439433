// Stand-in for Minecraft's launch class (see README): loads the mods, makes the world, and reads typed commands that stand for the player's hands and eyes.
package net.minecraft.client.main;

import com.mojang.blaze3d.vertex.PoseStack;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.render.animation.AnimationHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The start: the mods load as Forge loads them, then a world with the player at (0, 64, 0) looking along +z, its server
 * side (ServerLevel, ServerPlayer) and its client side (ClientLevel, LocalPlayer with the same UUID). Each typed command
 * prints what it did. Tests drive it in-process with {@link #run(String...)} or {@link #execute(String)}.
 */
public class Main {
    private static final String NAME = "Player";
    private static final Map<String, String> USAGE = new LinkedHashMap<>();

    static {
        for (String usage : new String[]{"spawn <entity-id> <x> <y> <z>", "tp <x> <y> <z>", "look <yaw> <pitch>",
                "give <item-id> [<spell-id>] [main|off]", "cast <spell-id>", "use", "tick [n]", "key <key-mapping>",
                "screen", "click <index>", "type <index> <text>", "scroll <delta>", "esc", "world", "inv", "quit"}) {
            USAGE.put(usage.split(" ")[0], usage);
        }
    }

    private final PrintWriter out;
    private final ModLoader loader;
    public final Minecraft minecraft;
    public final ServerLevel serverLevel;
    public final ServerPlayer serverPlayer;
    public final LocalPlayer localPlayer;

    public Main(PrintWriter out, File gameDirectory) {
        this.out = out;
        this.loader = ModLoader.load();
        out.println(loader.summary());
        minecraft = new Minecraft(gameDirectory);
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + NAME).getBytes(StandardCharsets.UTF_8));
        serverLevel = new ServerLevel();
        serverPlayer = new ServerPlayer(serverLevel, uuid, NAME);
        serverPlayer.m_7678_(0, Level.GROUND_Y, 0, 0, 0);
        serverLevel.m_7967_(serverPlayer);
        ClientLevel clientLevel = new ClientLevel();
        localPlayer = new LocalPlayer(clientLevel, uuid, NAME);
        localPlayer.m_7678_(0, Level.GROUND_Y, 0, 0, 0);
        clientLevel.m_7967_(localPlayer);
        minecraft.f_91073_ = clientLevel;
        minecraft.f_91074_ = localPlayer;
        AnimationHelper.PLAYED.clear();
        SimpleChannel.localServerPlayer = () -> serverPlayer;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
        afterCommand();
        out.println("world ready: " + describe(serverPlayer) + ", looking along +z");
    }

    public static void main(String[] args) {
        PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8), true);
        // Only an argument list of exactly --gameDir and a path is read, else the current
        // directory is used; the real launcher parses many options and starts the rendered game
        // instead of reading commands.
        Main game = new Main(out, new File(args.length == 2 && args[0].equals("--gameDir") ? args[1] : "."));
        InputStream in = new FileInputStream(FileDescriptor.in); // System.in is buffered: it would read ahead
        String line;
        while ((line = readLine(in)) != null && game.execute(line)) {
            out.flush();
        }
        out.flush();
    }

    /** Runs the commands in a new world, writing what each did. */
    public static void run(Reader in, Writer out) {
        PrintWriter writer = new PrintWriter(out, true);
        Main game = new Main(writer, new File("."));
        try {
            BufferedReader reader = new BufferedReader(in);
            String line;
            while ((line = reader.readLine()) != null && game.execute(line)) {
                writer.flush();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        writer.flush();
    }

    /** Runs the command lines in a new world and returns what was printed. */
    public static String run(String... lines) {
        StringWriter out = new StringWriter();
        run(new StringReader(String.join("\n", lines)), out);
        return out.toString();
    }

    /** One line, read byte by byte: a dialog program a command starts reads the lines after it from the same input. */
    private static String readLine(InputStream in) {
        try {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n') {
                line.write(b);
            }
            // A last line without a final newline is still returned, and null comes only when
            // input ends with nothing read; a carriage return before the newline stays in the
            // line.
            return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs one typed command and prints what it did; false after quit. */
    public boolean execute(String line) {
        String[] a = line.trim().split("\\s+");
        // The limit of 3 keeps the text of type with its inner spaces: "type 2 hello world" gives
        // rest[2] as "hello world".
        String[] rest = line.trim().split("\\s+", 3);
        if (a[0].isEmpty()) {
            return true;
        }
        try {
            switch (a[0]) {
                case "spawn" -> spawn(id(a, 1), num(a, 2), num(a, 3), num(a, 4));
                case "tp" -> tp(num(a, 1), num(a, 2), num(a, 3));
                case "look" -> look((float) num(a, 1), (float) num(a, 2));
                case "give" -> give(a);
                case "cast" -> cast(id(a, 1));
                case "use" -> use();
                case "tick" -> tick(a.length > 1 ? (int) num(a, 1) : 1);
                // Everything after "key" is the name, so mapping names or translated names
                // containing spaces can be given.
                case "key" -> key(line.trim().substring(3).trim());
                case "screen" -> screen();
                case "click" -> click((int) num(a, 1));
                case "type" -> type((int) num(a, 1), rest.length > 2 ? rest[2] : "");
                case "scroll" -> scroll(num(a, 1));
                case "esc" -> esc();
                case "world" -> world();
                case "inv" -> inv();
                case "quit" -> {
                    return false;
                }
                default -> out.println("unknown command '" + a[0] + "'; commands: " + String.join(", ", USAGE.keySet()));
            }
        } catch (BadArguments e) {
            out.println("bad arguments; usage: " + USAGE.get(a[0]));
        }
        afterCommand();
        return true;
    }

    private static class BadArguments extends RuntimeException {
    }

    private static ResourceLocation id(String[] a, int i) {
        ResourceLocation id = i < a.length ? ResourceLocation.m_135820_(a[i]) : null;
        if (id == null) {
            throw new BadArguments();
        }
        return id;
    }

    private static double num(String[] a, int i) {
        try {
            return Double.parseDouble(a[i]);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            throw new BadArguments();
        }
    }

    private void spawn(ResourceLocation id, double x, double y, double z) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        Entity entity = type == null ? null : type.m_20615_(serverLevel);
        if (entity == null) {
            out.println("no entity type " + id);
            return;
        }
        entity.m_6034_(x, y, z);
        serverLevel.m_7967_(entity);
        out.println("spawned " + describe(entity));
    }

    private void tp(double x, double y, double z) {
        serverPlayer.m_6021_(x, y, z);
        localPlayer.m_6034_(x, y, z);
        out.println(describe(serverPlayer));
    }

    private void look(float yaw, float pitch) {
        for (LivingEntity player : List.of(serverPlayer, localPlayer)) {
            player.m_146922_(yaw);
            player.m_146926_(pitch);
        }
        out.println(NAME + " looks along " + vec(serverPlayer.m_20154_()));
    }

    private void give(String[] a) {
        Item item = ForgeRegistries.ITEMS.getValue(id(a, 1));
        if (item == null) {
            out.println("no item " + a[1]);
            return;
        }
        ItemStack stack = new ItemStack(item);
        int next = 2;
        if (a.length > next && !a[next].equals("main") && !a[next].equals("off")) {
            AbstractSpell spell = SpellRegistry.getSpell(id(a, next++));
            if (spell == SpellRegistry.none()) {
                out.println("no spell " + a[next - 1]);
                return;
            }
            ISpellContainer.createScrollContainer(spell, 1, stack);
        }
        InteractionHand hand = a.length > next && a[next].equals("off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        serverPlayer.m_21008_(hand, stack);
        out.println("gave " + describe(stack) + " in " + hand(hand));
    }

    private void cast(ResourceLocation id) {
        AbstractSpell spell = SpellRegistry.getSpell(id);
        if (spell == SpellRegistry.none()) {
            out.println("no spell " + id);
            return;
        }
        boolean cast = spell.attemptInitiateCast(ItemStack.f_41583_, 1, serverLevel, serverPlayer, CastSource.COMMAND, false, "command");
        out.println((cast ? "cast " : "could not cast ") + spell.getSpellId());
    }

    /** As the game does: each hand in turn, the client's use and then the server's, until a use consumes the action. */
    private void use() {
        // Both sides run back to back on this thread, the client's use first; in the game the
        // client's use sends a packet that the server handles on its own thread. An empty server
        // result is stored as the empty stack.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = serverPlayer.m_21120_(hand);
            if (held.m_41619_()) {
                continue;
            }
            String what = describe(held);
            ItemStack clientHeld = localPlayer.m_21120_(hand);
            InteractionResultHolder<ItemStack> client = clientHeld.m_41720_().m_7203_(minecraft.f_91073_, localPlayer, hand);
            localPlayer.m_21008_(hand, client.m_19095_());
            InteractionResultHolder<ItemStack> server = held.m_41720_().m_7203_(serverLevel, serverPlayer, hand);
            serverPlayer.m_21008_(hand, server.m_19095_().m_41619_() ? ItemStack.f_41583_ : server.m_19095_());
            if (client.m_19089_().m_19077_()) {
                out.println("used " + what + " in " + hand(hand) + ": " + server.m_19089_().name().toLowerCase(Locale.ROOT)
                        + ", now holding " + describe(serverPlayer.m_21120_(hand)));
                return;
            }
        }
        out.println("nothing to use");
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            gameTick();
        }
        out.println("ticked " + n + ", game time " + serverLevel.m_46467_());
    }

    /** The server's tick (ServerTickEvent START, the level's tick, END), then the client's. */
    private void gameTick() {
        // Server and client tick once each, in lockstep; in the game the integrated server runs on
        // its own thread and the client ticks at its own rate.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        serverLevel.m_8793_(() -> true);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        minecraft.m_91398_();
        afterCommand();
    }

    private void key(String name) {
        KeyMapping mapping = loader.keyMappings().stream().filter(k -> k.m_90860_().equals(name)
                || Component.m_237110_(k.m_90860_()).getString().equals(name)).findFirst().orElse(null);
        if (mapping == null) {
            out.println("no key mapping '" + name + "'; registered: "
                    + String.join(", ", loader.keyMappings().stream().map(KeyMapping::m_90860_).toList()));
            return;
        }
        // The press is one counted click, which m_90859_ consumes during the tick that follows; in
        // the game keyboard input makes the click.
        mapping.click();
        Screen before = minecraft.f_91080_;
        gameTick();
        out.println("pressed " + name + screenChange(before));
    }

    private void screen() {
        Screen screen = minecraft.f_91080_;
        if (screen == null) {
            out.println("no screen");
            return;
        }
        screen.m_88315_(new GuiGraphics(), -1, -1, 0);
        out.println("screen: " + screen.m_96636_().getString());
        List<? extends GuiEventListener> children = screen.m_6702_();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof AbstractWidget w) {
                String kind = w instanceof Button ? "button" : w instanceof EditBox ? "edit" : w.getClass().getSimpleName();
                String text = w instanceof EditBox box ? box.m_94155_() : w.m_6035_().getString();
                out.println("  " + i + " " + kind + " \"" + text + "\"" + (w instanceof EditBox ? " (" + w.m_6035_().getString() + ")" : "")
                        + " y=" + w.m_252907_()
                        + (w.f_93624_ ? " visible" : " hidden") + (w.f_93623_ ? " active" : " inactive"));
            }
        }
    }

    private AbstractWidget widget(int index) {
        Screen screen = minecraft.f_91080_;
        if (screen == null || index < 0 || index >= screen.m_6702_().size()
                || !(screen.m_6702_().get(index) instanceof AbstractWidget w)) {
            out.println(screen == null ? "no screen" : "no widget " + index);
            return null;
        }
        return w;
    }

    private void click(int index) {
        AbstractWidget w = widget(index);
        if (w == null) {
            return;
        }
        Screen before = minecraft.f_91080_;
        // The click lands at the widget's centre, chosen by index rather than by a pointer
        // position.
        if (!w.m_6375_(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0, 0)) {
            out.println("widget " + index + " is " + (w.f_93624_ ? "inactive" : "hidden"));
            return;
        }
        // Focus follows the click only if the widget is still on the screen it was clicked on,
        // since a click may open another screen.
        if (before.m_6702_().contains(w)) {
            before.m_7522_(w);
        }
        out.println("clicked " + index + " \"" + w.m_6035_().getString() + "\"" + screenChange(before));
    }

    /** Focuses the box, selects its text (Ctrl+A) and types the keys one by one over it; no text deletes it. */
    private void type(int index, String text) {
        AbstractWidget w = widget(index);
        if (w == null) {
            return;
        }
        if (!(w instanceof EditBox box)) {
            out.println("widget " + index + " is not an edit box");
            return;
        }
        Screen screen = minecraft.f_91080_;
        screen.m_7522_(box);
        // These are GLFW codes: 65 is A, 2 the Control modifier, 256 Escape and 259 Backspace;
        // selecting all first makes the typed text replace the old value.
        screen.m_7933_(65, 0, 2);
        if (text.isEmpty()) {
            screen.m_7933_(259, 0, 0);
        }
        for (char c : text.toCharArray()) {
            screen.m_5534_(c, 0);
        }
        out.println("edit " + index + " now \"" + box.m_94155_() + "\"" + screenChange(screen));
    }

    private void scroll(double delta) {
        Screen screen = minecraft.f_91080_;
        if (screen == null) {
            out.println("no screen");
            return;
        }
        screen.m_6050_(screen.f_96543_ / 2.0, screen.f_96544_ / 2.0, delta);
        out.println("scrolled " + delta);
    }

    private void esc() {
        Screen screen = minecraft.f_91080_;
        if (screen == null) {
            out.println("no screen");
            return;
        }
        screen.m_7933_(256, 0, 0);
        out.println("pressed Esc" + screenChange(screen));
    }

    private String screenChange(Screen before) {
        Screen now = minecraft.f_91080_;
        return now == before ? "" : now == null ? "; screen closed" : "; screen: " + now.m_96636_().getString();
    }

    private void world() {
        out.println("entities:");
        for (Entity e : serverLevel.m_8583_()) {
            out.println("  " + describe(e) + drawn(e));
        }
        Map<String, int[]> particles = new LinkedHashMap<>();
        Map<String, Vec3> particleSums = new LinkedHashMap<>();
        // Positions are averaged per particle type: two bursts at (0, 64, 0) and (2, 64, 0) print
        // around (1.00, 64.00, 0.00). The logs are cleared afterwards, so each world command
        // reports only what happened since the previous one.
        for (Level.ParticleBurst p : serverLevel.particleLog) {
            int[] counts = particles.computeIfAbsent(p.particle(), k -> new int[2]);
            counts[0]++;
            counts[1] += p.count();
            particleSums.merge(p.particle(), p.pos(), Vec3::m_82549_);
        }
        particles.forEach((type, counts) -> out.println("particles " + type + ": " + counts[0] + " bursts, " + counts[1]
                + " in all, around " + vec(particleSums.get(type).m_82490_(1.0 / counts[0]))));
        serverLevel.soundLog.forEach(s -> out.println("sound " + s.sound() + " at " + vec(s.pos())));
        serverLevel.blockLog.forEach(b -> out.println("block " + b.pos().m_123341_() + " " + b.pos().m_123342_() + " "
                + b.pos().m_123343_() + " -> " + ForgeRegistries.BLOCKS.getKey(b.state().m_60734_())));
        serverLevel.damageLog.forEach(h -> out.println("damage " + String.format(Locale.ROOT, "%.1f", h.amount()) + " "
                + h.type() + " to " + describe(h.target()) + (h.attacker() == null ? "" : " by #" + h.attacker().m_19879_())));
        AnimationHelper.PLAYED.forEach(played -> out.println("animation " + played));
        serverLevel.particleLog.clear();
        serverLevel.soundLog.clear();
        serverLevel.blockLog.clear();
        serverLevel.damageLog.clear();
        AnimationHelper.PLAYED.clear();
    }

    /** What the entity's renderer draws, if its type has one. */
    private String drawn(Entity e) {
        List<String> drawn = minecraft.m_91291_().drawn;
        drawn.clear();
        minecraft.m_91290_().m_114384_(e, e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), 1.0F, new PoseStack(),
                new MultiBufferSource() { }, 0xF000F0);
        return drawn.isEmpty() ? "" : ", drawn as " + String.join(", ", drawn);
    }

    private void inv() {
        List<String> lines = new ArrayList<>();
        List<ItemStack> main = serverPlayer.m_150109_().f_35974_;
        for (int i = 0; i < main.size(); i++) {
            if (!main.get(i).m_41619_()) {
                lines.add("slot " + i + (i == serverPlayer.m_150109_().f_35977_ ? " (main hand)" : "") + ": " + describe(main.get(i)));
            }
        }
        if (!serverPlayer.m_21206_().m_41619_()) {
            lines.add("off hand: " + describe(serverPlayer.m_21206_()));
        }
        if (lines.isEmpty()) {
            lines.add("inventory empty");
        }
        lines.forEach(out::println);
    }

    /** After each command and tick: the dialogs running in the background finish, the client runs its queued tasks, and its held items mirror the server's. */
    private void afterCommand() {
        // Polls every 10 ms until the pool's submitted count equals its completed count; an
        // interrupt ends the wait and skips the client's queued tasks and the hand copy below.
        if (Util.m_183992_() instanceof ThreadPoolExecutor pool) {
            while (pool.getTaskCount() > pool.getCompletedTaskCount()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        minecraft.m_18699_();
        for (InteractionHand hand : InteractionHand.values()) {
            // The client's hands get copies of the server's stacks, where the game keeps them in
            // step through inventory packets.
            localPlayer.m_21008_(hand, serverPlayer.m_21120_(hand).m_41777_());
        }
    }

    private static String hand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? "main hand" : "off hand";
    }

    private static String vec(Vec3 v) {
        // Adding 0.0 turns -0.0 into 0.0, so a zero prints as 0.00 rather than -0.00.
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", v.f_82479_ + 0.0, v.f_82480_ + 0.0, v.f_82481_ + 0.0);
    }

    private static String describe(Entity e) {
        String s = "#" + e.m_19879_() + " " + ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())
                + (e instanceof net.minecraft.world.entity.player.Player ? " " + e.m_7755_().getString() : "") + " at " + vec(e.m_20182_());
        return e instanceof LivingEntity l
                ? s + String.format(Locale.ROOT, " health %.1f/%.1f", l.m_21223_(), l.m_21233_()) + (l.m_6084_() ? "" : " dead")
                        + (l.m_21220_().isEmpty() ? "" : ", effects " + l.m_21220_())
                : s;
    }

    private static String describe(ItemStack stack) {
        if (stack.m_41619_()) {
            return "nothing";
        }
        return stack.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + " \"" + stack.m_41786_().getString() + "\""
                + (stack.m_41782_() ? " " + stack.m_41783_() : "");
    }
}
