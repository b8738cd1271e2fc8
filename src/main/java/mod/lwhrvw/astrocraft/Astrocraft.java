package mod.lwhrvw.astrocraft;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.ConfigHolder;
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

import mod.lwhrvw.astrocraft.config.AstrocraftConfig;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1269;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3532;
import net.minecraft.class_638;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class Astrocraft implements ModInitializer {
	public static final String MOD_ID = "astrocraft";
	public static final String MOD_NAME = "Astrocraft";

	/**
	 * Registering at class load is what lets AutoConfig.getConfigHolder find this holder in
	 * onInitialize.
	 */
	public static final AstrocraftConfig CONFIG = AutoConfig.register(AstrocraftConfig.class, GsonConfigSerializer::new).getConfig();
	private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	// Variables and accessors
	private static boolean reloadStars = false;
	private static double tropicalAngle = 0;
	private static int lastTS = 0;
	private static boolean usingSpyglass = false;
	private static ArrayList<Planet> planets = new ArrayList<>();
	private static Planet observer;

	// CUSTOM LOGGING
	public static void log(Level level, String message){
		LOGGER.atLevel(level).log("[" + MOD_NAME + "] {}", message);
	}

	public static void log(String message) {
		log(Level.INFO, message);
	}

	public static Planet searchPlanets(String name) {
		// This works with planet names
		if (name.equals("")) {
			return null;
		} else if (name.equals("Sun")) {
			// A new Sun is built on every call and is not part of the planet list. With diameter 0
			// the constructor estimates it from magnitude 0, about 2972.
			return new Planet("Sun", 0, 0, 0, null, 0.00001, 999999, 0, 0);
		}
		for (Planet planet : planets) {
			Planet result = planet.search(name);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	public static void loadPlanets() {
		planets.clear();
		for (AstrocraftConfig.ConfigurablePlanet planet : CONFIG.planets) {
			planets.add(new Planet(planet));
		}
		// Re-resolved after the list is rebuilt so the observer never points into the discarded
		// list. An empty or unknown name falls back to a standalone Earth that is not in the list.
		observer = searchPlanets(CONFIG.observerPlanet);
		if (observer == null) {
			observer = new Planet("Earth",0, 0, 0, null, 1, 1, 0, 0);
		}
	}

	public static boolean shouldReloadStars() {
		// This should be used to see if the sky should be rechecked this update
		class_310 client = class_310.method_1551();
		class_638 world = client.field_1687;
		long time = 0;
		if (world != null) {
			time = getWorldTime();
		}
		// Integer division turns world time into a slice of updateTime ticks. With updateTime 100
		// and offset 0, ticks 200 to 299 all give slice 2. An updateTime of 0 throws
		// ArithmeticException.
		int ts = ((int)time + CONFIG.updateOffset) / CONFIG.updateTime;  // Time slice which shifts every update
		// Only one cause is reported per call. A change caught by an earlier branch leaves later
		// states, such as the spyglass flag, to be picked up on a following call, which returns
		// true again.
		if (reloadStars) {  // Rebuild stars due to config menu change
			reloadStars = false;
			return true;
		} else if (ts != lastTS) {  // Rebuild stars due to new time slice
			lastTS = ts;
			return true;
		} else if (isUsingSpyglass() != usingSpyglass) {  // Rebuild stars due to start/stop using camera
			usingSpyglass = isUsingSpyglass();
			return true;
		} else if (Star.cameraShouldReload()) {  // Rebuild stars due to new camera rotation
			return true;
		}

		return false;
	}

	public static void loadRenderData() {
		calcTropicalAngle();
		Star.setCameraPoint();
	}

	public void loadConfigData() {
		// Collect the star data from config
		Star.loadCustomStars();

		// Collect the planet data from config
		loadPlanets();
	}

	@Override
	public void onInitialize() {
		// Load in the star database
		ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                    return new class_2960(MOD_ID, "stardataloader");
            }

            @Override
            public void method_14491(class_3300 manager) {
                    try (InputStream stream = manager.open(new class_2960(MOD_ID, "stars.txt"))) {
                            Star.loadFixedStars(stream);
                    } catch (Exception e) {  // Skip loading if the file is missing or we can't read it
                    }
            }
		});

		// Register a save prompt
		ConfigHolder<AstrocraftConfig> holder = AutoConfig.getConfigHolder(AstrocraftConfig.class);
		// Config data is rebuilt before the flag is raised, so the forced rebuild sees the new
		// planets and stars.
		holder.registerSaveListener((manager, data) -> {
			loadConfigData();
			reloadStars = true;  // Force sky to recalculate
			return class_1269.field_5812;
		});

		// Export the planet data from config
		loadConfigData();
	}

	public static long getWorldTime(){
		class_310 client = class_310.method_1551();
		class_638 world = client.field_1687;

		if (world == null) {
			return 0;
		}
		return world.method_8532();
	}

	public static double getLatitude() {
		if (!CONFIG.angledSky) {
			return 0;
		}
		double latitude = CONFIG.latitude;
		if (latitude > 90 || latitude < -90) {  // Don't follow the XZ plane if the latitude is the sentinel value
			class_310 client = class_310.method_1551();
			if (client.field_1724 != null) {
				// Example: with latitude 1000, a player at Z 500 is at latitude 45. Once |Z|
				// exceeds |latitude| the result leaves -90..90.
				latitude = 90 * client.field_1724.method_23321() / latitude;  // Convert the position to a sphere
			}
		}
		return latitude;
	}

	public static double calcTropicalAngle() {
		tropicalAngle = -getObserver().getSolarAngle();
		return tropicalAngle;
	}

	public static double getTropicalAngle() {
		return tropicalAngle;
	}

	public static double getEclipticDeclination(double sunOffset) {
		if (!CONFIG.angledSky) {
			return 0;
		}
		double MAX_DECLINATION = -23.45f;  // Earth's axial tilt
		// Example: when the tropical angle minus the offset is 90, this returns -23.45.
		return MAX_DECLINATION * Math.sin(Math.toRadians(getTropicalAngle() - sunOffset));  // Distill ecliptic to the sine function
	}

	public static double getSolarDeclination() {
		return getEclipticDeclination(0);
	}


	public static float getSolarAltitude(class_638 world, float tickDelta) {
		// Altitude from the solar hour angle, declination and latitude
		double ha = world.method_30274(tickDelta) * Math.PI * 2;  // Compute hour angle
		double dec = Math.toRadians(getSolarDeclination());  // Declination
		double lat = Math.toRadians(getLatitude());  // Latitude
		// asin yields -π/2..π/2, so alt lies in -0.25..0.25 turns. With zero latitude, declination
		// and hour angle it is 0.25, which the offset below turns into 0.
		double alt = Math.asin(Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(ha)) / Math.PI / 2;  // Calculate altitude as decimal percent
		return (float)alt - 0.25f;  // Offset altitude by a quarter turn
	}

	public static float getLunarAltitude(class_638 world, float tickDelta) {
		double ha = world.method_30274(tickDelta) * Math.PI * 2 + Math.toRadians(getPhaseAngle() + 180); // Compute hour angle (add pi because we lag by 1/2)
		double dec = Math.toRadians(getLunarDeclination());  // Declination
		double lat = Math.toRadians(getLatitude());  // Latitude
		double alt = Math.asin(Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(ha)) / Math.PI / 2;  // Calculate altitude as decimal percent
		return (float)alt - 0.25f;  // Offset altitude by a quarter turn
	}

	public static float getSolarUneclipsed() {
		// For now we use simple model with insta-blend the size of the solar disc.
		if (CONFIG.enableEclipses && CONFIG.angledSky) {
			double phaseAngle = (360 - getPhaseAngle()) % 360;  // Will be 180 for a total solar eclipse
			double relAngle = getLunarRelative();
			float disp = (float)Math.abs(phaseAngle - 180) + (float)Math.abs(relAngle);
			// getLunarScale stays within 0.93..1.07, so the window runs from about 1.28 to 1.48.
			// With scale 1, a displacement of 0.69 returns 0.5.
			float eclipseAngle = (float)(1.38F * getLunarScale());  // Scaled by the apparent lunar size
			return class_3532.method_15363(disp / eclipseAngle, 0, 1);  // Don't go negative as it throws off the rest of the clamping for the shader
		}
		return 1;  // Full sun on feature off or flat sky
	}

	public static float getLunarUneclipsed() {
		if (CONFIG.enableEclipses && CONFIG.angledSky) {
			double phaseAngle = (360 - getPhaseAngle()) % 360;  // Will be 0 for a total lunar eclipse
			double relAngle = getLunarRelative();  // Lunar latitude
			float disp = (float)Math.min(phaseAngle, 360 - phaseAngle) + (float)Math.abs(relAngle);
			// With scale 1 the window is 4.7, so a displacement of 2.35 returns 0.5.
			float eclipseAngle = (float)(4.7F / getLunarScale());  // Shrinks as the apparent lunar size grows
			return class_3532.method_15363(disp / eclipseAngle, 0, 1);
		}
		return 1;  // Full moon on feature off or flat sky
	}

	public static long getLunarTime() {
		class_310 client = class_310.method_1551();
		long lunarTime = 0;
		if (client.field_1687 != null) {
			lunarTime = client.field_1687.method_30271();
		}
		return lunarTime;
	}

	public static double getTimeAngle(double years) {
		// Example: world time 24000, years 1 and a year length of 8 give 45. A years value of 0
		// gives an infinite or NaN angle.
		return 360.0 * getWorldTime() / 24000.0 / years / CONFIG.yearLength;
	}

	public static double getTimeAngle(double years, double startAngle) {
		return getTimeAngle(years) + startAngle;
	}

	public static double getLunarAngle(double mult) {
		double monthLength = CONFIG.monthLength;
		// Replacing a near-zero month avoids dividing by zero.
		if (monthLength < 0.000001) {  // Lunar time is frozen.
			monthLength = 9999999;  // The angle will stay near 0.
		}
		// Example: lunar time 6000 gives 0. Lunar time 30000 with mult 1 and month length 8 gives
		// -45.
		return -360.0 * (getLunarTime() - 6000) / 24000.0 * mult / monthLength;  // Left shift to set New Moon at 0.
	}

	public static double getPhaseAngle() {
		double SYNODIC_MULT = 1;  // Earth + 1
		return getLunarAngle(SYNODIC_MULT);
	}

	public static double getLunarDeclination() {
		return getEclipticDeclination(getPhaseAngle()) + getLunarRelative();
	}

	public static double getDraconicAngle() {
		double DRACONIC_MULT = 1.0852019153813806;     // This drifts a bit with the sun, so it isn't locked in with phase.
		// The double overload of getRandomAngle scales this by 741611.9 and truncates, giving
		// 804798 before the sky seed is added.
		return getLunarAngle(DRACONIC_MULT) + getRandomAngle(DRACONIC_MULT);
	}

	public static double getLunarRelative() {
		return CONFIG.moonInclination * Math.sin(Math.toRadians(getDraconicAngle()));  // Lunar latitude relative to the ecliptic
	}

	public static double getApsisAngle() {
		double ANOMALISTIC_MULT = 1.0717136089730723;
		return getLunarAngle(ANOMALISTIC_MULT) + getRandomAngle(ANOMALISTIC_MULT);
	}

	public static double getLunarScale() {
		return 1 + 0.07 * Math.sin(Math.toRadians(getApsisAngle()));  // Like the tropical angle, this is distilled to simple sine.
	}

	public static boolean isUsingSpyglass() {
		class_310 client = class_310.method_1551();
		return (client.field_1724 != null && client.field_1690.method_31044().method_31034() && client.field_1724.method_31550());
	}

	public static double getSpyglassZoom() {
		// This math is arbitrarily chosen because it is effective, but we already use logarithmic magnitude...
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null) {
			return 1;
		}
		return 1.0 / client.field_1724.method_3118();  // This is not squared since we have sqrt inside the magnitude limit
	}

	public static double getSpyglassMagnitudeScale() {
		return 1.2;
	}

	public static double getSpyglassSizeScale(double magn) {
		// Any magnitude at or below -9 hits the floor and gives 1/3. Magnitude 2 gives 4.
		return Math.max(10 + magn, 1) / 3;  // Modify the ratio here to adjust the size of close bright objects like the moon.
	}

	public static double getMagnitudeLimit() {
		double magLimit = CONFIG.magnitudeLimit + 0.2;  // Give a little bump above the configured limit
		if (isUsingSpyglass()) {
			// One magnitude is a brightness factor of 2.512. A zoom of 10 adds log(sqrt 10) / log
			// 2.512, about 1.25.
			return magLimit + Math.log(Math.sqrt(getSpyglassZoom())) / Math.log(2.512);  // Model the difference in magnitudes (SNR increase)
		}
		return magLimit;
	}

	public static List<Planet> getPlanets() {
		return planets;
	}

	public static Planet getObserver() {
		return observer;
	}

	public static int getSeed() {
		// Get a continuous variable for deterministic noise based on sky
		class_310 client = class_310.method_1551();
		class_638 world = client.field_1687;
		if (world == null) {
			return 0;
		}
		class_638.class_5271 level = world.method_28104();
		// Each check sets its own bit, so the seed is 0..7 and every random angle changes whenever
		// one of them flips.
		int seed = 0;
		if (level.method_197()) {
			seed++;
		}
		if (level.method_152()) {
			seed += 2;
		}
		if (level.method_28106() > 0.9) {
			seed += 4;
		}
		return seed;
	}

	public static double getRandomAngle(int seed) {
		// Generates a pseudorandom variable based on the canonical seed and input (typically angular phase)
		Random rand = new Random(getSeed() + seed);
		return rand.nextDouble() * 360;
	}

	public static double getRandomAngle(double seed) {
		return getRandomAngle((int)(seed * 741611.9));
	}
}
