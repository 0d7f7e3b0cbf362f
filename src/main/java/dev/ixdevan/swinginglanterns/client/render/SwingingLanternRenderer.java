/*
 * Animates a hanging lantern block entity by swinging its model about a pivot, driven by
 * per-lantern wind state kept in the static EXPOSURE_CACHE, keyed by dimension and position. Each
 * render fetches that state, resamples openness and wind direction with horizontal raycasts on a
 * staggered schedule, and eases exposure, direction, lean, weather boost and speed toward their
 * targets. It then advances a swing phase and turns it into yaw, two tilts and a spin that are
 * applied to the pose stack. When vertical chains hang above the lantern, the rotation is spread
 * along the chain segments with a smoothstep curve. Every frame also pushes a sample to
 * LanternDebugTracker, and a separate static world-render hook draws the same rays as coloured
 * debug lines. Cache entries are removed when a lantern stops hanging or after 20 seconds without
 * an update.
 */
package dev.ixdevan.swinginglanterns.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.SheetedDecalTextureGenerator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.ixdevan.swinginglanterns.SwingingLanterns;
import dev.ixdevan.swinginglanterns.blockentity.SwingingLanternBlockEntity;
import dev.ixdevan.swinginglanterns.client.debug.LanternDebugTracker;
import dev.ixdevan.swinginglanterns.config.LanternConfig;
import dev.ixdevan.swinginglanterns.config.RaycastIgnoreConfig;
import dev.ixdevan.swinginglanterns.mixin.client.WorldRendererAccessor;
import dev.ixdevan.swinginglanterns.util.LanternChainHelper;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.BlockDestructionProgress;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;

/**
 * An instance holds only the block render dispatcher; all animation state lives in the static
 * EXPOSURE_CACHE, so every renderer instance reads and writes the same per-position entries.
 */
@Environment(EnvType.CLIENT)
public class SwingingLanternRenderer implements BlockEntityRenderer<SwingingLanternBlockEntity> {
    private final BlockRenderDispatcher blockRenderManager;

    /**
     * The phase advances by baseSpeed * speedMultiplier * 0.1 radians per render tick; with both
     * at 1, a full 2π swing takes about 62.8 ticks, roughly 3.1 seconds at 20 render ticks per
     * second.
     */
    private static final double PHASE_SPEED_PER_TICK = 0.1;
    private static final double PHASE_WRAP = Math.PI * 2.0;
    private static final RenderType DEBUG_RAY_LAYER = RenderType.lines();
    /**
     * Multiplies the weather target before it is clamped to 1..3, so the night boost applies even
     * in clear weather (1.0 becomes 1.1).
     */
    private static final float NIGHT_WIND_BOOST = 1.1F;
    /**
     * The night window is inclusive at both ends and is tested against the day time modulo 24000.
     */
    private static final long NIGHT_START_TICK = 13000L;
    private static final long NIGHT_END_TICK = 23000L;
    /**
     * During pruning, entries whose lastUpdateMs is more than 20 seconds old are dropped, so a
     * lantern out of render range for that long restarts with fresh state.
     */
    private static final long EXPOSURE_CACHE_TTL_MS = 20_000L;
    /**
     * Pruning scans the whole map at most once per 5 seconds, however many lanterns render.
     */
    private static final long EXPOSURE_CACHE_CLEANUP_MS = 5_000L;
    /**
     * Extra speed per unit of weather boost above 1, used in computeTargetSpeedMultiplier.
     */
    private static final float WEATHER_SPEED_MULTIPLIER = 0.35F;
    /**
     * Boost per unit of rain gradient; it is also the upper clamp for the configured snow boost.
     */
    private static final float RAIN_WEATHER_BOOST = 0.6F;
    /**
     * A sky light level below 4 is treated as indoors, both by the wind sampler and by the debug
     * flag in render.
     */
    private static final int SKYLIGHT_INDOOR_THRESHOLD = 4;
    /**
     * A small step past a block face so the next raycast starts outside the block it just hit.
     */
    private static final double RAYCAST_ADVANCE_EPSILON = 0.01;
    private static final float DEFAULT_SNOW_WEATHER_BOOST = 0.1F;
    /**
     * Entries are created lazily by getExposureState and removed by clearExposureState or
     * pruneExposureCache; they hold every eased value and timestamp between frames.
     */
    private static final Map<ExposureKey, ExposureState> EXPOSURE_CACHE = new HashMap<>();
    private static long lastExposureCleanupMs = 0L;
    /**
     * The order is +X, -X, +Z, -Z, but sampleHorizontalOpenSpace classifies each ray by the sign
     * of its components, not by its index.
     */
    private static final Vec3[] HORIZONTAL_DIRS = new Vec3[] {
        new Vec3(1.0, 0.0, 0.0),
        new Vec3(-1.0, 0.0, 0.0),
        new Vec3(0.0, 0.0, 1.0),
        new Vec3(0.0, 0.0, -1.0)
    };
    // Twenty full periods of the swing phase.
    private static final double PHASE_WRAP_RANGE = PHASE_WRAP * 20.0;

    public SwingingLanternRenderer(BlockEntityRendererProvider.Context ctx) {
        this.blockRenderManager = ctx.getBlockRenderDispatcher();
    }

