/*
 * Starts the mod once from its manifest, then restores a known state before every test: public
 * config fields are copied back from defaults, the shared client gets a new world, player and
 * options, a save fires the config listeners, resources are reloaded and pending reload causes are
 * drained. Tests then set world time, player pose and config fields directly and check the
 * catalogue, planet tree, planet placement, reload causes, sun and moon angles, eclipses, sky
 * objects, spyglass zoom and logging.
 */
package mod.lwhrvw.astrocraft;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.event.Level;

import host.Host;
import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.ConfigHolder;
import mod.lwhrvw.astrocraft.config.AstrocraftConfig;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import net.minecraft.class_746;

/** The mod started from fabric.mod.json, as the host starts it; the config is reset to its defaults before each test. */
class AstrocraftTest {
    /**
     * The same object the mod reads, so a field change shows on the next call; save() is still
     * needed where the mod rebuilds state from it, such as the observer.
     */
    private static final AstrocraftConfig CONFIG = Astrocraft.CONFIG;
    private static final AstrocraftConfig DEFAULTS = new AstrocraftConfig();
    private static final class_310 CLIENT = class_310.method_1551();
    private static final Path CONFIG_FILE = Path.of("config", "astrocraft.json");
    private static ConfigHolder<AstrocraftConfig> holder;
    /**
     * Captured right after start, before any reset saves and rebuilds the tree, so the start test
     * sees what initialization alone produced.
     */
    private static Planet observerAtStart;
    private static Planet earthAtStart;
    private class_638 world;
    private class_746 player;

    @BeforeAll
    static void start() throws Exception {
        // With no file, loading keeps the defaults and writes them, which the start test checks.
        Files.deleteIfExists(CONFIG_FILE);
        Host.startMods();
        // The holder map is filled only by registration during initialization, so before startMods
        // this lookup gives null.
        holder = AutoConfig.getConfigHolder(AstrocraftConfig.class);
        observerAtStart = Astrocraft.getObserver();
        earthAtStart = Astrocraft.searchPlanets("Earth");
    }

    @BeforeEach
    void reset() throws Exception {
        // Values are copied by reference, so list objects in DEFAULTS become shared with CONFIG;
        // tests assign new lists, as with customStars, rather than mutating them.
        for (Field field : AstrocraftConfig.class.getFields()) {
            field.set(CONFIG, field.get(DEFAULTS));
        }
        CLIENT.field_1687 = world = new class_638();
        CLIENT.field_1724 = player = new class_746();
        CLIENT.field_1690 = new class_315();
        // Runs the save listeners, so state built from the config, such as the observer, matches
        // the restored defaults.
        holder.save();
        Star.initRenderer();
        // Each test starts with the 25 shipped stars, even after one that loaded a different list.
        reloadResources(getClass().getClassLoader());
        // Each call reports and clears a single cause, so the save and the reload may leave
        // several; looping until false empties them.
        while (Astrocraft.shouldReloadStars()) {
            // drain the causes left by earlier tests
        }
    }

    private static void reloadResources(ClassLoader loader) {
        ResourceManagerHelper.get(class_3264.field_14188).reload(new class_3300(loader));
    }

    /** The planets of one frame of sky, as the host asks for it. */
    private static List<Star> skyPlanets() {
        Star.initRenderer();
        // Custom stars sit in the unordered part right after initRenderer; counting them first
        // lets the planets be cut out afterwards.
        int customStars = Star.getUnorderedLength();
        List<Star> stars = Host.skyFrame();
        // Planets come first, so e.g. 13 unordered with 1 custom gives the first 12 entries; the
        // copy detaches the result from the list that subList views.
        return new ArrayList<>(stars.subList(0, Star.getUnorderedLength() - customStars));
    }

    private static Star find(List<Star> stars, String planet) {
        // Sky objects carry no name, so a planet is recognised by its configured colour; null
        // means it is absent from the frame, which assertions use for hidden planets.
        AstrocraftConfig.Color color = Astrocraft.searchPlanets(planet).getColor();
        return stars.stream().filter(s -> s.getRed() == color.getRed() && s.getGreen() == color.getGreen()
                && s.getBlue() == color.getBlue()).findFirst().orElse(null);
    }

    /**
     * A diameter of 0 makes a point sized by its magnitude; anything larger makes a disc of that
     * size.
     */
    private static Star star(double magn, double ra, double de, double diameter) {
        Star star = new Star(magn, ra, de, 1, 1, 1);
        star.setAppearance(diameter, 1, 0, 0);
        return star;
    }

