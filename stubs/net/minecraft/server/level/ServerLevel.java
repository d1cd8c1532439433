// Stand-in for Minecraft's ServerLevel (see README): only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** The server side of the one world: ticks its entities, and logs each particle burst in particleLog. */
public class ServerLevel extends Level {
    public ServerLevel() {
        super(false);
    }

    /** One game tick: time advances, dead non-players and removed entities leave, the others tick in order. */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        gameTime++;
        for (Entity e : new ArrayList<>(entities)) {
            if (e instanceof LivingEntity living && !(e instanceof Player) && living.m_21224_()) e.m_142687_(Entity.RemovalReason.KILLED);
            if (!e.m_213877_()) e.m_8119_();
        }
        entities.removeIf(Entity::m_213877_);
    }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : m_8583_()) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    public Entity m_8791_(UUID uuid) {
        for (Entity e : m_8583_()) if (e.m_20148_().equals(uuid)) return e;
        return null;
    }

    /** Logs the burst; returns how many players are within 32 blocks to see it, as the real one does. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        particleLog.add(new ParticleBurst(particle.m_5942_(), new Vec3(x, y, z), count));
        int seen = 0;
        for (ServerPlayer p : m_6907_()) if (p.m_20238_(new Vec3(x, y, z)) < 1024) seen++;
        return seen;
    }
}