    /**
     * Flow: update the cached wind state, advance the phase, derive yaw, tilt and spin, apply
     * chain limits and scaling, read the breaking stage, push a debug sample, then draw either the
     * single lantern or the chain plus lantern.
     */
    @Override
    public void render(
        SwingingLanternBlockEntity entity,
        float tickDelta,
        PoseStack matrices,
        MultiBufferSource vertexConsumers,
        int light,
        int overlay
    ) {
        Level world = entity.getLevel();
        // A lantern that is not hanging loses its cache entry, so when it hangs again every NaN
        // start time makes the state snap straight to its targets.
        if (world == null || !entity.isHanging()) {
            if (world != null) {
                clearExposureState(world, entity.getBlockPos());
            }
            return;
        }

        BlockPos pos = entity.getBlockPos();
        BlockState blockState = entity.getBlockState();
        // Forces the hanging variant so the drawn model matches the pivot above the block,
        // whatever the stored state says.
        if (blockState.hasProperty(LanternBlock.HANGING)) {
            blockState = blockState.setValue(LanternBlock.HANGING, true);
        }
        LanternConfig cfg = SwingingLanterns.CONFIG;

        long worldTime = world.getGameTime();
        float windSmoothing = Mth.clamp(cfg.windSmoothing, 0.0F, 1.0F);
        float directionalLean = Mth.clamp(cfg.windDirectionalLean, 0.0F, 2.0F);
        float rainGradient = world.getRainLevel(tickDelta);
        float thunderGradient = world.getThunderLevel(tickDelta);
        // Used only for the debug sample; updateWindExposure runs its own snow check for the real
        // targets.
        boolean snowActiveForDebug = rainGradient > 0.0F && isSnowingAt(world, pos);
        // Thunder counts as inactive while snowing, matching the zeroed thunder gradient in
        // updateWindExposure.
        boolean thunderActive = thunderGradient > 0.0F && !snowActiveForDebug;
        // Time comes from the millisecond clock, not game time, so swing and easing are measured
        // in render ticks of 50 ms each.
        double renderTimeTicks = getRenderTimeTicks();
        // This must run before updateWindPhase, which reads the speedMultiplier it has just eased.
        ExposureState exposureState = updateWindExposure(
            world,
            pos,
            worldTime,
            renderTimeTicks,
            windSmoothing,
            rainGradient,
            thunderGradient
        );

        boolean swingChains = LanternChainHelper.isChainSwingEnabled();
        // A chain count of 0 makes all the chain scale helpers return 1, leaving the motion
        // unchanged.
        int chainCount = swingChains ? LanternChainHelper.countChainAbove(world, pos) : 0;
        float chainSpeedScale = getChainSpeedScale(chainCount);

        // A negative configured speed is treated as zero, which freezes the phase.
        float baseSpeed = Math.max(0.0F, cfg.speed);
        // The chain speed scale is applied here only; the stored state.speedMultiplier stays
        // unscaled, so the chain never feeds back into the easing.
        float speedMultiplier = exposureState.speedMultiplier * chainSpeedScale;
        double effectiveSpeed = baseSpeed * speedMultiplier;
        updateWindPhase(exposureState, renderTimeTicks, baseSpeed, speedMultiplier);

        // The per-entity offset is added after wrapping, so lanterns advancing at the same rate
        // still sit at different points of the swing.
        float angle = (float) exposureState.windPhase + entity.getPhaseOffset();
        // Every angle below is scaled by this product, so an exposure of 0 (indoors with
        // windMoveIndoors off) leaves the lantern still whatever the weather.
        float windFactor = exposureState.windExposure * exposureState.weatherBoost;
        float dirX = exposureState.windDirX;
        float dirZ = exposureState.windDirZ;
        float leanFactor = exposureState.leanFactor;
        float chainLeanScale = getChainLeanScale(chainCount);
        // The average absolute component, for example (1, 0) gives 0.5 and (1, 1) gives 1, so
        // diagonal wind produces the strongest lean.
        float dirStrength = Mth.clamp((Math.abs(dirX) + Math.abs(dirZ)) * 0.5F, 0.0F, 1.0F);

        // The Z tilt, yaw and spin use frequencies of 0.85, 0.5 and 1.2 times the phase plus fixed
        // offsets, so the axes do not peak together; amplitudes are in degrees.
        float windTiltX = Mth.sin(angle) * cfg.amplitudeX * windFactor;
        float windTiltZ = Mth.cos(angle * 0.85F + 1.2F) * cfg.amplitudeZ * windFactor;
        // windRotationMultiplier scales only yaw and spin, not the tilts.
        float windRotationFactor = windFactor * cfg.windRotationMultiplier;
        float windYaw = Mth.sin(angle * 0.5F + 0.8F) * cfg.yawAmplitude * windRotationFactor;
        float windSpin = Mth.sin(angle * 1.2F + 2.0F) * cfg.spinAmplitude * windRotationFactor;

        //Bias the swing toward the wind direction.
        float yawRadians = (float) Math.toRadians(windYaw);
        // The yaw rotation is applied before the tilts, so the world wind direction is rotated by
        // the inverse of the yaw into the frame the tilts act in. Tilt about X takes the Z
        // component, and tilt about Z takes the negated X component.
        float cosYaw = Mth.cos(yawRadians);
        float sinYaw = Mth.sin(yawRadians);
        // Example: a yaw of 90 degrees with wind (1, 0) gives local (0, 1), so all the lean goes
        // into the X tilt.
        float localDirX = dirX * cosYaw - dirZ * sinYaw;
        float localDirZ = dirX * sinYaw + dirZ * cosYaw;
        float leanScale = directionalLean * leanFactor * chainLeanScale;
        // leanFactor stays 0 unless rain or thunder is active outdoors without snow, so in clear
        // weather there is no directional bias.
        if (leanFactor > 0.0F && dirStrength > 0.0F) {
            windTiltX += localDirZ * cfg.amplitudeX * windFactor * leanScale * dirStrength;
            windTiltZ -= localDirX * cfg.amplitudeZ * windFactor * leanScale * dirStrength;
        }

        if (chainCount > 0) {
            //Ensure the lantern can never swing so far that it would leave its own block on a cardinal direction.
            float chainTiltScale = getChainTiltScale(chainCount, cfg, windFactor, leanScale, dirStrength);
            windTiltX *= chainTiltScale;
            windTiltZ *= chainTiltScale;
        }

        // Reduce swing as the lantern is held by the chain and clamp for safety.
        float swingScale = getChainSwingScale(chainCount);
        // Yaw and spin are floored at 0.7 and 0.6 of their values; with 3 chains swingScale is
        // 1/1.54, about 0.649, so yaw uses 0.7, spin uses 0.649 and the tilts use 0.649.
        float yawScale = Math.max(0.7F, swingScale);
        float spinScale = Math.max(0.6F, swingScale);
        float yaw = windYaw * yawScale;
        float tiltX = windTiltX * swingScale;
        float tiltZ = windTiltZ * swingScale;
        float spin = windSpin * spinScale;

        // A null mode defaults to OUTDOOR_ONLY; here the value goes only into the debug sample.
        LanternConfig.WeatherEffectMode weatherMode = cfg.weatherEffectMode == null
            ? LanternConfig.WeatherEffectMode.OUTDOOR_ONLY
            : cfg.weatherEffectMode;
        // -1 means not being broken; a non-negative stage selects one of the DESTROY_TYPES
        // overlays and is clamped into their range.
        int crumbleStage = -1;
        boolean crumbleFromOverlay = false;
        int maxStage = ModelBakery.DESTROY_TYPES.size();
        if (maxStage > 0) {
            //Read the block breaking progress from the level renderer.
            int fallbackStage = getFallbackCrumbleStage(pos);
            if (fallbackStage >= 0) {
                crumbleStage = Mth.clamp(fallbackStage, 0, maxStage - 1);
            }
        }
        // A crack particle spawns when the stage changes or at least 4 game ticks have passed
        // since the last one; this uses game time, not render time.
        if (crumbleStage >= 0 && world instanceof ClientLevel clientWorld) {
            long time = clientWorld.getGameTime();
            if (crumbleStage != exposureState.lastCrumbleStage
                || time - exposureState.lastCrumbleParticleTick >= 4L) {
                spawnHitParticle(clientWorld, pos);
                exposureState.lastCrumbleParticleTick = time;
            }
        }
        // The stage is stored even when it is -1, so a new break that starts later differs from it
        // and spawns a particle at once.
        exposureState.lastCrumbleStage = crumbleStage;
        boolean targeted = false;
        boolean hasCrumblingOverlay = false;
        // Records whether the crosshair is on this block; the value only feeds the debug sample.
        if (world instanceof ClientLevel) {
            Minecraft client = Minecraft.getInstance();
            HitResult target = client.hitResult;
            if (target instanceof BlockHitResult blockHit) {
                targeted = blockHit.getBlockPos().equals(pos);
            }
        }

        // -1 stands for a dimension without sky light, and then skylightIndoors stays false.
        int skylightLevel = -1;
        if (world.dimensionType().hasSkyLight()) {
            skylightLevel = world.getBrightness(LightLayer.SKY, pos);
        }
        boolean skylightCheckEnabled = cfg == null || cfg.windSkylightCheck;
        boolean skylightIndoors = skylightCheckEnabled
            && skylightLevel >= 0
            && skylightLevel < SKYLIGHT_INDOOR_THRESHOLD;
        // The debug-only values from here to the sample repeat the rules updateWindExposure uses,
        // so the overlay can show them.
        float rawOpenness = Mth.clamp(exposureState.debugOpenness, 0.0F, 1.0F);
        boolean outdoors = rawOpenness > 0.0F;
        boolean moveIndoors = cfg.windMoveIndoors;
        boolean applyIndoorSettings = moveIndoors && !outdoors;
        float indoorIntensity = Mth.clamp(cfg.windIndoorIntensity, 0.0F, 2.0F);
        float indoorSpeed = Mth.clamp(cfg.windIndoorSpeed, 0.0F, 2.0F);
        boolean weatherBoostIndoors = cfg.windWeatherBoostIndoors;
        boolean rainActive = rainGradient > 0.0F;
        boolean breakingState = crumbleStage >= 0;
        LanternDebugTracker.pushSample(
            world,
            pos,
            angle,
            tiltX,
            tiltZ,
            yaw,
            spin,
            exposureState.windExposure,
            exposureState.exposureTarget,
            exposureState.debugOpenness,
            exposureState.weatherBoost,
            exposureState.windDirX,
            exposureState.windDirZ,
            exposureState.leanFactor,
            directionalLean,
            baseSpeed,
            speedMultiplier,
            exposureState.targetSpeedMultiplier * chainSpeedScale,
            (float) effectiveSpeed,
            exposureState.debugOriginClearCount,
            exposureState.debugFloorClearCount,
            exposureState.debugHasFloor,
            exposureState.debugUsedFloorRays,
            exposureState.debugRaycastLength,
            exposureState.debugDownRayLength,
            exposureState.debugFloorHitY,
            exposureState.debugHasSkyLight,
            exposureState.debugSkylightBlocked,
            thunderActive,
            rainActive,
            snowActiveForDebug,
            weatherMode,
            moveIndoors,
            outdoors,
            applyIndoorSettings,
            indoorIntensity,
            indoorSpeed,
            weatherBoostIndoors,
            skylightLevel,
            skylightCheckEnabled,
            skylightIndoors,
            targeted,
            hasCrumblingOverlay,
            crumbleStage,
            breakingState,
            crumbleFromOverlay
        );

        // The chain path does its own pose push and pop and draws the lantern at the bottom of the
        // chain, so this path stops here.
        if (chainCount > 0) {
            renderChainAndLantern(blockState, pos, world, matrices, vertexConsumers, light, overlay, chainCount, yaw, tiltX, tiltZ, spin, crumbleStage);
            return;
        }

        // Place pivot at a constant height so the hang point stays static.
        float pivotY = 1.0F;
        // The pose is moved to the top centre of the block, rotated there and moved back, so the
        // model turns about its hanging point.
        matrices.pushPose();
        matrices.translate(0.5F, pivotY, 0.5F);

        // Yaw is composed first, so it acts outermost, and the wind direction was rotated into
        // this frame above; swapping the order would skew the lean direction.
        matrices.mulPose(Axis.YP.rotationDegrees(yaw));
        matrices.mulPose(Axis.ZP.rotationDegrees(tiltZ));
        matrices.mulPose(Axis.XP.rotationDegrees(tiltX));
        matrices.mulPose(Axis.YP.rotationDegrees(spin));

        matrices.translate(-0.5F, -pivotY, -0.5F);

        // The model is raised by 1/32 of a block; the chain path applies the same offset so both
        // paths place the lantern alike.
        matrices.translate(0.0F, 0.03125F, 0.0F);

        renderLanternBlock(blockState, matrices, vertexConsumers, light, overlay);
        // The break overlay uses the same rotated pose, so the cracks follow the swinging model.
        renderCrumblingOverlay(blockState, pos, world, matrices, vertexConsumers, crumbleStage);

        matrices.popPose();
    }

    /**
     * Returning true keeps the renderer from being culled by its block bounds; swung models and
     * chains drawn up to chainCount blocks above reach outside them.
     */
    @Override
    public boolean shouldRenderOffScreen(SwingingLanternBlockEntity blockEntity) {
        return true;
    }

    /**
     * Spawns one block crack particle on a random face of the lantern block.
     */
    private static void spawnHitParticle(ClientLevel world, BlockPos pos) {
        Minecraft client = Minecraft.getInstance();
        if (client != null) {
            client.particleEngine.crack(pos, Direction.getRandom(world.getRandom()));
        }
    }

