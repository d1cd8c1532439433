/*
 * Sets up the mod at load time: it fills the Spell Maker template table, then builds one Iron's
 * spell for each template it finds there. For the "hybrid" template it also builds a pool of extra
 * spells per school. Every spell is queued on a deferred spell register, and that register, the
 * entity types and the network channel are hooked up at the end. The templates must be registered
 * before the spell loop runs, because the loop reads them back from SpellMakerTemplates.all() and
 * not from the local list.
 */
package com.example.myspellsaddon;

import com.example.myspellsaddon.entity.ModEntities;
import com.example.myspellsaddon.network.ModNetwork;
import com.example.myspellsaddon.spellmaker.SchoolIds;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spellmaker.templates.*;
import com.example.myspellsaddon.spells.GenericTemplateSpell;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.List;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;

/**
 * The mod: registers every Spell Maker template, one Iron's spell per template, and for Hybrid a pool of
 * {@value #CRAFTED_SPELL_POOL} spells per school that crafted spells are bound to.
 */
@Mod(MySpellsAddon.MODID)
public class MySpellsAddon {
    public static final String MODID = "myspellsaddon";
    /**
     * Pooled Hybrid spells per school; with three schools in SchoolIds.ALL the Hybrid template
     * would add 3 x 8 = 24 spells on top of its own.
     */
    public static final int CRAFTED_SPELL_POOL = 8;

