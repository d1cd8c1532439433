// Stand-in for Minecraft's FallingBlockEntity (see README): only the members this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Falls with gravity; on landing it hurts the living entities it lands on (when set to), then places its block
 * where it stopped (if that is air) and goes, or only goes when its drop is disabled. Unlanded after 600 ticks it goes.
 */
public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.f_50069_.m_49966_();
    public int f_31942_;
    public boolean f_31943_ = true;
    private boolean cancelDrop;
    private boolean hurtEntities;
    private int fallDamageMax = 40;
    private float fallDamagePerDistance;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Private in the real game (mods open it with an access transformer). */
    public FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.f_20450_, level);
        this.blockState = state;
        m_6034_(x, y, z);
    }

    @Override
    protected void m_8097_() {
    }

    public void m_149656_(float perDistance, int max) {
        this.hurtEntities = true;
        this.fallDamagePerDistance = perDistance;
        this.fallDamageMax = max;
    }

    public void m_149650_() {
        this.cancelDrop = true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (blockState.m_60795_()) {
            m_146870_();
            return;
        }
        f_31942_++;
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0, -0.04, 0));
        m_6478_(MoverType.SELF, m_20184_());
        if (!m_9236_().f_46443_) {
            if (m_20096_() && !m_20068_()) {
                BlockPos pos = BlockPos.m_274446_(m_20182_());
                if (!cancelDrop && m_9236_().m_8055_(pos).m_60795_()) m_9236_().m_7731_(pos, blockState, 3);
                m_146870_();
                if (cancelDrop) m_149652_(blockState.m_60734_(), pos);
            } else if (f_31942_ > 600) {
                m_146870_();
            }
        }
        m_20256_(m_20184_().m_82490_(0.98));
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        if (!hurtEntities) return false;
        int blocks = (int) Math.ceil(fallDistance - 1.0F);
        if (blocks < 0) return false;
        float damage = Math.min(Mth.m_14107_(blocks * fallDamagePerDistance), fallDamageMax);
        DamageSource hit = blockState.m_60713_(Blocks.f_50322_) ? m_269291_().m_268988_(this) : m_269291_().m_268982_(this);
        for (LivingEntity target : m_9236_().m_6443_(LivingEntity.class, m_20191_(), LivingEntity::m_6084_)) {
            target.m_6469_(hit, damage);
        }
        return false;
    }

    /** Called after landing with its drop disabled; the real game lets the block react (e.g. anvil break sound). */
    public void m_149652_(Block block, BlockPos pos) {
    }
}