    // Start

    @Test
    void startWritesTheDefaultConfigAndLoadsThePlanetTreeWithTheConfiguredObserver() {
        assertTrue(Files.exists(CONFIG_FILE));
        assertNotNull(earthAtStart);
        assertSame(earthAtStart, observerAtStart);
    }

    // Star catalogue

    @Test
    void reloadLoadsTheShippedCatalogueWithRightAscensionShiftedHalfATurn() {
        List<Star> stars = Star.getStars();
        assertEquals(25, stars.size());
        Star sirius = stars.get(0);
        assertEquals(-1.46, sirius.getMagnitude());
        // The catalogue value plus 180, e.g. 101.287 becomes 281.287.
        assertEquals(281.287, sirius.getRightAscension(), 1e-9);
        assertEquals(-16.716, sirius.getDeclination());
    }

    @Test
    void badCatalogueLineEndsLoadingAndMissingFileIsSkipped() {
        // A loader with no URLs and no parent finds no asset, so opening the catalogue fails; the
        // stars of the last reload stay.
        reloadResources(new URLClassLoader(new URL[0], null));
        assertEquals(25, Star.getStars().size());

        // The first line's right ascension 270 + 180 = 450 wraps to 90; the x on the second line
        // stops loading, so the third is never read.
        Star.loadFixedStars(new ByteArrayInputStream("1 270 5 1 1 1\n2 x 0 1 1 1\n3 10 0 1 1 1\n".getBytes(StandardCharsets.UTF_8)));
        List<Star> stars = Star.getStars();
        assertEquals(1, stars.size());
        assertEquals(90, stars.get(0).getRightAscension());
    }

    // Config

    @Test
    void savingTheConfigWritesItRebuildsThePlanetsAndForcesAReload() throws Exception {
        CONFIG.observerPlanet = "Mars";
        holder.save();
        assertEquals("Mars", Astrocraft.getObserver().getName());
        assertTrue(Astrocraft.shouldReloadStars());
        assertFalse(Astrocraft.shouldReloadStars());
        String json = Files.readString(CONFIG_FILE);
        // Phobos appearing in the file shows the planet tree is part of the saved config.
        assertTrue(json.contains("\"observerPlanet\": \"Mars\""));
        assertTrue(json.contains("\"name\": \"Phobos\""));
    }

    // Custom stars

    @Test
    void customStarsFainterThanTheLimitAreDroppedAndGroupsFollowTheirSwitches() {
        AstrocraftConfig.Star bright = new AstrocraftConfig.Star();
        bright.magn = 1;
        bright.ra = 300;
        AstrocraftConfig.Star faint = new AstrocraftConfig.Star();
        // Fainter than the default limit of 5.2, so this entry is dropped.
        faint.magn = 9;
        CONFIG.customStars = List.of(bright, faint);
        holder.save();
        List<Star> planets = skyPlanets();

        List<Star> stars = Star.getStars();
        assertEquals(planets.size() + 1, Star.getUnorderedLength());
        // Planets, then the one custom star, then the 25 catalogue stars; 300 + 180 wraps to 120,
        // and the entry after it is Sirius.
        assertEquals(planets.size() + 1 + 25, stars.size());
        Star custom = stars.get(planets.size());
        assertEquals(120, custom.getRightAscension());
        assertEquals(-1.46, stars.get(planets.size() + 1).getMagnitude());

        // Group switches act on the next getStars call without a save.
        CONFIG.enablePlanets = false;
        CONFIG.enableRealStars = false;
        assertEquals(List.of(custom), Star.getStars());
        CONFIG.enableCustomStars = false;
        assertTrue(Star.getStars().isEmpty());
    }

    // Planet system

    @Test
    void searchPlanetsFindsNestedMoonsAndBuildsAStandaloneSun() {
        assertNull(Astrocraft.searchPlanets(""));
        assertEquals("Phobos", Astrocraft.searchPlanets("Phobos").getName());
        assertTrue(Astrocraft.searchPlanets("Mars").getSatellites().contains(Astrocraft.searchPlanets("Phobos")));
        Planet sun = Astrocraft.searchPlanets("Sun");
        assertNotSame(sun, Astrocraft.searchPlanets("Sun"));
        assertEquals(2972, sun.getDiameterEstimate(), 1);
        assertNull(Astrocraft.searchPlanets("Vulcan"));
    }