    /**
     * Holds every spell built in the constructor until the mod bus runs registration; the register
     * is keyed to Iron's spell registry under this mod's namespace.
     */
    private static final DeferredRegister<AbstractSpell> SPELLS = DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, MODID);

    public MySpellsAddon() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Must run before the loop below, which only sees templates already placed in
        // SpellMakerTemplates.
        templates().forEach(SpellMakerTemplates::register);
        for (SpellMakerTemplate template : SpellMakerTemplates.all()) {
            // Each template gets one spell built from the template alone; the pooled Hybrid spells
            // below are extra.
            registerSpell(new GenericTemplateSpell(template));
            // Only the template whose id is exactly "hybrid" gets a pool; others stop at their
            // single spell.
            if (template.id().equals("hybrid")) {
                for (String school : SchoolIds.ALL) {
                    for (int poolIndex = 0; poolIndex < CRAFTED_SPELL_POOL; poolIndex++) {
                        // Each pooled spell carries its school and slot index, so crafted Hybrid
                        // spells can be bound to a specific slot; the registry names come from
                        // each spell's resource path, so these must differ across school and
                        // index.
                        registerSpell(new GenericTemplateSpell(template, school, poolIndex));
                    }
                }
            }
        }
        // Attached only after every spell has been queued, so the register the bus receives
        // already lists them all.
        SPELLS.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModNetwork.register();
    }

    private static void registerSpell(GenericTemplateSpell spell) {
        // The registry name is only the path of the spell's resource location, with the namespace
        // coming from the register. The supplier returns the instance built beforehand, so every
        // spell object exists already, when the constructor runs.
        SPELLS.register(spell.getSpellResource().m_135815_(), () -> spell);
    }

    private static List<SpellMakerTemplate> templates() {
        // The immutable list of every template instance handed to SpellMakerTemplates::register,
        // Hybrid first; List.of rejects null entries, so a template constructor cannot slip a null
        // in here.
        return List.of(
                new HybridSpellTemplate(),
                new AbyssalAnglerLureSpellTemplate(),
                new AbyssalMaelstromSpellTemplate(),
                new AnubisSoulJudgmentSpellTemplate(),
                new AnvilDropSpellTemplate(),
                new ArcDiveSpellTemplate(),
                new BackstabConeSpellTemplate(),
                new BansheeWailSpiralSpellTemplate(),
                new BinaryPulsarBeatSpellTemplate(),
                new BoomerangCurseSpellTemplate(),
                new CannonBroadsideVolleySpellTemplate(),
                new ChainHomingRicochetSpellTemplate(),
                new ChimeraTriadBreathSpellTemplate(),
                new ConeBlastSpellTemplate(),
                new ConstellationCrabSpellTemplate(),
                new ConstellationOwlSpellTemplate(),
                new ConstellationScorpionSpellTemplate(),
                new ConstellationSerpentSpellTemplate(),
                new ConstellationSpiderSpellTemplate(),
                new ConstellationStagSpellTemplate(),
                new ConstellationTurtleSpellTemplate(),
                new ConstellationWeaverSpellTemplate(),
                new CoralReefShatterSpellTemplate(),
                new CrossBladeSpellTemplate(),
                new CrucifixPinSpellTemplate(),
                new CursedDoubloonStormSpellTemplate(),
                new DampedTidalResonanceSpellTemplate(),
                new DebtMarkSpellTemplate(),
                new DimensionalJellyfishSpellTemplate(),
                new DimensionalSpiderSpellTemplate(),
                new DracoTyrantAscensionSpellTemplate(),
                new DragonScaleShrapnelSpellTemplate(),
                new DragonTailCrackSpellTemplate(),
                new EffigySwapSpellTemplate(),
                new ElementalTypeChainSpellTemplate(),
                new FossilEruptionBarrageSpellTemplate(),
                new FractalMirrorCollapseSpellTemplate(),
                new GateOfJudgmentSpellTemplate(),
                new GhostShipAssaultSpellTemplate(),
                new GolemFistSlamSpellTemplate(),
                new GravityWellAnchorSpellTemplate(),
                new GyroLockOverdriveSpellTemplate(),
                new HiveSpellTemplate(),
                new HomingMinefieldSpellTemplate(),
                new HydraBarrageSpellTemplate(),
                new KrakenGraspSpellTemplate(),
                new KrakenTentacleSwaySpellTemplate(),
                new LeviathanUndertowCoilSpellTemplate(),
                new LissajousCometWeaveSpellTemplate(),
                new LocustSwarmHomingSpellTemplate(),
                new LunarPhaseCascadeSpellTemplate(),
                new LunarPhaseEclipseSpellTemplate(),
                new MeteorGodfallSpellTemplate(),
                new MyceliumSpreadSpellTemplate(),
                new NebulaGenesisSpellTemplate(),
                new NovaWardSpellTemplate(),
                new OdinRavenStarfallSpellTemplate(),
                new OrbitalSentinelHomingSpellTemplate(),
                new OrionCelestialHuntSpellTemplate(),
                new OverchargedRampageSpellTemplate(),
                new PendulumWaveLashSpellTemplate(),
                new PoseidonTridentJudgmentSpellTemplate(),
                new PowderKegChainReactionSpellTemplate(),
                new PrimalRoarRippleSpellTemplate(),
                new PrimordialCoilAscendantSpellTemplate(),
                new PrismPyramidSpellTemplate(),
                new PterodactylSwarmDiveSpellTemplate(),
                new PulseRingsSpellTemplate(),
                new RadialNovaSpellTemplate(),
                new RaptorPackPounceSpellTemplate(),
                new RecursiveDetonationSpellTemplate(),
                new ResonanceOverloadSpellTemplate(),
                new RotatingConeSweepSpellTemplate(),
                new RulersRequiemSpellTemplate(),
                new SaturnRingConvergenceSpellTemplate(),
                new ScatterButterflyConstellationSpellTemplate(),
                new ScatterTethersSpellTemplate(),
                new SerpentineLightningSpellTemplate(),
                new ShatterFractalSpellTemplate(),
                new ShockwaveRingSpellTemplate(),
                new SirensCallSpellTemplate(),
                new SolarEclipseSpellTemplate(),
                new SpikePillarsSpellTemplate(),
                new SplitAndHuntHomingSpellTemplate(),
                new StandingWaveBarrierSpellTemplate(),
                new StaticSwarmSpellTemplate(),
                new StormcallerWrathSpellTemplate(),
                new SwarmSpellTemplate(),
                new TidalWaveCrushSpellTemplate(),
                new TimedBurstSpellTemplate(),
                new TwisterSwarmSpellTemplate(),
                new TyrantJawVolleySpellTemplate(),
                new VoidEyeUnveilingSpellTemplate(),
                new VolcanicFieldEruptionSpellTemplate(),
                new VortexClashSpellTemplate(),
                new VortexSpellTemplate(),
                new WanderingBoltShuffleBagSpellTemplate(),
                new WanderingBoltSpellTemplate(),
                new WendigoFrostStampedeSpellTemplate(),
                new WillOWispClusterSpellTemplate(),
                new WyrmlingHatchRageSpellTemplate(),
                new ZeusThunderJudgmentSpellTemplate(),
                new ZodiacWheelJudgmentSpellTemplate()
        );
    }
}
