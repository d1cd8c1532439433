// Stand-in for Minecraft's EntityType (see README): only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** Max health stands in for the real attributes; a vanilla mob is a plain Mob with no AI. */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> f_20532_ = register("player", Builder.<Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F), 20);
    public static final EntityType<FallingBlockEntity> f_20450_ = register("falling_block",
            Builder.<FallingBlockEntity>m_20704_(FallingBlockEntity::new, MobCategory.MISC).m_20699_(0.98F, 0.98F), 20);
    public static final EntityType<Mob> f_20501_ = mob("zombie", MobCategory.MONSTER, 0.6F, 1.95F, 20);
    public static final EntityType<Mob> f_20524_ = mob("skeleton", MobCategory.MONSTER, 0.6F, 1.99F, 20);
    public static final EntityType<Mob> f_20558_ = mob("creeper", MobCategory.MONSTER, 0.6F, 1.7F, 20);
    public static final EntityType<Mob> f_20510_ = mob("pig", MobCategory.CREATURE, 0.9F, 0.9F, 10);
    public static final EntityType<Mob> f_20557_ = mob("cow", MobCategory.CREATURE, 0.9F, 1.4F, 10);
    public static final EntityType<Mob> f_20460_ = mob("iron_golem", MobCategory.MISC, 1.4F, 2.7F, 100);

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final float maxHealth;

    private EntityType(EntityFactory<T> factory, float width, float height, float maxHealth) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
    }

    private static EntityType<Mob> mob(String id, MobCategory category, float width, float height, float maxHealth) {
        return register(id, Builder.<Mob>m_20704_((type, level) -> new Mob(type, level) { }, category).m_20699_(width, height), maxHealth);
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder, float maxHealth) {
        EntityType<T> type = new EntityType<>(builder.factory, builder.width, builder.height, maxHealth);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }

    /** A new entity of this type at the origin, not yet added to the level; null for a type made with createNothing. */
    public T m_20615_(Level level) {
        return factory.m_20721_(this, level);
    }

    public float m_20678_() {
        return width;
    }

    public float m_20679_() {
        return height;
    }

    public float maxHealth() {
        return maxHealth;
    }

    public String m_20675_() {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return "entity." + (id == null ? "unregistered" : id.m_135827_() + "." + id.m_135815_());
    }

    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(this));
    }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * The category is dropped here; the real builder keeps it for the type.
         */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) {
            return new Builder<>((type, level) -> null);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * The tracking range is ignored here; the real builder stores it.
         */
        public Builder<T> m_20702_(int range) {
            return this;
        }

        /**
         * The update interval is ignored too; the real builder stores it.
         */
        public Builder<T> m_20717_(int interval) {
            return this;
        }

        /** The id only names the type for data fixing in the real game; the registry gives its id. */
        public EntityType<T> m_20712_(String id) {
            // Every type built this way gets a fixed 20 max health, whatever the entity.
            return new EntityType<>(factory, width, height, 20);
        }
    }
}