    @Test
    void unknownOrEmptyObserverFallsBackToAStandaloneEarth() {
        for (String name : new String[] {"Vulcan", ""}) {
            CONFIG.observerPlanet = name;
            holder.save();
            assertEquals("Earth", Astrocraft.getObserver().getName());
            assertNotSame(Astrocraft.searchPlanets("Earth"), Astrocraft.getObserver());
        }
        // The tree's Earth stays hidden because hiding goes by the name Earth, not by identity
        // with the observer.
        assertNull(find(skyPlanets(), "Earth"));  // hidden by name, as it is not the observer itself
    }

    // Planets in the sky

    @Test
    void planetsSeenFromEarthHavePlacesPhasesAndDistancesSortedNearestFirst() {
        world.timeOfDay = 1000;
        List<Star> planets = skyPlanets();
        assertNull(find(planets, "Uranus"));  // fainter than the magnitude limit
        for (int i = 0; i < planets.size(); i++) {
            assertTrue(planets.get(i).getMagnitude() <= Astrocraft.getMagnitudeLimit());
            assertTrue(i == 0 || planets.get(i - 1).getDistance() <= planets.get(i).getDistance());
        }
        Star venus = find(planets, "Venus");
        Star jupiter = find(planets, "Jupiter");
        assertTrue(venus.getDistance() > 0.27 && venus.getDistance() < 1.73);
        assertTrue(jupiter.getDistance() > 4.1 && jupiter.getDistance() < 6.3);
        assertTrue(jupiter.getPhaseIndex() == 0 || jupiter.getPhaseIndex() == 8);
        assertTrue(venus.getMagnitude() < -3 && jupiter.getMagnitude() < -1);
        assertTrue(jupiter.getTrueDiameter() > 0.14 && jupiter.getTrueDiameter() < 0.23);  // degrees, scaled 20 times

        Planet venusOrbit = Astrocraft.searchPlanets("Venus");
        assertEquals(180, venusOrbit.getPhase(venusOrbit.getSolarAngle(), 1), 1e-6);  // new at inferior conjunction
    }

    @Test
    void theObserverIsSkippedAndEarthAndMoonAreHiddenOnlyFromEarth() {
        // With every planet let through, counts depend only on hiding: from Earth, Earth and the
        // Moon are left out (20); from Mars, only Mars (21).
        CONFIG.magnitudeLimit = 100;
        CONFIG.deadzone = false;
        world.timeOfDay = 1000;
        List<Star> fromEarth = skyPlanets();
        assertEquals(20, fromEarth.size());
        assertNull(find(fromEarth, "Earth"));
        assertTrue(fromEarth.get(0).getDistance() > 0.1);  // the Moon would be 0.00257 AU away

        CONFIG.observerPlanet = "Mars";
        holder.save();
        List<Star> planets = skyPlanets();
        assertEquals(21, planets.size());
        assertNotNull(find(planets, "Earth"));
    }

    @Test
    void theDeadzoneHidesAPlanetBehindTheSun() {
        CONFIG.magnitudeLimit = 100;
        world.timeOfDay = 175 * 24000;  // Mars in conjunction, about 1.5 degrees from the Sun
        assertNull(find(skyPlanets(), "Mars"));

        CONFIG.deadzone = false;
        Star mars = find(skyPlanets(), "Mars");
        assertNotNull(mars);
        world.timeOfDay = 200 * 24000;  // 6 degrees away: not brightened
        // A magnitude over 1 larger is fainter, so near the Sun with the deadzone off Mars comes
        // out more than a magnitude brighter than at 6 degrees.
        assertTrue(find(skyPlanets(), "Mars").getMagnitude() > mars.getMagnitude() + 1);
    }

    // Refresh

    @Test
    void shouldReloadStarsReportsOneCausePerCall() {
        assertFalse(Astrocraft.shouldReloadStars());
        holder.save();
        world.timeOfDay = 1000;  // next slice of updateTime ticks
        player.usingSpyglass = true;
        player.fovMultiplier = 0.1f;
        // Three causes are pending, the save, the new time slice and the zoom, and each call
        // reports one.
        assertTrue(Astrocraft.shouldReloadStars());
        assertTrue(Astrocraft.shouldReloadStars());
        assertTrue(Astrocraft.shouldReloadStars());
        // Afterwards the tropical angle equals the observer's negated solar angle.
        Astrocraft.loadRenderData();
        assertEquals(-Astrocraft.getObserver().getSolarAngle(), Astrocraft.getTropicalAngle());
        assertFalse(Astrocraft.shouldReloadStars());
        // Still inside the slice that 1000 started, so no new cause.
        world.timeOfDay = 1999;
        assertFalse(Astrocraft.shouldReloadStars());

        player.pitch = -30;  // the camera leaves the loaded declination band
        assertTrue(Astrocraft.shouldReloadStars());
    }

