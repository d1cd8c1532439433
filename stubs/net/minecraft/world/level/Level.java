// Stand-in for Minecraft's Level (see README): only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Flat ground: grass at y = 63 and stone below it, air from y = 64 up, plus the blocks set since. The level holds its
 * entities, and logs (stand-in only) the sounds, block changes and damage dealt in it; the start prints and clears them.
 */
public abstract class Level {
    public static final int GROUND_Y = 64;

    public record ParticleBurst(String particle, Vec3 pos, int count) {
    }

    public record SoundPlay(String sound, Vec3 pos) {
    }

    public record BlockChange(BlockPos pos, BlockState state) {
    }

    public record Hurt(LivingEntity target, String type, float amount, Entity attacker) {
    }

    public final RandomSource f_46441_ = RandomSource.m_216327_();
    public final boolean f_46443_;
    protected long gameTime;
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> placed = new HashMap<>();
    private DamageSources damageSources;

    public final List<ParticleBurst> particleLog = new ArrayList<>();
    public final List<SoundPlay> soundLog = new ArrayList<>();
    public final List<BlockChange> blockLog = new ArrayList<>();
    public final List<Hurt> damageLog = new ArrayList<>();

    protected Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public long m_46467_() {
        return gameTime;
    }

    public RegistryAccess m_9598_() {
        return RegistryAccess.BUILTIN;
    }

    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources(m_9598_());
        return damageSources;
    }

    public BlockState m_8055_(BlockPos pos) {
        BlockState state = placed.get(pos);
        if (state != null) return state;
        int y = pos.m_123342_();
        return (y >= GROUND_Y ? Blocks.f_50016_ : y == GROUND_Y - 1 ? Blocks.f_50440_ : Blocks.f_50069_).m_49966_();
    }

    /**
     * The flags are ignored here; the real level uses them to choose neighbour updates and client
     * syncing.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockPos at = pos.m_7949_();
        if (m_8055_(at) == state) return false;
        placed.put(at, state);
        blockLog.add(new BlockChange(at, state));
        return true;
    }

    /** Steps block by block along the ray; the first non-air block is hit on the face the ray enters. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        // Every non-air block counts as a full cube here, and the context's block and fluid modes
        // are ignored, unlike the real clip, which tests block shapes.
        Vec3 from = ctx.m_45702_();
        Vec3 d = ctx.m_45693_().m_82546_(from);
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] dir = {d.f_82479_, d.f_82480_, d.f_82481_};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] tMax = new double[3];
        double[] tDelta = new double[3];
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(start[i]);
            step[i] = dir[i] > 0 ? 1 : dir[i] < 0 ? -1 : 0;
            tDelta[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dir[i]);
            tMax[i] = step[i] > 0 ? (cell[i] + 1 - start[i]) / dir[i]
                    : step[i] < 0 ? (start[i] - cell[i]) / -dir[i] : Double.POSITIVE_INFINITY;
        }
        Direction face = nearest(d).m_122424_();
        boolean inside = true;
        double t = 0;
        while (t <= 1) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            if (!m_8055_(pos).m_60795_()) return new BlockHitResult(from.m_82549_(d.m_82490_(t)), face, pos, inside);
            int axis = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            t = tMax[axis];
            tMax[axis] += tDelta[axis];
            cell[axis] += step[axis];
            face = axis == 0 ? (step[0] > 0 ? Direction.WEST : Direction.EAST)
                    : axis == 1 ? (step[1] > 0 ? Direction.DOWN : Direction.UP) : (step[2] > 0 ? Direction.NORTH : Direction.SOUTH);
            inside = false;
        }
        return BlockHitResult.m_82426_(ctx.m_45693_(), nearest(d), BlockPos.m_274446_(ctx.m_45693_()));
    }

    private static Direction nearest(Vec3 d) {
        double ax = Math.abs(d.f_82479_), ay = Math.abs(d.f_82480_), az = Math.abs(d.f_82481_);
        if (ay >= ax && ay >= az) return d.f_82480_ < 0 ? Direction.DOWN : Direction.UP;
        if (ax >= az) return d.f_82479_ < 0 ? Direction.WEST : Direction.EAST;
        return d.f_82481_ < 0 ? Direction.NORTH : Direction.SOUTH;
    }

    /**
     * Always accepted here; the real server level refuses an entity whose UUID is already present
     * and posts EntityJoinLevelEvent.
     */
    public boolean m_7967_(Entity entity) {
        entities.add(entity);
        return true;
    }

    /** The entities in the level (removed ones leave at once), in the order they were added. */
    public List<Entity> m_8583_() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (!e.m_213877_()) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : m_8583_()) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, box, e -> e != except && filter.test(e));
    }

    /**
     * The excepted player, volume and pitch are ignored here; the real server level sends the
     * sound to nearby players other than the excepted one.
     */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        soundLog.add(new SoundPlay(sound.m_11660_().toString(), new Vec3(x, y, z)));
    }
}