    /**
     * Wraps the stage's destroy layer in a decal generator built from the current pose, so the
     * crack texture is projected onto the rotated model; a negative stage or a null world draws
     * nothing.
     */
    private void renderCrumblingOverlay(
        BlockState state,
        BlockPos pos,
        Level world,
        PoseStack matrices,
        MultiBufferSource vertexConsumers,
        int stage
    ) {
        if (stage < 0 || world == null) {
            return;
        }
        int maxStage = ModelBakery.DESTROY_TYPES.size();
        if (maxStage == 0) {
            return;
        }
        int clampedStage = Mth.clamp(stage, 0, maxStage - 1);
        RenderType renderLayer = ModelBakery.DESTROY_TYPES.get(clampedStage);
        VertexConsumer vertexConsumer = new SheetedDecalTextureGenerator(vertexConsumers.getBuffer(renderLayer), matrices.last(), 1.0F);
        this.blockRenderManager.renderBreakingTexture(state, pos, world, matrices, vertexConsumer);
    }

    /**
     * The pivot starts chainCount blocks above the lantern's top face and walks down one segment
     * at a time. Each step adds only the increase of smoothstep(t), so the increments add up to 1
     * by the lantern. With 3 chains the steps are about 0.259, 0.481 and 0.259 of the full yaw,
     * tilt and spin, which bends the chain most in the middle.
     */
    private void renderChainAndLantern(
        BlockState lanternState,
        BlockPos lanternPos,
        Level world,
        PoseStack matrices,
        MultiBufferSource vertexConsumers,
        int light,
        int overlay,
        int chainCount,
        float yaw,
        float tiltX,
        float tiltZ,
        float spin,
        int crumbleStage
    ) {
        if (world == null || lanternPos == null) {
            return;
        }
        float prevFactor = 0.0F;

        //Pivot starts at the top of the highest chain segment.
        matrices.pushPose();
        matrices.translate(0.5F, 1.0F + chainCount, 0.5F);

        // index counts down from the topmost segment, and t runs from 1/chainCount up to 1.
        for (int index = chainCount - 1; index >= 0; index--) {
            float t = (float) (chainCount - index) / chainCount;
            t = Mth.clamp(t, 0.0F, 1.0F);
            float targetFactor = smoothStep(t);
            float deltaFactor = targetFactor - prevFactor;
            prevFactor = targetFactor;

            // A zero delta adds no rotation; with one chain the only delta is 1.
            if (deltaFactor != 0.0F) {
                matrices.mulPose(Axis.YP.rotationDegrees(yaw * deltaFactor));
                matrices.mulPose(Axis.ZP.rotationDegrees(tiltZ * deltaFactor));
                matrices.mulPose(Axis.XP.rotationDegrees(tiltX * deltaFactor));
                matrices.mulPose(Axis.YP.rotationDegrees(spin * deltaFactor));
            }

            // index + 1 blocks above the lantern, so the last iteration, index 0, is the chain
            // directly above it.
            BlockPos chainPos = lanternPos.above(index + 1);
            BlockState chainState = world.getBlockState(chainPos);
            // A non-chain block is skipped, but the downward translation below still runs, so
            // later segments stay aligned.
            if (LanternChainHelper.isVerticalChain(chainState)) {
                //Chains are modeled with pivot at their top; rotate around that before rendering.
                matrices.pushPose();
                matrices.translate(-0.5F, -1.0F, -0.5F);
                // Each chain segment is lit by the light at its own position, not by the lantern's
                // light.
                int chainLight = LevelRenderer.getLightColor(world, chainState, chainPos);
                this.blockRenderManager.renderSingleBlock(chainState, matrices, vertexConsumers, chainLight, overlay);
                matrices.popPose();
            }

            //Move down to the next segment pivot before applying the next delta.
            matrices.translate(0.0F, -1.0F, 0.0F);
        }

        // Render the lantern at the lowest pivot with the same nudge as the single-lantern case.
        matrices.pushPose();
        matrices.translate(-0.5F, -1.0F, -0.5F);
        matrices.translate(0.0F, 0.03125F, 0.0F);
        renderLanternBlock(lanternState, matrices, vertexConsumers, light, overlay);
        renderCrumblingOverlay(lanternState, lanternPos, world, matrices, vertexConsumers, crumbleStage);
        matrices.popPose();

        // Pops the push made before the loop, which puts the pose stack back at its starting
        // depth.
        matrices.popPose();
    }

    /**
     * Computes 3t² - 2t³, which is 0 at 0, 0.5 at 0.5 and 1 at 1, with zero slope at both ends.
     */
    private static float smoothStep(float t) {
        return t * t * (3.0F - 2.0F * t);
    }

