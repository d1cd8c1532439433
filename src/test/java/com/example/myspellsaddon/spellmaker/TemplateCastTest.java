package com.example.myspellsaddon.spellmaker;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class TemplateCastTest {
    private static final double[][] MOBS = {{0, 64, 5}, {3, 64, 6}, {-3, 64, 6}, {0, 64, 10}, {5, 64, 1}, {-5, 64, 1}, {0, 64, -4}};

    /** The start's world with zombies around the player, who looks a little down along +z. */
    static Main worldWithMobs() {
        Main game = new Main(new PrintWriter(new StringWriter()), new File("."));
        for (double[] p : MOBS) {
            game.execute("spawn minecraft:zombie " + p[0] + " " + p[1] + " " + p[2]);
        }
        game.execute("look 0 20");
        return game;
    }

    @Test
    void everyTemplateSpellCastWithItsDefaultsActsOnTheWorld() {
        Main.run(); // loads the mods
        for (SpellMakerTemplate template : List.copyOf(SpellMakerTemplates.all())) {
            Main game = worldWithMobs();
            ServerLevel level = game.serverLevel;
            if (template.id().equals("hybrid")) {
                // Hybrid's defaults hold no component: the player's crafted values give it one.
                ParamValues values = new ParamValues(Map.of());
                HybridSpellTemplate.addComponent(values, "cone_blast");
                SpellMakerTemplates.bind(game.serverPlayer, new ResourceLocation("myspellsaddon", "hybrid_template"), values);
            }
            Map<Entity, Vec3> before = new HashMap<>();
            level.m_8583_().forEach(e -> before.put(e, e.m_20182_()));

            game.execute("cast myspellsaddon:" + template.id() + "_template");
            boolean acted = level.m_8583_().size() > before.size();
            game.execute("tick 200");

            for (Entity e : before.keySet()) {
                acted |= !e.m_6084_() || e.m_20182_().m_82554_(before.get(e)) > 0.1
                        || e instanceof LivingEntity l && !l.m_21220_().isEmpty();
            }
            acted |= !level.particleLog.isEmpty() || !level.damageLog.isEmpty() || !level.blockLog.isEmpty();
            assertTrue(acted, template.id());
        }
    }
}
