/*
 * Decides once, on the first shouldApplyMixin call, whether this package's Iron's Spells mixins
 * may apply. decideGameplay checks that the irons_spellbooks mod file is loaded with a version in
 * the supported family, then runs HookSignatures.verify on every gameplay requirement list and,
 * only if all pass, on each presentation list. The result is cached in gameplayDecision and
 * mirrored to system properties, and postApply records each mixin actually applied. A mixin is
 * allowed only when the gameplay decision is true and its simple name is a gameplay key or a
 * verified presentation key.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks.mixin;

import com.telvovel.effectiveinstruments.util.HookSignatures;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

// Fail-closed: signature drift disables the ENTIRE gameplay-hook family up front —
// never half-applies — while the presentation hooks are verified and applied
// independently. Decisions are mirrored to system properties.
public final class IronsHookPlugin implements IMixinConfigPlugin {

	/**
	 * Decision is written as apply:<version> or skip:<reason>; the applied and presentation
	 * properties hold comma-joined simple names in sorted order.
	 */
	public static final String PROP_DECISION = "effectiveinstruments.irons.hooks.decision";
	public static final String PROP_APPLIED = "effectiveinstruments.irons.hooks.applied";
	public static final String PROP_PRESENTATION = "effectiveinstruments.irons.hooks.presentation";

	// Supported Iron's version family and the tested baseline.
	public static final String SUPPORTED_FAMILY = "1.20.1-3.16.";
	/**
	 * SUPPORTED_FAMILY is a plain prefix: 1.20.1-3.16.3 passes, while 1.20.1-3.15.0 or a bare
	 * 1.20.1-3.16 without the trailing dot does not; TESTED_VERSION only appears in the skip
	 * message.
	 */
	public static final String TESTED_VERSION = "1.20.1-3.16.3";

	private static final Logger LOG = LoggerFactory.getLogger("EffectiveInstruments/IronsHooks");
	/**
	 * Passed to every HookSignatures.verify call as the source of target class nodes.
	 */
	private static final Function<String, ClassNode> CLASS_FILES =
			HookSignatures.modFileReader("irons_spellbooks");

	private static final String LEVEL = "net/minecraft/world/level/Level";
	private static final String LIVING = "net/minecraft/world/entity/LivingEntity";
	private static final String ENTITY = "net/minecraft/world/entity/Entity";
	private static final String UTILS = "io/redspace/ironsspellbooks/api/util/Utils";
	private static final String ON_CAST_DESC =
			"(Lnet/minecraft/world/level/Level;ILnet/minecraft/world/entity/LivingEntity;"
					+ "Lio/redspace/ironsspellbooks/api/spells/CastSource;"
					+ "Lio/redspace/ironsspellbooks/api/magic/MagicData;)V";

	/**
	 * Each Call names an owner class, a set of method names under which the call is accepted, and
	 * a descriptor.
	 */
	private static final HookSignatures.Call GET_ENTITIES = new HookSignatures.Call(
			LEVEL, Set.of("getEntities", "m_6249_"),
			"(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;");
	private static final HookSignatures.Call SHOULD_HEAL = new HookSignatures.Call(
			UTILS, Set.of("shouldHealEntity"),
			"(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)Z");
	private static final HookSignatures.Call THUNDER_HIT = new HookSignatures.Call(
			"net/minecraft/world/entity/monster/Creeper", Set.of("thunderHit", "m_8038_"),
			"(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/LightningBolt;)V");

	private static final String APPLY_EFFECT_DESC = "(Lnet/minecraft/world/entity/LivingEntity;)V";

	// Gameplay hooks: every requirement must be present, or the ENTIRE family
	// is disabled up front (fail-closed — never half-applied).
	static final Map<String, List<HookSignatures.Requirement>> GAMEPLAY = Map.of(
			"AoeEntityMixin", List.of(
					HookSignatures.Requirement.method(
							"io/redspace/ironsspellbooks/entity/spells/AoeEntity", "checkHits", "()V")),
			"HealingAoeMixin", List.of(
					HookSignatures.Requirement.callIn(
							"io/redspace/ironsspellbooks/entity/spells/HealingAoe", "applyEffect",
							APPLY_EFFECT_DESC, SHOULD_HEAL)),
			"EarthquakeAoeMixin", List.of(
					HookSignatures.Requirement.method(
							"io/redspace/ironsspellbooks/entity/spells/EarthquakeAoe", "applyEffect", APPLY_EFFECT_DESC)),
			"PoisonSplashMixin", List.of(
					HookSignatures.Requirement.method(
							"io/redspace/ironsspellbooks/entity/spells/poison_cloud/PoisonSplash", "applyEffect", APPLY_EFFECT_DESC),
					HookSignatures.Requirement.method(
							"io/redspace/ironsspellbooks/entity/spells/poison_cloud/PoisonSplash", "createPoisonCloud", "()V")),
			"PoisonCloudMixin", List.of(
					HookSignatures.Requirement.method(
							"io/redspace/ironsspellbooks/entity/spells/poison_cloud/PoisonCloud", "applyEffect", APPLY_EFFECT_DESC)),
			"FrostwaveSpellMixin", List.of(
					HookSignatures.Requirement.callIn(
							"io/redspace/ironsspellbooks/spells/ice/FrostwaveSpell", "onCast", ON_CAST_DESC, GET_ENTITIES)),
			"HeatSurgeSpellMixin", List.of(
					HookSignatures.Requirement.callIn(
							"io/redspace/ironsspellbooks/spells/fire/HeatSurgeSpell", "onCast", ON_CAST_DESC, GET_ENTITIES)),
			"ShockwaveSpellMixin", List.of(
					HookSignatures.Requirement.callIn(
							"io/redspace/ironsspellbooks/spells/lightning/ShockwaveSpell", "onCast", ON_CAST_DESC, GET_ENTITIES),
					HookSignatures.Requirement.callIn(
							"io/redspace/ironsspellbooks/spells/lightning/ShockwaveSpell",
							"lambda$onCast$1",
							"(Lnet/minecraft/world/entity/LivingEntity;FLnet/minecraft/world/level/Level;"
									+ "Lnet/minecraft/world/phys/Vec3;FLnet/minecraft/world/entity/LightningBolt;"
									+ "Lnet/minecraft/world/entity/Entity;)V",
							THUNDER_HIT)),
			"FortifySpellMixin", List.of(
					HookSignatures.Requirement.callIn(
							"io/redspace/ironsspellbooks/spells/holy/FortifySpell", "lambda$onCast$0",
							"(Lnet/minecraft/world/entity/LivingEntity;ILnet/minecraft/world/entity/LivingEntity;)V",
							SHOULD_HEAL)),
			"CleanseSpellMixin", List.of(
					HookSignatures.Requirement.callIn(
							"io/redspace/ironsspellbooks/spells/holy/CleanseSpell", "lambda$onCast$1",
							"(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/level/Level;"
									+ "Lnet/minecraft/world/entity/LivingEntity;)V",
							SHOULD_HEAL)));

	// Presentation hooks: verified and applied separately, excluded individually
	// when drift is found.
	static final Map<String, List<HookSignatures.Requirement>> PRESENTATION = Map.of(
			"MagicManagerMixin", List.of(
					HookSignatures.Requirement.method(
							"io/redspace/ironsspellbooks/capabilities/magic/MagicManager", "spawnParticles",
							"(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/particles/ParticleOptions;"
									+ "DDDIDDDDZ)V")),
			"CameraShakeManagerMixin", List.of(
					HookSignatures.Requirement.method(
							"io/redspace/ironsspellbooks/api/util/CameraShakeManager", "addCameraShake",
							"(Lio/redspace/ironsspellbooks/api/util/CameraShakeData;)V")),
			// tick() of both field summons, under its deobfuscated or SRG name.
			"FieldTickPresentationMixin", List.of(
					new HookSignatures.Requirement(
							"io/redspace/ironsspellbooks/entity/spells/EarthquakeAoe",
							Set.of("tick", "m_8119_"), "()V", null),
					new HookSignatures.Requirement(
							"io/redspace/ironsspellbooks/entity/spells/poison_cloud/PoisonSplash",
							Set.of("tick", "m_8119_"), "()V", null)));

	/**
	 * Null until decideGameplay first runs, then fixed; the Boolean wrapper is what tells
	 * undecided apart from a false decision.
	 */
	private Boolean gameplayDecision;
	/**
	 * Filled only during the one verification pass and read by shouldApplyMixin; TreeSet keeps the
	 * property string and log output in name order.
	 */
	private final Set<String> presentationOk = new TreeSet<>();
	/**
	 * A mixin with two targets, like FieldTickPresentationMixin, reaches postApply twice but is
	 * kept once.
	 */
	private final Set<String> applied = new TreeSet<>();

	@Override
	public void onLoad(String mixinPackage) {}

	@Override
	public String getRefMapperConfig() {
		return null;
	}

	@Override
	public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
		// Every mixin, presentation ones included, is refused when the gameplay decision fails, so
		// a presentation hook only applies if all gameplay requirements passed too.
		if (!decideGameplay()) {
			return false;
		}
		// Reduces the qualified name to the map key: ...mixin.HealingAoeMixin becomes
		// HealingAoeMixin; a name without a dot gives -1 + 1 = 0 and stays whole.
		String simple = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
		if (GAMEPLAY.containsKey(simple)) {
			return true;
		}
		// A name in neither map, or a presentation mixin that failed verification, is refused.
		return presentationOk.contains(simple);
	}

	@Override
	public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

	@Override
	public List<String> getMixins() {
		return null;
	}

	@Override
	public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

	@Override
	public synchronized void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
		// synchronized guards the shared TreeSet, and the property is rewritten after each add so
		// it holds the full list so far.
		applied.add(mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1));
		System.setProperty(PROP_APPLIED, String.join(",", applied));
	}

	private synchronized boolean decideGameplay() {
		// Later calls return the cached answer, so verification and logging happen once;
		// synchronized keeps concurrent first calls from both verifying.
		if (gameplayDecision != null) {
			return gameplayDecision;
		}
		String version = null;
		String reason = null;
		try {
			LoadingModList mods = LoadingModList.get();
			// A null mod list is treated like an absent mod.
			ModFileInfo iron = mods == null ? null : mods.getModFileById("irons_spellbooks");
			if (iron == null) {
				reason = "absent";
			} else {
				// Takes the first mod in the file; a file with no mods leaves version null,
				// reported as unsupported Iron's version null.
				version = iron.getMods().isEmpty() ? null : iron.getMods().get(0).getVersion().toString();
				if (version == null || !version.startsWith(SUPPORTED_FAMILY)) {
					reason = "unsupported Iron's version " + version
							+ " (supported " + SUPPORTED_FAMILY + "x, tested " + TESTED_VERSION + ")";
				}
			}
			if (reason == null) {
				for (Map.Entry<String, List<HookSignatures.Requirement>> e : GAMEPLAY.entrySet()) {
					// Stops at the first failing entry; Map.of has no fixed iteration order, so
					// when several fail, the one named can vary between runs.
					Optional<String> failure = HookSignatures.verify(e.getValue(), CLASS_FILES);
					if (failure.isPresent()) {
						reason = "signature mismatch for " + e.getKey() + ": " + failure.get();
						break;
					}
				}
			}
			// Presentation verification is independent: failure never disables the
			// gameplay family, it just excludes the affected presentation hook.
			if (reason == null) {
				for (Map.Entry<String, List<HookSignatures.Requirement>> e : PRESENTATION.entrySet()) {
					Optional<String> failure = HookSignatures.verify(e.getValue(), CLASS_FILES);
					// Each presentation entry is judged alone: a failure is logged and only that
					// key stays out of presentationOk.
					if (failure.isEmpty()) {
						presentationOk.add(e.getKey());
					} else {
						LOG.warn("EI Iron's presentation hook {} skipped: {}", e.getKey(), failure.get());
					}
				}
			}
		} catch (Throwable t) {
			// Any Throwable from lookup or verification becomes a skip reason instead of escaping;
			// presentation keys added before it stay in presentationOk.
			reason = "verification error: " + t;
		}
		gameplayDecision = reason == null;
		// Written whether or not hooks apply, e.g. skip:absent when the mod file is missing,
		// apply:1.20.1-3.16.3 when all checks pass.
		System.setProperty(PROP_DECISION,
				gameplayDecision ? "apply:" + version : "skip:" + reason);
		System.setProperty(PROP_PRESENTATION, String.join(",", presentationOk));
		if (gameplayDecision) {
			LOG.info("EI Iron's Spells hooks enabled for {} (presentation hooks: {})", version, presentationOk);
		} else if (!"absent".equals(reason)) {
			// Quiet when Iron's is absent; warns when Iron's is present but the hooks can't apply.
			LOG.warn("EI Iron's Spells hooks disabled — {}. Spell auras will be unavailable; AUTO uses legacy effects.", reason);
		}
		return gameplayDecision;
	}
}