    //Render the lantern model, including states that report an invisible render shape.
    private void renderLanternBlock(
        BlockState state,
        PoseStack matrices,
        MultiBufferSource vertexConsumers,
        int light,
        int overlay
    ) {
        // A visible render shape goes through the normal single-block path.
        if (state.getRenderShape() != RenderShape.INVISIBLE) {
            this.blockRenderManager.renderSingleBlock(state, matrices, vertexConsumers, light, overlay);
            return;
        }
        // For an invisible shape, the baked model is drawn directly with the block's tint colour,
        // read with no level or position and tint index 0.
        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            return;
        }
        BakedModel model = this.blockRenderManager.getBlockModel(state);
        int color = client.getBlockColors().getColor(state, null, null, 0);
        // Unpacks 0xRRGGBB into 0..1 channels; 0xFF8000 gives 1.0, about 0.502 and 0.0.
        float red = ((color >> 16) & 255) / 255.0F;
        float green = ((color >> 8) & 255) / 255.0F;
        float blue = (color & 255) / 255.0F;
        // The layer comes from the block's item render type with the fancy flag set to false.
        VertexConsumer vertexConsumer = vertexConsumers.getBuffer(ItemBlockRenderTypes.getRenderType(state, false));
        this.blockRenderManager.getModelRenderer().renderModel(
            matrices.last(),
            vertexConsumer,
            state,
            model,
            red,
            green,
            blue,
            light,
            overlay
        );
    }

    /**
     * 1 / (1 + 0.18n), clamped to 0.2..1; one chain gives about 0.847, and the floor is reached
     * from 23 chains on.
     */
    private static float getChainSwingScale(int chainCount) {
        if (chainCount <= 0) {
            return 1.0F;
        }
        float scale = 1.0F / (1.0F + (chainCount * 0.18F));
        return Mth.clamp(scale, 0.2F, 1.0F);
    }

    /**
     * The count is capped at 6, so the scale runs from about 0.894 for one chain down to
     * 1/sqrt(2.5), about 0.632, for six or more.
     */
    private static float getChainSpeedScale(int chainCount) {
        if (chainCount <= 0) {
            return 1.0F;
        }
        //Slow down the lantern motion as more heavy chain links are attached.
        int capped = Math.min(chainCount, 6);
        float scale = 1.0F / Mth.sqrt(1.0F + (capped * 0.25F));
        return Mth.clamp(scale, 0.35F, 1.0F);
    }

    /**
     * 1 / (1 + 0.45n), clamped to 0.1..1; one chain gives about 0.69 and two give about 0.526, so
     * chains weaken the lean faster than the swing.
     */
    private static float getChainLeanScale(int chainCount) {
        if (chainCount <= 0) {
            return 1.0F;
        }
        float scale = 1.0F / (1.0F + (chainCount * 0.45F));
        return Mth.clamp(scale, 0.1F, 1.0F);
    }

    /**
     * A static world-render hook that draws the wind rays for the lantern chosen by
     * LanternDebugTracker; if that position no longer holds a swinging lantern, its samples are
     * cleared instead.
     */
    public static void renderWorldRaycastDebug(WorldRenderContext context) {
        if (!LanternDebugTracker.isOverlayEnabled()) {
            return;
        }
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        BlockPos pos = LanternDebugTracker.getRaycastTarget(level);
        if (pos == null) {
            return;
        }
        if (!(level.getBlockEntity(pos) instanceof SwingingLanternBlockEntity)) {
            LanternDebugTracker.clearSamples(level, pos);
            return;
        }

        List<DebugLine> lines = collectDebugLines(level, pos);
        if (lines.isEmpty()) {
            return;
        }

        PoseStack matrices = context.matrixStack();
        MultiBufferSource consumers = context.consumers();
        Matrix4f baseMatrix = matrices.last().pose();
        // If the pose matrix already has a translation, lines are drawn in world coordinates
        // through it; otherwise the camera position is subtracted from each endpoint.
        boolean hasTranslation = Math.abs(baseMatrix.m30()) > 0.001F
            || Math.abs(baseMatrix.m31()) > 0.001F
            || Math.abs(baseMatrix.m32()) > 0.001F;
        Vec3 cameraPos = hasTranslation
            ? Vec3.ZERO
            : Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();

        VertexConsumer vertexConsumer = consumers.getBuffer(DEBUG_RAY_LAYER);
        for (DebugLine line : lines) {
            drawDebugLine(matrices.last(), vertexConsumer, line, cameraPos);
        }
    }

    /**
     * The same rays as sampleHorizontalOpenSpace, except that floor rays are drawn whenever a
     * floor exists, while the sampler casts them only when no centre ray is clear. Clear rays are
     * green, blocked rays are red and end at the hit, and the down ray is purple. At most 9 lines
     * are produced.
     */
    private static List<DebugLine> collectDebugLines(Level world, BlockPos pos) {
        Vec3 origin = Vec3.atCenterOf(pos);
        float raycastLength = getRaycastLength();
        double downLength = getDownRayLength(raycastLength);

        List<DebugLine> lines = new ArrayList<>(16);
        for (Vec3 dir : HORIZONTAL_DIRS) {
            Vec3 horizEnd = origin.add(dir.scale(raycastLength));
            BlockHitResult hit = raycastIgnoringSoftBlocks(world, origin, horizEnd, pos);
            // A null result is drawn as blocked but at full length, because there is no hit
            // location.
            boolean clear = hit != null && hit.getType() == HitResult.Type.MISS;
            Vec3 actualEnd = (!clear && hit != null) ? hit.getLocation() : horizEnd;
            int r = clear ? 64 : 255;
            int g = clear ? 255 : 64;
            int b = 64;
            lines.add(new DebugLine(origin, actualEnd, r, g, b, 220));
        }

        // The down line starts just above the centre so it stays visible where the downward probe
        // begins.
        Vec3 floorStart = origin.add(0.0, RAYCAST_ADVANCE_EPSILON, 0.0);
        FloorHit floorHit = findFloorBelow(world, pos, origin, downLength);
        boolean hasFloor = floorHit != null;
        Vec3 floorActualEnd = hasFloor
            ? new Vec3(pos.getX() + 0.5, floorHit.hitY(), pos.getZ() + 0.5)
            : floorStart.add(0.0, -downLength, 0.0);
        lines.add(new DebugLine(floorStart, floorActualEnd, 200, 80, 255, 220));

        if (hasFloor) {
            Vec3 floorPoint = new Vec3(pos.getX() + 0.5, floorHit.hitY() + 0.001, pos.getZ() + 0.5);
            for (Vec3 dir : HORIZONTAL_DIRS) {
                Vec3 horizEnd = floorPoint.add(dir.scale(raycastLength));
                // Floor rays ignore no position, matching the sampler.
                BlockHitResult hit = raycastIgnoringSoftBlocks(world, floorPoint, horizEnd, null);
                boolean clear = hit != null && hit.getType() == HitResult.Type.MISS;
                Vec3 actualEnd = (!clear && hit != null) ? hit.getLocation() : horizEnd;
                int r = clear ? 64 : 255;
                int g = clear ? 255 : 64;
                int b = 64;
                lines.add(new DebugLine(floorPoint, actualEnd, r, g, b, 220));
            }
        }

        return lines;
    }

    /**
     * A line primitive takes two vertices with the same colour; the normal is fixed to +Y for
     * both.
     */
    private static void drawDebugLine(
        PoseStack.Pose matrixEntry,
        VertexConsumer vertexConsumer,
        DebugLine line,
        Vec3 reference
    ) {
        Vec3 start = line.start();
        Vec3 end = line.end();
        // This is an identity comparison, so only the exact Vec3.ZERO constant passed by the
        // caller skips the subtraction.
        if (reference != Vec3.ZERO) {
            start = start.subtract(reference);
            end = end.subtract(reference);
        }
        Matrix4f positionMatrix = matrixEntry.pose();
        vertexConsumer.addVertex(positionMatrix, (float) start.x, (float) start.y, (float) start.z)
            .setColor(line.r(), line.g(), line.b(), line.a())
            .setNormal(matrixEntry, 0.0F, 1.0F, 0.0F);
        vertexConsumer.addVertex(positionMatrix, (float) end.x, (float) end.y, (float) end.z)
            .setColor(line.r(), line.g(), line.b(), line.a())
            .setNormal(matrixEntry, 0.0F, 1.0F, 0.0F);
    }

    /**
     * Endpoints in world space and an RGBA colour with channels from 0 to 255.
     */
    @Environment(EnvType.CLIENT)
    private record DebugLine(Vec3 start, Vec3 end, int r, int g, int b, int a) {
    }

    /**
     * The floor block position and the world Y of the top of its collision shape.
     */
    @Environment(EnvType.CLIENT)
    private record FloorHit(BlockPos pos, double hitY) {
    }

    /**
     * Returns a factor so the largest possible tilt, amplitude * windFactor * (1 + lean), does not
     * exceed a limit based on chain length. Example: one chain gives margin 0.28125 and length
     * 1.5, so the limit is 0.375 rad, about 21.5 degrees. With amplitude 15, windFactor 1.5 and
     * lean 0.5, the maximum is 33.75 degrees and the scale is about 0.637, never below 0.05.
     */
    private static float getChainTiltScale(
        int chainCount,
        LanternConfig cfg,
        float windFactor,
        float leanScale,
        float dirStrength
    ) {
        if (chainCount <= 0 || windFactor <= 0.0F) {
            return 1.0F;
        }
        float lanternRadius = 7.0F / 32.0F;
        float margin = 0.5F - lanternRadius;
        // The pivot is lifted above the lantern, so include the attachment offset in the max lean.
        float effectiveLength = chainCount + 0.5F;
        // The length is floored at 0.1 so a tiny effective length cannot blow up the limit.
        float limitRad = 2.0F * margin / Math.max(0.1F, effectiveLength);
        float limitDeg = (float) Math.toDegrees(limitRad);

        float maxLeanFactor = Mth.clamp(Math.abs(leanScale) * dirStrength, 0.0F, 3.0F);
        float maxX = cfg.amplitudeX * windFactor * (1.0F + maxLeanFactor);
        float maxZ = cfg.amplitudeZ * windFactor * (1.0F + maxLeanFactor);
        float maxTilt = Math.max(maxX, maxZ);
        if (maxTilt <= 0.001F || maxTilt <= limitDeg) {
            return 1.0F;
        }
        float scale = limitDeg / maxTilt;
        return Mth.clamp(scale, 0.05F, 1.0F);
    }

    /**
     * Integrates the phase from elapsed render ticks instead of multiplying total time by speed,
     * so a speed change alters only the rate, not the current phase. The first call seeds the
     * phase from absolute time.
     */
    private static void updateWindPhase(
        ExposureState state,
        double renderTimeTicks,
        double baseSpeed,
        double speedMultiplier
    ) {
        if (Double.isNaN(state.lastPhaseTime)) {
            // Initialize phase from the render time on first render.
            state.lastPhaseTime = renderTimeTicks;
            double clampedSpeed = Math.max(0.0, baseSpeed) * Math.max(0.0, speedMultiplier);
            state.windPhase = wrapPhase(renderTimeTicks * clampedSpeed * PHASE_SPEED_PER_TICK);
            return;
        }

        double deltaTicks = renderTimeTicks - state.lastPhaseTime;
        // Time that did not advance or went backward only moves the timestamp, so the phase never
        // runs in reverse.
        if (deltaTicks <= 0.0) {
            state.lastPhaseTime = renderTimeTicks;
            return;
        }
        // A long gap between frames adds at most 10 ticks of motion instead of a sudden jump.
        if (deltaTicks > 10.0) {
            deltaTicks = 10.0;
        }
        double clampedSpeed = Math.max(0.0, baseSpeed) * Math.max(0.0, speedMultiplier);
        state.windPhase = wrapPhase(state.windPhase + deltaTicks * clampedSpeed * PHASE_SPEED_PER_TICK);
        state.lastPhaseTime = renderTimeTicks;
    }

    /**
     * Java's % keeps the sign of the dividend, so the result is then shifted into [-20π, 20π).
     * Example: 70 is at least 62.83, so it becomes 70 - 125.66 = -55.66. Because 0.85, 0.5 and 1.2
     * times 20 periods are whole periods, every sine in render stays continuous across a wrap.
     */
    private static double wrapPhase(double phase) {
        //Keep phase centered around zero to avoid precision loss at large values.
        double wrapped = phase % PHASE_WRAP_RANGE;
        final double halfRange = PHASE_WRAP_RANGE * 0.5;
        if (wrapped >= halfRange) {
            wrapped -= PHASE_WRAP_RANGE;
        } else if (wrapped < -halfRange) {
            wrapped += PHASE_WRAP_RANGE;
        }
        return wrapped;
    }

    /**
     * Returns the cached state for this position after one update. It resamples raycasts when due,
     * computes target exposure, direction, lean, weather and speed, restarts a linear transition
     * whenever a target moves, and eases exposure, direction, lean and speed linearly over the
     * transition time. The weather boost is smoothed exponentially instead.
     */
    private static ExposureState updateWindExposure(
        Level world,
        BlockPos pos,
        long worldTime,
        double renderTimeTicks,
        float smoothing,
        float rainGradient,
        float thunderGradient
    ) {
        float clampedSmoothing = Mth.clamp(smoothing, 0.0F, 1.0F);
        double lerpTime = renderTimeTicks;
        // Whole render ticks, used to pick sampling slots and to stop a slot from sampling twice.
        long sampleTimeTicks = (long) Math.floor(renderTimeTicks);
        long nowMs = Util.getMillis();
        // Pruning runs before the lookup, and lastUpdateMs is refreshed right after, so the
        // current entry cannot be removed in this call.
        pruneExposureCache(nowMs);
        ExposureState exposureState = getExposureState(world, pos);
        exposureState.lastUpdateMs = nowMs;

        LanternConfig cfg = SwingingLanterns.CONFIG;
        boolean moveIndoors = cfg != null && cfg.windMoveIndoors;
        boolean weatherBoostIndoors = cfg != null && cfg.windWeatherBoostIndoors;
        boolean nightBoost = cfg != null && cfg.windNightBoost;
        float indoorIntensity = cfg != null ? Mth.clamp(cfg.windIndoorIntensity, 0.0F, 2.0F) : 1.0F;
        float indoorSpeedScale = cfg != null ? Mth.clamp(cfg.windIndoorSpeed, 0.0F, 2.0F) : 1.0F;
        LanternConfig.WeatherEffectMode weatherMode = cfg != null && cfg.weatherEffectMode != null
            ? cfg.weatherEffectMode
            : LanternConfig.WeatherEffectMode.OUTDOOR_ONLY;
        if (weatherMode == LanternConfig.WeatherEffectMode.EVERYWHERE) {
            //EVERYWHERE is treated the same as OUTDOOR_ONLY.
            weatherMode = LanternConfig.WeatherEffectMode.OUTDOOR_ONLY;
        }
        boolean weatherEffectEnabled = weatherMode != LanternConfig.WeatherEffectMode.OFF;
        boolean rainActive = rainGradient > 0.0F;
        boolean snowActive = rainActive && isSnowingAt(world, pos);
        // Snow zeroes thunder both for the boost and for the thunder speed override.
        float adjustedThunderGradient = snowActive ? 0.0F : thunderGradient;
        boolean thunderActive = adjustedThunderGradient > 0.0F;
        //Ignore rain/thunder for directional lean when snow is detected at this location.
        boolean leanWeatherActive = !snowActive && (rainActive || thunderActive);

        int sampleInterval = getWindSampleInterval();
        // When the interval changes, the packed position sets a stagger offset and the last-sample
        // tick is reset, which forces a sample now. Example: with interval 40 and a position that
        // leaves 13 mod 40, samples fall on ticks where (t + 13) % 40 == 0, that is 27, 67 and so
        // on.
        if (exposureState.windSampleInterval != sampleInterval) {
            exposureState.windSampleInterval = sampleInterval;
            exposureState.windSampleOffset = Math.floorMod(pos.asLong(), sampleInterval);
            exposureState.lastWindSampleTick = Long.MIN_VALUE;
        }
        boolean shouldSample;
        if (exposureState.lastWindSampleTick == Long.MIN_VALUE) {
            shouldSample = true;
        } else {
            // The exact tick must match and differ from the last sampled tick, so several frames
            // in one tick sample once, and a slot that no frame lands on waits for the next
            // interval.
            shouldSample = ((sampleTimeTicks + exposureState.windSampleOffset) % sampleInterval) == 0L
                && sampleTimeTicks != exposureState.lastWindSampleTick;
        }
        if (shouldSample) {
            WindSample sample = computeWindSample(world, pos);
            if (sample == null) {
                exposureState.debugOpenness = 0.0F;
                exposureState.debugWindDirX = 0.0F;
                exposureState.debugWindDirZ = 0.0F;
                exposureState.debugOriginClearCount = 0;
                exposureState.debugFloorClearCount = 0;
                exposureState.debugHasFloor = false;
                exposureState.debugUsedFloorRays = false;
                exposureState.debugRaycastLength = 0.0F;
                exposureState.debugDownRayLength = 0.0;
                exposureState.debugFloorHitY = Double.NaN;
                exposureState.debugHasSkyLight = false;
                exposureState.debugSkylightBlocked = false;
            } else {
                // These debug fields are also the live inputs for the targets computed below, not
                // just values for display.
                exposureState.debugOpenness = sample.openness();
                exposureState.debugWindDirX = sample.dirX();
                exposureState.debugWindDirZ = sample.dirZ();
                exposureState.debugOriginClearCount = sample.originClearCount();
                exposureState.debugFloorClearCount = sample.floorClearCount();
                exposureState.debugHasFloor = sample.hasFloor();
                exposureState.debugUsedFloorRays = sample.usedFloorRays();
                exposureState.debugRaycastLength = sample.raycastLength();
                exposureState.debugDownRayLength = sample.downRayLength();
                exposureState.debugFloorHitY = sample.floorHitY();
                exposureState.debugHasSkyLight = sample.hasSkyLight();
                exposureState.debugSkylightBlocked = sample.skylightBlocked();
            }
            exposureState.lastWindSampleTick = sampleTimeTicks;
        }

        float rawExposure = Mth.clamp(exposureState.debugOpenness, 0.0F, 1.0F);
        boolean outdoors = rawExposure > 0.0F;
        boolean indoors = !outdoors;
        boolean applyIndoorSettings = moveIndoors && indoors;
        // Openness is 0 or 1 from the raycasts; indoors the target is indoorIntensity when
        // windMoveIndoors is on, otherwise 0, which stops the lantern.
        float targetExposure = outdoors ? rawExposure : (moveIndoors ? indoorIntensity : 0.0F);
        float targetDirX = exposureState.debugWindDirX;
        float targetDirZ = exposureState.debugWindDirZ;
        float targetWeather = 1.0F;
        // Weather counts outdoors, or indoors only when both windMoveIndoors and
        // windWeatherBoostIndoors are on.
        boolean weatherEffectActive = weatherEffectEnabled
            && (outdoors || (applyIndoorSettings && weatherBoostIndoors));
        if (weatherEffectActive) {
            float snowBoost = cfg != null ? cfg.windSnowBoost : DEFAULT_SNOW_WEATHER_BOOST;
            // The snow boost is clamped to 0..0.6, so snow never boosts more than rain.
            snowBoost = Mth.clamp(snowBoost, 0.0F, RAIN_WEATHER_BOOST);
            float computedWeather = computeWeatherBoost(rainGradient, adjustedThunderGradient, snowActive, snowBoost);
            targetWeather = switch (weatherMode) {
                case OFF -> 1.0F;
                case OUTDOOR_ONLY, EVERYWHERE -> computedWeather;
            };
        }
        if (nightBoost && isNight(world)) {
            targetWeather *= NIGHT_WIND_BOOST;
        }
        // The weather target always ends in 1..3, even after the night boost.
        targetWeather = Mth.clamp(targetWeather, 1.0F, 3.0F);
        float targetSpeedMultiplier = computeTargetSpeedMultiplier(targetWeather, weatherEffectActive, thunderActive);
        // The indoor speed scale applies only when indoor settings are active, that is when
        // windMoveIndoors is on and the sample is indoors.
        if (applyIndoorSettings) {
            targetSpeedMultiplier *= indoorSpeedScale;
        }
        // Lean is targeted only outdoors with weather enabled and rain or thunder active without
        // snow; otherwise it eases back to 0.
        float targetLean = weatherEffectEnabled && leanWeatherActive && !indoors ? 1.0F : 0.0F;
        // Snow forces lean to 0 at once, skipping the transition.
        boolean lockLeanToZero = snowActive;

        // A NaN time marks a fresh state; each eased value then snaps to its target on this first
        // call with no easing.
        if (Double.isNaN(exposureState.lastLerpTime)) {
            exposureState.lastLerpTime = lerpTime;
        }
        if (Double.isNaN(exposureState.exposureStartTime)) {
            exposureState.exposureStart = targetExposure;
            exposureState.exposureTarget = targetExposure;
            exposureState.exposureStartTime = lerpTime;
            exposureState.windExposure = targetExposure;
        }
        if (Double.isNaN(exposureState.dirStartTime)) {
            exposureState.dirStartX = targetDirX;
            exposureState.dirStartZ = targetDirZ;
            exposureState.dirTargetX = targetDirX;
            exposureState.dirTargetZ = targetDirZ;
            exposureState.dirStartTime = lerpTime;
            exposureState.windDirX = targetDirX;
            exposureState.windDirZ = targetDirZ;
        }
        if (Double.isNaN(exposureState.leanStartTime)) {
            exposureState.leanStart = targetLean;
            exposureState.leanTarget = targetLean;
            exposureState.leanStartTime = lerpTime;
            exposureState.leanFactor = targetLean;
        }
        if (lockLeanToZero) {
            exposureState.leanStart = 0.0F;
            exposureState.leanTarget = 0.0F;
            exposureState.leanStartTime = lerpTime;
            exposureState.leanFactor = 0.0F;
        }

        // A new target starts from the current eased value and restarts the timer, so changing the
        // target mid-transition does not jump.
        if (Math.abs(targetExposure - exposureState.exposureTarget) > 0.0001F) {
            exposureState.exposureStart = exposureState.windExposure;
            exposureState.exposureTarget = targetExposure;
            exposureState.exposureStartTime = lerpTime;
        }
        if (Math.abs(targetDirX - exposureState.dirTargetX) > 0.0001F
            || Math.abs(targetDirZ - exposureState.dirTargetZ) > 0.0001F) {
            exposureState.dirStartX = exposureState.windDirX;
            exposureState.dirStartZ = exposureState.windDirZ;
            exposureState.dirTargetX = targetDirX;
            exposureState.dirTargetZ = targetDirZ;
            exposureState.dirStartTime = lerpTime;
        }
        if (!lockLeanToZero && Math.abs(targetLean - exposureState.leanTarget) > 0.0001F) {
            exposureState.leanStart = exposureState.leanFactor;
            exposureState.leanTarget = targetLean;
            exposureState.leanStartTime = lerpTime;
        }

        // Clamped to 0..10 ticks; it drives only the weather smoothing below.
        double deltaTicks = lerpTime - exposureState.lastLerpTime;
        if (deltaTicks < 0.0) {
            deltaTicks = 0.0;
        } else if (deltaTicks > 10.0) {
            deltaTicks = 10.0;
        }
        float transitionTicks = getExposureTransitionTicks();
        // Linear progress since the last retarget. Example: with 2 seconds (40 ticks), 10 ticks
        // after a change from 0 to 1 the exposure is 0.25. A transition time of 0 jumps straight
        // to the target.
        float exposureProgress = transitionTicks <= 0.0F
            ? 1.0F
            : (float) ((lerpTime - exposureState.exposureStartTime) / transitionTicks);
        exposureProgress = Mth.clamp(exposureProgress, 0.0F, 1.0F);
        float nextExposure = Mth.lerp(exposureProgress, exposureState.exposureStart, exposureState.exposureTarget);
        // Snaps tiny residues to exactly 0 so an indoor lantern fully stops.
        if (targetExposure == 0.0F && nextExposure < 0.001F) {
            nextExposure = 0.0F;
        }
        float dirProgress = transitionTicks <= 0.0F
            ? 1.0F
            : (float) ((lerpTime - exposureState.dirStartTime) / transitionTicks);
        dirProgress = Mth.clamp(dirProgress, 0.0F, 1.0F);
        float nextDirX = Mth.lerp(dirProgress, exposureState.dirStartX, exposureState.dirTargetX);
        float nextDirZ = Mth.lerp(dirProgress, exposureState.dirStartZ, exposureState.dirTargetZ);
        float nextLean;
        if (lockLeanToZero) {
            nextLean = 0.0F;
        } else {
            float leanProgress = transitionTicks <= 0.0F
                ? 1.0F
                : (float) ((lerpTime - exposureState.leanStartTime) / transitionTicks);
            leanProgress = Mth.clamp(leanProgress, 0.0F, 1.0F);
            nextLean = Mth.lerp(leanProgress, exposureState.leanStart, exposureState.leanTarget);
        }
        // A stored boost of 0 or less is read as 1.
        float currentWeather = exposureState.weatherBoost <= 0.0F ? 1.0F : exposureState.weatherBoost;
        currentWeather = Mth.clamp(currentWeather, 1.0F, 3.0F);
        // Frame-rate independent smoothing: with smoothing 0.1, one tick gives alpha 0.1 and two
        // ticks give 0.19, the same as two single steps. A smoothing of 0 jumps to the target.
        float weatherAlpha = clampedSmoothing <= 0.0F
            ? 1.0F
            : (float) (1.0 - Math.pow(1.0 - clampedSmoothing, deltaTicks));
        float nextWeather = weatherAlpha >= 1.0F
            ? targetWeather
            : Mth.lerp(weatherAlpha, currentWeather, targetWeather);
        // Settles on exactly 1 once within 0.01 of a clear-weather target.
        if (targetWeather == 1.0F && Math.abs(nextWeather - 1.0F) < 0.01F) {
            nextWeather = 1.0F;
        }

        exposureState.windExposure = nextExposure;
        exposureState.weatherBoost = nextWeather;
        exposureState.windDirX = Mth.clamp(nextDirX, -1.0F, 1.0F);
        exposureState.windDirZ = Mth.clamp(nextDirZ, -1.0F, 1.0F);
        exposureState.leanFactor = Mth.clamp(nextLean, 0.0F, 1.0F);
        exposureState.lastLerpTime = lerpTime;
        updateSpeedMultiplier(exposureState, lerpTime, targetSpeedMultiplier);
        return exposureState;
    }

    private static double getRenderTimeTicks() {
        // Milliseconds / 50, giving 20 render ticks per second.
        return Util.getMillis() / 50.0;
    }

    /**
     * Without sky light the result is openness 0 and skylightBlocked true; with the skylight check
     * on, a sky light below 4 gives the same zeros but hasSkyLight true. Only otherwise are the
     * horizontal rays cast.
     */
    private static WindSample computeWindSample(Level world, BlockPos pos) {
        float raycastLength = getRaycastLength();
        double downLength = getDownRayLength(raycastLength);
        boolean hasSkyLight = world.dimensionType().hasSkyLight();
        if (!hasSkyLight) {
            return new WindSample(0.0F, 0.0F, 0.0F, 0, 0, false, false, raycastLength, downLength, Double.NaN, false, true);
        }
        LanternConfig cfg = SwingingLanterns.CONFIG;
        boolean skylightCheck = cfg == null || cfg.windSkylightCheck;
        if (skylightCheck) {
            int skylight = world.getBrightness(LightLayer.SKY, pos);
            if (skylight < SKYLIGHT_INDOOR_THRESHOLD) {
                return new WindSample(0.0F, 0.0F, 0.0F, 0, 0, false, false, raycastLength, downLength, Double.NaN, true, true);
            }
        }

        Vec3 origin = Vec3.atCenterOf(pos);
        WindRaycastSample sample = sampleHorizontalOpenSpace(world, origin, pos, raycastLength, downLength);
        return new WindSample(
            sample.openness(),
            sample.dirX(),
            sample.dirZ(),
            sample.originClearCount(),
            sample.floorClearCount(),
            sample.hasFloor(),
            sample.usedFloorRays(),
            sample.raycastLength(),
            sample.downRayLength(),
            sample.floorHitY(),
            true,
            false
        );
    }

    /**
     * Casts the four rays from the block centre, ignoring the lantern's own block. Only if none is
     * clear and a floor exists are they repeated from just above the floor. Openness is 1 if any
     * ray is clear, else 0. The direction is (open +X - open -X) and (open +Z - open -Z), divided
     * by 2 when a floor exists and by 1 otherwise.
     */
    private static WindRaycastSample sampleHorizontalOpenSpace(
        Level world,
        Vec3 origin,
        BlockPos pos,
        float raycastLength,
        double downLength
    ) {
        FloorHit floorHit = findFloorBelow(world, pos, origin, downLength);
        boolean hasFloor = floorHit != null;
        double floorHitY = hasFloor ? floorHit.hitY() : Double.NaN;
        int eastOpen = 0;
        int westOpen = 0;
        int southOpen = 0;
        int northOpen = 0;
        int originClearCount = 0;
        int floorClearCount = 0;
        boolean anyClear = false;
        for (Vec3 dir : HORIZONTAL_DIRS) {
            Vec3 horizEnd = origin.add(dir.scale(raycastLength));
            if (isLineClearIgnoringSoftBlocks(world, origin, horizEnd, pos)) {
                anyClear = true;
                originClearCount++;
                if (dir.x > 0.0) {
                    eastOpen++;
                } else if (dir.x < 0.0) {
                    westOpen++;
                } else if (dir.z > 0.0) {
                    southOpen++;
                } else {
                    northOpen++;
                }
            }
        }

        boolean usedFloorRays = false;
        if (!anyClear && hasFloor) {
            usedFloorRays = true;
            // 0.001 above the floor's top surface so the rays do not start inside it.
            Vec3 floorPoint = new Vec3(pos.getX() + 0.5, floorHit.hitY() + 0.001, pos.getZ() + 0.5);
            for (Vec3 dir : HORIZONTAL_DIRS) {
                Vec3 horizEnd = floorPoint.add(dir.scale(raycastLength));
                if (isLineClearIgnoringSoftBlocks(world, floorPoint, horizEnd, null)) {
                    anyClear = true;
                    floorClearCount++;
                    if (dir.x > 0.0) {
                        eastOpen++;
                    } else if (dir.x < 0.0) {
                        westOpen++;
                    } else if (dir.z > 0.0) {
                        southOpen++;
                    } else {
                        northOpen++;
                    }
                }
            }
        }

        if (!anyClear) {
            return new WindRaycastSample(
                0.0F,
                0.0F,
                0.0F,
                originClearCount,
                floorClearCount,
                hasFloor,
                usedFloorRays,
                raycastLength,
                downLength,
                floorHitY
            );
        }

        // Example: with a floor and only the +X centre ray clear, dirX is 0.5; with no floor it is
        // 1. If both +X and -X are clear, dirX is 0.
        float perDirMax = hasFloor ? 2.0F : 1.0F;
        float dirX = (eastOpen - westOpen) / perDirMax;
        float dirZ = (southOpen - northOpen) / perDirMax;
        dirX = Mth.clamp(dirX, -1.0F, 1.0F);
        dirZ = Mth.clamp(dirZ, -1.0F, 1.0F);
        return new WindRaycastSample(
            1.0F,
            dirX,
            dirZ,
            originClearCount,
            floorClearCount,
            hasFloor,
            usedFloorRays,
            raycastLength,
            downLength,
            floorHitY
        );
    }

    private static float getRaycastLength() {
        LanternConfig cfg = SwingingLanterns.CONFIG;
        // Defaults to 12 blocks when no config is loaded and is clamped to 4..40.
        float raycastLength = cfg != null ? cfg.windRaycastLength : 12.0F;
        return Mth.clamp(raycastLength, 4.0F, 40.0F);
    }

    private static int getWindSampleInterval() {
        LanternConfig cfg = SwingingLanterns.CONFIG;
        LanternConfig.WindSampleRate rate = cfg != null && cfg.windSampleRate != null
            ? cfg.windSampleRate
            : LanternConfig.WindSampleRate.MEDIUM;
        // Render ticks between samples: 80, 40 and 20 ticks are 4, 2 and 1 seconds; the result is
        // never below 10.
        int interval = switch (rate) {
            case LOW -> 80;
            case MEDIUM -> 40;
            case HIGH -> 20;
        };
        return Math.max(10, interval);
    }

    private static float getExposureTransitionTicks() {
        LanternConfig cfg = SwingingLanterns.CONFIG;
        // Seconds become render ticks, clamped to 0..10 seconds; 0 makes every eased value jump.
        float seconds = cfg != null ? cfg.windExposureTransitionSeconds : 2.0F;
        seconds = Mth.clamp(seconds, 0.0F, 10.0F);
        return seconds * 20.0F;
    }

    private static double getDownRayLength(float raycastLength) {
        // The downward probe is at most 10 blocks, even for longer horizontal rays.
        return Math.min(raycastLength, 10.0F);
    }

    /**
     * Scans straight down from the block below the lantern through maxSteps + 1 blocks (11 for a
     * length of 10). It returns the first block whose collision shape is non-empty and reaches
     * above its base, with hitY at the top of that shape, for example y + 0.5 for a bottom slab.
     * Returns null when nothing is found.
     */
    private static FloorHit findFloorBelow(Level world, BlockPos originPos, Vec3 origin, double downLength) {
        int maxSteps = (int) Math.ceil(downLength);
        int startY = originPos.getY() - 1;
        int minY = originPos.getY() - maxSteps - 1;
        for (int y = startY; y >= minY; y--) {
            BlockPos checkPos = new BlockPos(originPos.getX(), y, originPos.getZ());
            if (checkPos.equals(originPos)) {
                continue;
            }
            BlockState state = world.getBlockState(checkPos);
            VoxelShape shape = state.getCollisionShape(world, checkPos);
            if (shape.isEmpty()) {
                continue;
            }
            double maxY = shape.max(Direction.Axis.Y);
            if (maxY <= 0.0) {
                continue;
            }
            double hitY = checkPos.getY() + maxY;
            return new FloorHit(checkPos, hitY);
        }
        return null;
    }

    private static boolean isLineClearIgnoringSoftBlocks(Level world, Vec3 start, Vec3 end, BlockPos ignorePos) {
        BlockHitResult hit = raycastIgnoringSoftBlocks(world, start, end, ignorePos);
        // A null result counts as blocked.
        if (hit == null) {
            return false;
        }
        return hit.getType() == HitResult.Type.MISS;
    }

    private static boolean isIgnoredRaycastBlock(Level world, BlockPos pos, BlockPos ignorePos) {
        // The given position, which is the lantern itself for the centre rays, is always skipped;
        // other blocks use the ignore config, or the defaults when none is loaded.
        if (ignorePos != null && pos.equals(ignorePos)) {
            return true;
        }
        return isIgnoredRaycastBlock(world.getBlockState(pos));
    }

    private static boolean isIgnoredRaycastBlock(BlockState state) {
        RaycastIgnoreConfig ignoreConfig = SwingingLanterns.RAYCAST_IGNORE_CONFIG;
        if (ignoreConfig != null) {
            return ignoreConfig.isIgnored(state);
        }
        return RaycastIgnoreConfig.isDefaultIgnored(state);
    }

    /**
     * Repeats a collider raycast, stepping past each ignored block, for at most 24 hits. It
     * returns the first non-ignored hit, or a miss at the end point once travel reaches the full
     * length or the steps run out.
     */
    private static BlockHitResult raycastIgnoringSoftBlocks(Level world, Vec3 start, Vec3 end, BlockPos ignorePos) {
        Vec3 direction = end.subtract(start);
        double maxDistance = direction.length();
        if (maxDistance <= 0.0001) {
            return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end));
        }

        Vec3 directionNorm = direction.normalize();
        Vec3 currentStart = start;
        double travelled = 0.0;
        for (int i = 0; i < 24 && travelled < maxDistance; i++) {
            BlockHitResult hit = raycast(world, currentStart, end);
            if (hit == null || hit.getType() == HitResult.Type.MISS) {
                return hit;
            }
            BlockPos hitPos = hit.getBlockPos();
            if (!isIgnoredRaycastBlock(world, hitPos, ignorePos)) {
                return hit;
            }

            // The step is measured from currentStart to just past the hit block's far side, and
            // travelled adds up those steps, so start + dir * travelled is the new start point.
            double advance = advancePastBlock(currentStart, directionNorm, hitPos);
            // Also catches NaN; it falls back to stepping just past the hit point.
            if (!(advance > 0.0)) {
                double hitDistance = hit.getLocation().distanceTo(currentStart);
                advance = Math.max(RAYCAST_ADVANCE_EPSILON, hitDistance + RAYCAST_ADVANCE_EPSILON);
            }
            travelled += advance;
            if (travelled >= maxDistance) {
                return BlockHitResult.miss(end, hit.getDirection(), BlockPos.containing(end));
            }
            currentStart = start.add(directionNorm.scale(travelled));
        }

        return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end));
    }

    /**
     * Defaults to outline shapes.
     */
    private static BlockHitResult raycastIgnoringBlock(Level world, Vec3 start, Vec3 end, BlockPos ignorePos) {
        return raycastIgnoringBlock(world, start, end, ignorePos, ClipContext.Block.OUTLINE);
    }

    /**
     * Like raycastIgnoringSoftBlocks, but skips only the one exact position, takes the shape type
     * as a parameter and moves currentStart step by step; a null position means a single plain
     * raycast.
     */
    private static BlockHitResult raycastIgnoringBlock(Level world, Vec3 start, Vec3 end, BlockPos ignorePos, ClipContext.Block shapeType) {
        if (ignorePos == null) {
            return raycast(world, start, end, shapeType);
        }
        Vec3 direction = end.subtract(start);
        double maxDistance = direction.length();
        if (maxDistance <= 0.0001) {
            return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end));
        }

        Vec3 directionNorm = direction.normalize();
        Vec3 currentStart = start;
        double travelled = 0.0;
        for (int i = 0; i < 24 && travelled < maxDistance; i++) {
            BlockHitResult hit = raycast(world, currentStart, end, shapeType);
            if (hit == null || hit.getType() == HitResult.Type.MISS) {
                return hit;
            }
            BlockPos hitPos = hit.getBlockPos();
            if (!hitPos.equals(ignorePos)) {
                return hit;
            }

            double advance = advancePastBlock(currentStart, directionNorm, hitPos);
            if (!(advance > 0.0)) {
                double hitDistance = hit.getLocation().distanceTo(currentStart);
                advance = Math.max(RAYCAST_ADVANCE_EPSILON, hitDistance + RAYCAST_ADVANCE_EPSILON);
            }
            travelled += advance;
            if (travelled >= maxDistance) {
                return BlockHitResult.miss(end, hit.getDirection(), BlockPos.containing(end));
            }
            currentStart = currentStart.add(directionNorm.scale(advance));
        }

        return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end));
    }

    /**
     * Slab test against the unit cube at blockPos; returns the exit distance along the unit
     * direction plus epsilon, or 0 when the ray misses the cube or it lies behind the start.
     * Example: from the centre of the cube moving +X, t runs from -0.5 to 0.5, so it returns 0.51.
     */
    private static double advancePastBlock(Vec3 start, Vec3 directionNorm, BlockPos blockPos) {
        double minX = blockPos.getX();
        double minY = blockPos.getY();
        double minZ = blockPos.getZ();
        double maxX = minX + 1.0;
        double maxY = minY + 1.0;
        double maxZ = minZ + 1.0;

        double tMin = Double.NEGATIVE_INFINITY;
        double tMax = Double.POSITIVE_INFINITY;

        double dirX = directionNorm.x;
        if (Math.abs(dirX) < 1.0e-12) {
            // A ray parallel to this axis hits the cube only if it starts within the slab.
            if (start.x < minX || start.x > maxX) {
                return 0.0;
            }
        } else {
            double t1 = (minX - start.x) / dirX;
            double t2 = (maxX - start.x) / dirX;
            double slabMin = Math.min(t1, t2);
            double slabMax = Math.max(t1, t2);
            tMin = Math.max(tMin, slabMin);
            tMax = Math.min(tMax, slabMax);
            if (tMax < tMin) {
                return 0.0;
            }
        }

        double dirY = directionNorm.y;
        if (Math.abs(dirY) < 1.0e-12) {
            if (start.y < minY || start.y > maxY) {
                return 0.0;
            }
        } else {
            double t1 = (minY - start.y) / dirY;
            double t2 = (maxY - start.y) / dirY;
            double slabMin = Math.min(t1, t2);
            double slabMax = Math.max(t1, t2);
            tMin = Math.max(tMin, slabMin);
            tMax = Math.min(tMax, slabMax);
            if (tMax < tMin) {
                return 0.0;
            }
        }

        double dirZ = directionNorm.z;
        if (Math.abs(dirZ) < 1.0e-12) {
            if (start.z < minZ || start.z > maxZ) {
                return 0.0;
            }
        } else {
            double t1 = (minZ - start.z) / dirZ;
            double t2 = (maxZ - start.z) / dirZ;
            double slabMin = Math.min(t1, t2);
            double slabMax = Math.max(t1, t2);
            tMin = Math.max(tMin, slabMin);
            tMax = Math.min(tMax, slabMax);
            if (tMax < tMin) {
                return 0.0;
            }
        }

        // A non-positive exit means the whole cube is behind the start.
        if (tMax < tMin || tMax <= 0.0) {
            return 0.0;
        }
        return tMax + RAYCAST_ADVANCE_EPSILON;
    }

    private static BlockHitResult raycast(Level world, Vec3 start, Vec3 end) {
        // The default uses collision shapes, so blocks without collision such as plants do not
        // stop the ray.
        return raycast(world, start, end, ClipContext.Block.COLLIDER);
    }

    /**
     * Uses the camera entity, or the player if there is none, as the clip context entity. Without
     * one, it returns a non-miss hit at the end point, which callers handle like a block hit
     * there. Fluids never stop the ray.
     */
    private static BlockHitResult raycast(Level world, Vec3 start, Vec3 end, ClipContext.Block shapeType) {
        Entity viewEntity = null;
        if (world instanceof ClientLevel) {
            Minecraft client = Minecraft.getInstance();
            viewEntity = client.getCameraEntity();
            if (viewEntity == null) {
                viewEntity = client.player;
            }
        }
        if (viewEntity == null) {
            return new BlockHitResult(end, Direction.UP, BlockPos.containing(end), true);
        }
        return world.clip(new ClipContext(
            start,
            end,
            shapeType,
            ClipContext.Fluid.NONE,
            viewEntity
        ));
    }

    /**
     * 1 + rain * boost + thunder * 0.6, clamped to 1..2.2. Full rain gives 1.6, full rain plus
     * full thunder reaches the 2.2 cap, and full snow with boost 0.1 gives 1.1.
     */
    private static float computeWeatherBoost(float rainGradient, float thunderGradient, boolean snowActive, float snowBoost) {
        float rainBoost = snowActive ? snowBoost : RAIN_WEATHER_BOOST;
        float boost = 1.0F + rainGradient * rainBoost + thunderGradient * 0.6F;
        return Mth.clamp(boost, 1.0F, 2.2F);
    }

    private static boolean isSnowingAt(Level world, BlockPos pos) {
        // Snow is reported only for a biome with precipitation whose precipitation at this
        // position is snow.
        Biome biome = world.getBiome(pos).value();
        if (!biome.hasPrecipitation()) {
            return false;
        }
        return biome.getPrecipitationAt(pos) == Biome.Precipitation.SNOW;
    }

    /**
     * sqrt(b) * (1 + (b - 1) * 0.35); b = 1 gives 1 and b = 1.6 gives about 1.265 * 1.21 = 1.53.
     * Active thunder with b above 1 replaces the result with exactly 2. The flag passed here is
     * weatherEffectActive.
     */
    private static float computeTargetSpeedMultiplier(
        float weatherBoost,
        boolean weatherEffectEnabled,
        boolean thunderActive
    ) {
        float speedMultiplier = (float) Math.sqrt(Math.max(1.0F, weatherBoost));
        speedMultiplier *= 1.0F + (Math.max(0.0F, weatherBoost - 1.0F) * WEATHER_SPEED_MULTIPLIER);
        if (thunderActive && weatherEffectEnabled && weatherBoost > 1.0F) {
            speedMultiplier = 2.0F;
        }
        return speedMultiplier;
    }

    /**
     * The same linear transition as exposure: a changed target restarts from the current
     * multiplier, and a fresh state snaps straight to the target.
     */
    private static void updateSpeedMultiplier(ExposureState state, double renderTimeTicks, float targetSpeedMultiplier) {
        if (Double.isNaN(state.speedStartTime)) {
            state.speedStartMultiplier = targetSpeedMultiplier;
            state.targetSpeedMultiplier = targetSpeedMultiplier;
            state.speedStartTime = renderTimeTicks;
            state.speedMultiplier = targetSpeedMultiplier;
            return;
        }

        if (Math.abs(targetSpeedMultiplier - state.targetSpeedMultiplier) > 0.0001F) {
            state.speedStartMultiplier = state.speedMultiplier;
            state.targetSpeedMultiplier = targetSpeedMultiplier;
            state.speedStartTime = renderTimeTicks;
        }

        float transitionTicks = getExposureTransitionTicks();
        float progress = transitionTicks <= 0.0F
            ? 1.0F
            : (float) ((renderTimeTicks - state.speedStartTime) / transitionTicks);
        progress = Mth.clamp(progress, 0.0F, 1.0F);
        state.speedMultiplier = Mth.lerp(progress, state.speedStartMultiplier, state.targetSpeedMultiplier);
    }

    private static boolean isNight(Level world) {
        // Day time modulo 24000 gives the time of day; 13000 through 23000 inclusive counts as
        // night.
        long timeOfDay = world.getDayTime() % 24000L;
        return timeOfDay >= NIGHT_START_TICK && timeOfDay <= NIGHT_END_TICK;
    }

    private static ExposureState getExposureState(Level world, BlockPos pos) {
        String dimension = world.dimension().location().toString();
        // An immutable copy is stored, so a mutable position passed in cannot change the key after
        // insertion.
        ExposureKey key = new ExposureKey(dimension, pos.immutable());
        return EXPOSURE_CACHE.computeIfAbsent(key, ignored -> new ExposureState());
    }

    private static void clearExposureState(Level world, BlockPos pos) {
        String dimension = world.dimension().location().toString();
        ExposureKey key = new ExposureKey(dimension, pos.immutable());
        EXPOSURE_CACHE.remove(key);
    }

    /**
     * Removes every entry not updated within the TTL; the throttle timestamp is set before the
     * empty check, so an empty map waits the full interval too.
     */
    private static void pruneExposureCache(long nowMs) {
        if (nowMs - lastExposureCleanupMs < EXPOSURE_CACHE_CLEANUP_MS) {
            return;
        }
        lastExposureCleanupMs = nowMs;
        if (EXPOSURE_CACHE.isEmpty()) {
            return;
        }
        long cutoff = nowMs - EXPOSURE_CACHE_TTL_MS;
        Iterator<Map.Entry<ExposureKey, ExposureState>> iterator = EXPOSURE_CACHE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ExposureKey, ExposureState> entry = iterator.next();
            if (entry.getValue().lastUpdateMs < cutoff) {
                iterator.remove();
            }
        }
    }

    /**
     * Reads the level renderer's block-destruction map through the accessor mixin and takes the
     * last, that is greatest, entry of this position's sorted set. Returns -1 when any link is
     * missing.
     */
    private static int getFallbackCrumbleStage(BlockPos pos) {
        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            return -1;
        }
        LevelRenderer renderer = client.levelRenderer;
        if (renderer instanceof WorldRendererAccessor accessor) {
            Long2ObjectMap<SortedSet<BlockDestructionProgress>> progressions = accessor.swinginglanterns$getBlockBreakingProgressions();
            if (progressions == null) {
                return -1;
            }
            SortedSet<BlockDestructionProgress> set = progressions.get(pos.asLong());
            if (set == null || set.isEmpty()) {
                return -1;
            }
            BlockDestructionProgress info = set.last();
            return info != null ? info.getProgress() : -1;
        }
        return -1;
    }

    /**
     * Equality uses the dimension id string and the position, so the same coordinates in different
     * dimensions are kept apart.
     */
    @Environment(EnvType.CLIENT)
    private record ExposureKey(String dimension, BlockPos pos) {
    }

    /**
     * Per-lantern mutable state; a NaN time means a value has not been initialised, and
     * Long.MIN_VALUE means never sampled. The debug* sample fields also feed the targets in
     * updateWindExposure.
     */
    @Environment(EnvType.CLIENT)
    private static final class ExposureState {
        /**
         * Starts at 1 but is overwritten on the first update, when exposureStartTime is still NaN.
         */
        private float windExposure = 1.0F;
        private float weatherBoost = 1.0F;
        private float speedMultiplier = 1.0F;
        private float targetSpeedMultiplier = 1.0F;
        private float speedStartMultiplier = 1.0F;
        private double speedStartTime = Double.NaN;
        /**
         * Kept in [-20π, 20π) by wrapPhase.
         */
        private double windPhase = 0.0;
        private double lastPhaseTime = Double.NaN;
        private double lastLerpTime = Double.NaN;
        private float exposureStart = 1.0F;
        private float exposureTarget = 1.0F;
        private double exposureStartTime = Double.NaN;
        private float windDirX = 0.0F;
        private float windDirZ = 0.0F;
        private float dirStartX = 0.0F;
        private float dirStartZ = 0.0F;
        private float dirTargetX = 0.0F;
        private float dirTargetZ = 0.0F;
        private double dirStartTime = Double.NaN;
        private float leanFactor = 0.0F;
        private float leanStart = 0.0F;
        private float leanTarget = 0.0F;
        private double leanStartTime = Double.NaN;
        /**
         * 0 never equals a real interval, which is at least 10, so the first update always sets
         * the offset and samples.
         */
        private int windSampleInterval = 0;
        private int windSampleOffset = 0;
        private long lastWindSampleTick = Long.MIN_VALUE;
        private float debugOpenness = 0.0F;
        private float debugWindDirX = 0.0F;
        private float debugWindDirZ = 0.0F;
        private int debugOriginClearCount = 0;
        private int debugFloorClearCount = 0;
        private boolean debugHasFloor = false;
        private boolean debugUsedFloorRays = false;
        private float debugRaycastLength = 0.0F;
        private double debugDownRayLength = 0.0;
        private double debugFloorHitY = Double.NaN;
        private boolean debugHasSkyLight = false;
        private boolean debugSkylightBlocked = false;
        /**
         * -1 means not breaking, matching the stage value used in render.
         */
        private int lastCrumbleStage = -1;
        /**
         * Game time of the last crack particle, used for the 4-tick spacing.
         */
        private long lastCrumbleParticleTick = -1L;
        /**
         * Millisecond timestamp checked against the TTL when pruning.
         */
        private long lastUpdateMs = 0L;
    }

    /**
     * The raycast result plus sky light flags: hasSkyLight is false only for dimensions without
     * sky light, and skylightBlocked is true whenever the rays were skipped.
     */
    @Environment(EnvType.CLIENT)
    private record WindSample(
        float openness,
        float dirX,
        float dirZ,
        int originClearCount,
        int floorClearCount,
        boolean hasFloor,
        boolean usedFloorRays,
        float raycastLength,
        double downRayLength,
        double floorHitY,
        boolean hasSkyLight,
        boolean skylightBlocked
    ) {
    }

    /**
     * Openness is 0 or 1, and the direction components lie in -1..1; floorHitY is NaN when no
     * floor was found.
     */
    @Environment(EnvType.CLIENT)
    private record WindRaycastSample(
        float openness,
        float dirX,
        float dirZ,
        int originClearCount,
        int floorClearCount,
        boolean hasFloor,
        boolean usedFloorRays,
        float raycastLength,
        double downRayLength,
        double floorHitY
    ) {
    }
}