    // Sun and moon

    @Test
    void latitudeIsConfiguredFollowsThePlayerOrIsFlat() {
        assertEquals(-30, Astrocraft.getLatitude());
        CONFIG.latitude = 1000;
        player.z = 500;
        // With latitude 1000 the value follows the player's Z instead: Z 500 gives 45.
        assertEquals(45, Astrocraft.getLatitude());
        CONFIG.angledSky = false;
        assertEquals(0, Astrocraft.getLatitude());
    }

    @Test
    void solarAltitudeIsHighestAtNoonOnTheEquator() {
        CONFIG.latitude = 0;
        CONFIG.moonInclination = 0;
        world.timeOfDay = 6000;
        Astrocraft.loadRenderData();
        // Altitudes are fractions of a turn: 0 at tick 6000, a quarter turn (-0.25) 6000 ticks
        // later; the moon, half a turn from the Sun, sits at -0.5.
        assertEquals(0, Astrocraft.getSolarAltitude(world, 0), 1e-3);
        assertEquals(-0.5, Astrocraft.getLunarAltitude(world, 0), 1e-3);  // full moon at midnight
        world.timeOfDay = 12000;
        assertEquals(-0.25, Astrocraft.getSolarAltitude(world, 0), 1e-3);
    }

    @Test
    void timeAndLunarAnglesFollowTheirWorkedExamples() {
        world.timeOfDay = 24000;
        CONFIG.yearLength = 8;
        // One 24000-tick day in an 8-day year is 360 / 8 = 45 degrees.
        assertEquals(45, Astrocraft.getTimeAngle(1), 1e-9);
        world.timeOfDay = 30000;
        CONFIG.monthLength = 8;
        assertEquals(-45, Astrocraft.getLunarAngle(1), 1e-9);
        CONFIG.monthLength = 0;  // frozen month
        assertEquals(0, Astrocraft.getPhaseAngle(), 0.01);
        assertEquals(Astrocraft.getRandomAngle(804798), Astrocraft.getDraconicAngle() - Astrocraft.getLunarAngle(1.0852019153813806));
        double scale = Astrocraft.getLunarScale();
        assertTrue(scale >= 0.93 && scale <= 1.07);
    }

    @Test
    void eclipsesHappenWhenTheMoonIsOnTheNodeAndAreOffOnAFlatSky() {
        // Zero inclination keeps the moon on its node, so only its place relative to the Sun
        // decides an eclipse.
        CONFIG.moonInclination = 0;
        world.timeOfDay = 6000;  // moon opposite the Sun
        // Moon opposite the Sun: the lunar factor 0 means fully eclipsed, while the Sun stays at
        // 1.
        assertEquals(0, Astrocraft.getLunarUneclipsed());
        assertEquals(1, Astrocraft.getSolarUneclipsed());
        world.timeOfDay = 360360;  // half a month on: moon with the Sun
        assertEquals(0, Astrocraft.getSolarUneclipsed(), 1e-3);
        assertEquals(1, Astrocraft.getLunarUneclipsed());
        CONFIG.enableEclipses = false;
        assertEquals(1, Astrocraft.getSolarUneclipsed());
        CONFIG.enableEclipses = true;
        CONFIG.angledSky = false;
        assertEquals(1, Astrocraft.getSolarUneclipsed());
    }

    @Test
    void worldKindFlagsGiveTheSeedOfTheRandomAngles() {
        double angle = Astrocraft.getRandomAngle(5);
        class_638.class_5271 level = world.method_28104();
        level.method_197 = true;
        level.method_152 = true;
        level.method_28106 = 1;
        // These flags together give seed 7, and the same input then yields a different random
        // angle.
        assertEquals(7, Astrocraft.getSeed());
        assertNotEquals(angle, Astrocraft.getRandomAngle(5));
    }

    // Sky objects

    @Test
    void brightnessAndDiameterOfPointsAndDiscs() {
        Star point = star(-2.5, 0, 0, 0);
        // A point's diameter is 2.512^(-magnitude/4): magnitude -2.5 gives 2.512^0.625, about
        // 1.78.
        assertEquals(1.78, point.getEffectiveDiameter(), 0.01);
        assertEquals(1, point.getEffectiveBrightness());
        Star faint = star(5, 0, 0, 0);
        assertEquals(Math.pow(2.512, -5), Math.pow(faint.getEffectiveDiameter(), 4), 1e-9);
        assertTrue(faint.getEffectiveBrightness() < 0.5);
        Star disc = star(2.5, 0, 0, 3);
        assertEquals(3, disc.getEffectiveDiameter());
        // A disc keeps its diameter and spreads its light: 2.512^-2.5 = 0.1, divided by 3^1.5 =
        // 9^0.75 for diameter 3.
        assertEquals(0.1 / Math.pow(9, 0.75), disc.getEffectiveBrightness(), 1e-4);
    }

    @Test
    void claimsBlockOverlapsAndEclipseLaterObjects() {
        Star.initRenderer();
        // Right ascension 370 wraps to 10.
        Star.addClaim(370, 0, 2);
        Star.addClaim(50, 0, 1e-9);  // too small to block
        assertTrue(Star.isClaimFree(50, 0, 1e-9));
        // At 11.5 with size 1, overlap along right ascension is only half, which does not block;
        // 10.1 does.
        assertTrue(Star.isClaimFree(11.5, 0, 1));  // one axis covers half
        assertFalse(Star.isClaimFree(10.1, 0, 1));
        // An object later inside a claim is eclipsed to brightness 0; at 30 it is clear.
        assertEquals(0, star(-1, 10, 0, 1).getEffectiveBrightness());
        assertTrue(star(-1, 30, 0, 1).getEffectiveBrightness() > 0);
    }

    @Test
    void quadVerticesPhaseAndTextureFollowThePositionFromTheSun() {
        Astrocraft.loadRenderData();
        double tropical = Astrocraft.getTropicalAngle();
        Star star = new Star(0, tropical + 200, 90, 1, 1, 1);
        star.setAppearance(1, 1, 3, 90);
        // Right ascension minus the tropical angle: 200.
        assertEquals(200, star.getSolarOffset(), 1e-9);
        assertEquals(2, star.getPhaseIndex());
        assertEquals(3, star.getTextureIndex());
        star = new Star(0, tropical + 20, 90, 1, 1, 1);
        star.setAppearance(1, 1, 3, 90);
        assertEquals(6, star.getPhaseIndex());  // mirrored before opposition

        class_243 centre = new Star(0, tropical, 90, 1, 1, 1).getVertex(null, 0, 0);
        // Vertices lie 100 units out.
        assertEquals(-100, centre.x, 1e-9);
        assertEquals(0, centre.y, 1e-9);
        class_243 corner = new Star(0, tropical, 0, 1, 1, 1).getVertex(null, 2, 45);
        assertEquals(100, corner.x, 1e-3);
        assertEquals(-100, corner.z, 1e-3);
        // Index 4 gives null.
        assertNull(star.getVertex(null, 4, 1));
    }

    // Spyglass

    @Test
    void spyglassZoomRaisesTheLimitAndNarrowsTheLoadedBand() {
        Astrocraft.loadRenderData();
        assertTrue(new Star(3, 0, 0, 1, 1, 1).isInView());
        player.usingSpyglass = true;
        CLIENT.field_1690.perspective = class_5498.THIRD_PERSON;
        assertFalse(Astrocraft.isUsingSpyglass());
        CLIENT.field_1690.perspective = class_5498.FIRST_PERSON;
        player.fovMultiplier = 0.1f;
        // Zoom 0.1 adds 1.25 to the default limit of 5.2.
        assertEquals(5.2 + 1.25, Astrocraft.getMagnitudeLimit(), 0.01);
        Astrocraft.loadRenderData();  // camera at declination -60 from latitude -30
        assertFalse(new Star(3, 0, 0, 1, 1, 1).isInView());
        assertTrue(new Star(3, 0, -60, 1, 1, 1).isInView());
        assertTrue(star(3, 0, 0, 1).isInView());  // discs are always drawn
        assertEquals(4, Astrocraft.getSpyglassSizeScale(2));
        assertEquals(1.0 / 3, Astrocraft.getSpyglassSizeScale(-20));
    }

    // Logging

    @Test
    void logWritesWithTheModNameInFront() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The logger writes to System.err; restoring it in finally keeps later output normal even
        // if logging throws.
        System.setErr(new PrintStream(out, true));
        try {
            Astrocraft.log("hello");
            Astrocraft.log(Level.WARN, "careful");
        } finally {
            System.setErr(err);
        }
        assertTrue(out.toString().contains("INFO astrocraft - [Astrocraft] hello"));
        assertTrue(out.toString().contains("WARN astrocraft - [Astrocraft] careful"));
    }
}
