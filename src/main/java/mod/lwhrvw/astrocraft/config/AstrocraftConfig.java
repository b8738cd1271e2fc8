/*
 * Declares the settings AutoConfig saves under the name astrocraft and shows on its screen,
 * grouped by the Category annotations, with the field initialisers as defaults. Star reads several
 * directly: the three enable flags choose what getStars returns, customStars feed loadCustomStars,
 * and maxSizeMultiplier and starBrightnessModifier shape size and brightness. The nested types
 * describe a configurable body with its moons, a custom star entry and an RGBA colour stored as
 * 0-255 and read back as 0-1.
 */
package mod.lwhrvw.astrocraft.config;

import java.util.List;
import java.util.Random;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.annotation.ConfigEntry;

import mod.lwhrvw.astrocraft.Planet;

/**
 * AutoConfig requires the ConfigData interface for registration, and the name here names the
 * stored config.
 */
@Config(name = "astrocraft")
public class AstrocraftConfig implements ConfigData {

    /** General */
    @ConfigEntry.Category("general")
    @ConfigEntry.Gui.Tooltip
    @ConfigEntry.BoundedDiscrete(min = 0, max = 6)
    public int magnitudeLimit = 5;

    @ConfigEntry.Category("general")
    public boolean enableStarColor = true;

    @ConfigEntry.Category("general")
    @ConfigEntry.Gui.Tooltip
    public boolean angledSky = true;

    @ConfigEntry.Category("general")
    @ConfigEntry.Gui.Tooltip
    public double latitude = -30;

    /** Star sources */
    @ConfigEntry.Category("stars")
    public float baseSize = 1.0f;

    /**
     * Read on every getStars call, like the custom-star and planet flags.
     */
    @ConfigEntry.Category("stars")
    public boolean enableRealStars = true;

    @ConfigEntry.Category("stars")
    public boolean enableCustomStars = true;

    /**
     * Empty by default; each entry becomes a Star in loadCustomStars, with right ascension shifted
     * half a turn and entries past the magnitude limit dropped.
     */
    @ConfigEntry.Category("stars")
    public List<Star> customStars = List.of();

    /** Solar system */

    @ConfigEntry.Category("sun+moon")
    @ConfigEntry.Gui.Tooltip
    public double yearLength = 365.25; // In days

    @ConfigEntry.Category("sun+moon")
    @ConfigEntry.Gui.Tooltip
    public double monthLength = 29.53; // In days

    @ConfigEntry.Category("sun+moon")
    public double moonInclination = 12.875;

    @ConfigEntry.Category("sun+moon")
    public boolean enableEclipses = true;

    @ConfigEntry.Category("sun+moon")
    public boolean hideNewMoon = true;

    @ConfigEntry.Category("planets")
    public boolean enablePlanets = true;

    @ConfigEntry.Category("planets")
    @ConfigEntry.Gui.Tooltip
    public String observerPlanet = "Earth";

    /**
     * Each entry passes, in order, name, magnitude, diameter, distance, period, inclination,
     * eccentricity, colour, texture and an optional moon list of the same type. Seeds come from
     * the name's hash, so bodies sharing a name share a seed.
     */
    @ConfigEntry.Category("planets")
    public List<ConfigurablePlanet> planets = List.of(
            new ConfigurablePlanet("Mercury", -0.613, 4879.4, 0.390, 0.240846, 11.216000000000001, 0.20563, new Color(247, 255, 255, 1.0f), Planet.Texture.TERRESTIAL),
            new ConfigurablePlanet("Venus", -4.384, 12104d, 0.723, 0.615198, 5.424, 0.006772, new Color(255, 255, 247, 1.0f), Planet.Texture.SMOOTH),
            new ConfigurablePlanet("Earth", -3.99, 12742d, 1.000, 1.000, 1.57869, 0.0167086, new Color(47, 151, 255, 1.0f), Planet.Texture.TERRESTIAL, List.of(
                new ConfigurablePlanet("Moon", 0.28, 8687.0d, 0.00257, 0.0748026, 5.145, 0.0549, new Color(255, 255, 255, 1.0f), Planet.Texture.MOON)
            )),
            new ConfigurablePlanet("Mars", -1.601, 6779d, 1.524, 1.88085, 1.85, 0.0934, new Color(255, 103, 26, 1.0f), Planet.Texture.TERRESTIAL, List.of(
                new ConfigurablePlanet("Phobos", 11.7770310244, 23.16, 0.00006267469, 0.0008731286, 1.093, 0.0151, new Color(255, 255, 255, 1.0f), Planet.Texture.TERRESTIAL),
                new ConfigurablePlanet("Deimos", 13.0133921222, 12.54, 0.0001568, 0.0034579, 0.93, 0.00033, new Color(255, 255, 255, 1.0f), Planet.Texture.TERRESTIAL)
            )),
            new ConfigurablePlanet("Jupiter", -9.395, 139820d, 5.2, 11.862, 1.31, 0.0484, new Color(255, 207, 96, 1.0f), Planet.Texture.BANDED, List.of(
                    new ConfigurablePlanet("Io", -1.67775163585, 10929.599999999999, 0.01409779425, 0.0048436, 0.050, 0, new Color(255, 255, 64, 1.0f), Planet.Texture.TERRESTIAL),
                    new ConfigurablePlanet("Europa", -1.41944836229, 9364.8, 0.02243013209, 0.0097226, 0.471, 0, new Color(239, 239, 255, 1.0f), Planet.Texture.TERRESTIAL),
                    new ConfigurablePlanet("Ganymede", -2.074, 15804.599999999999, 0.03577591028, 0.0195881, 0.204, 0, new Color(255, 239, 223, 1.0f), Planet.Texture.TERRESTIAL),
                    new ConfigurablePlanet("Callisto", -1.154, 14461.800000000001, 0.062925360875, 0.045692, 0.205, 0, new Color(143, 159, 175, 1.0f), Planet.Texture.TERRESTIAL)
            )),
            new ConfigurablePlanet("Saturn", -8.914, 74898d, 9.54, 29.4475, 2.49, 0.0541, new Color(239, 255, 144, 1.0f), Planet.Texture.BANDED, List.of(
                    new ConfigurablePlanet("Titan", -2.2969999999999997, 10299.0, 0.024503089401, 0.043655, 0.34854, 0, new Color(255, 127, 0, 1.0f), Planet.Texture.SMOOTH)
            )),
            new ConfigurablePlanet("Uranus", -7.11, 51118d, 19.8, 84.0205, 0.77, 0.0472, new Color(47, 208, 255, 1.0f), Planet.Texture.SMOOTH),
            new ConfigurablePlanet("Neptune", -7.0, 49244d, 30.0, 164.8, 1.77, 0.0086, new Color(47, 64, 255, 1.0f), Planet.Texture.SMOOTH, List.of(
                    new ConfigurablePlanet("Triton", -1.2, 2706.8, 0.00237, -0.016089949, 23.115, 0, new Color(223, 239, 255, 1.0f), Planet.Texture.SMOOTH)
            )),
            new ConfigurablePlanet("Pluto", -0.45, 2376.6, 39.48, 247.94, 17.14, 0.2488, new Color(255, 255, 255, 1.0f), Planet.Texture.TERRESTIAL, List.of(
                new ConfigurablePlanet("Charon", 1.0, 1212d, 0.000131, 0.017487, 0.08, 0.0002, new Color(255, 255, 255, 1.0f), Planet.Texture.MOON)
            )),
            // Unnamed bodies without a texture.
            new ConfigurablePlanet("", 3.3, 946d, 2.77, 4.6, 10.6, 0.2313, new Color(255, 255, 255, 1.0f), Planet.Texture.NONE),
            new ConfigurablePlanet("", 4.1, 545d, 2.77, 5.557, 34.83, 0.0758, new Color(255, 255, 255, 1.0f), Planet.Texture.NONE),
            new ConfigurablePlanet("", 3.2, 525.4, 2.36, 3.629, 7.14, 0.0887, new Color(255, 255, 255, 1.0f), Planet.Texture.NONE)
    );

    /** Advanced -- engine config */

    @ConfigEntry.Category("advanced")
    public int updateTime = 1000;

    @ConfigEntry.Category("advanced")
    public boolean roundStars = false;

    @ConfigEntry.Category("advanced")
    @ConfigEntry.BoundedDiscrete(min = 0, max = 100)
    public int sunLight = 100;

    @ConfigEntry.Category("advanced")
    @ConfigEntry.BoundedDiscrete(min = 0, max = 100)
    public int moonLight = 20;

    @ConfigEntry.Category("advanced")
    @ConfigEntry.BoundedDiscrete(min = 0, max = 100)
    public int ambientLight = 10;

    /**
     * Exponent on the square-rooted brightness that sets a star's minimum size in
     * Star.getEffectiveDiameter; getEffectiveBrightness raises the size to its reciprocal to undo
     * it, so at 0.5 a size of 0.5 maps back to 0.25.
     */
    @ConfigEntry.Category("advanced")
    public float maxSizeMultiplier = 0.5f;

    @ConfigEntry.Category("advanced")
    public float diameterScale = 20.0f;

    @ConfigEntry.Category("advanced")
    public float starBrightnessBase = 15.0f;

    /**
     * Exponent on the squared disc size that divides total brightness in
     * Star.getEffectiveBrightness; at 0 size has no effect, at 1 brightness falls with the full
     * area.
     */
    @ConfigEntry.Category("advanced")
    public float starBrightnessModifier = 0.75f;

    @ConfigEntry.Category("advanced")
    @ConfigEntry.Gui.Tooltip
    public boolean deadzone = true;

    @ConfigEntry.Category("advanced")
    public int updateOffset = 0;

    @ConfigEntry.Category("advanced")
    @ConfigEntry.Gui.Tooltip
    public double copyCount = 64;

    @ConfigEntry.Category("advanced")
    @ConfigEntry.Gui.Tooltip
    public double copyRange = 0.0004;

    @ConfigEntry.Category("advanced")
    public double seasonOffset = 0.0;


    /**
     * Body as edited on the config screen, where diameter, texture and seed are hidden; moons
     * reuse the same type.
     */
    public static class ConfigurablePlanet {
        public String name;
        @ConfigEntry.Gui.Tooltip
        public double magnitude;
        @ConfigEntry.Gui.Excluded
        public double diameter;
        @ConfigEntry.Gui.Tooltip
        public double distance;
        @ConfigEntry.Gui.Tooltip
        public double period;
        public double inclination;
        public double eccentricity;
        @ConfigEntry.Gui.TransitiveObject
        public Color color;
        @ConfigEntry.Gui.Excluded
        public Planet.Texture texture;
        /**
         * Defaults to an immutable empty list; the ten-argument constructor replaces it with the
         * given moons.
         */
        public List<ConfigurablePlanet> moons = List.of();
        @ConfigEntry.Gui.Excluded
        public int seed = 0;

        /**
         * For entries added on the screen: a blank body with magnitude -2, distance and period 1
         * and white colour, whose name-hash seed is then replaced by a random one.
         */
        public ConfigurablePlanet() {
            this("", -2.0, 0, 1.0, 1.0, 0, 0,  new Color(), Planet.Texture.NONE);
            this.seed = new Random().nextInt();
        }

        public ConfigurablePlanet(String pname, double magn, double diam, double dist, double per, double inc, double ecc, Color col, Planet.Texture tx) {
            this.name = pname; this.magnitude = magn; this.diameter = diam; this.distance = dist; this.period = per; this.color = col; this.texture = tx;
            this.inclination = inc; this.eccentricity = ecc;
            // String.hashCode is fixed for a given name, so this seed repeats on every run.
            this.seed = pname.hashCode();
        }
        public ConfigurablePlanet(String pname, double magn, double diam, double dist, double per, double inc, double ecc, Color col, Planet.Texture tx, List<ConfigurablePlanet> moonls) {
            this(pname, magn, diam, dist, per, inc, ecc, col, tx);
            this.moons = moonls;
        }

        /**
         * Only the name, so the body shows by name wherever it is turned into text.
         */
        public String toString() {
            return this.name;
        }
    }

    /**
     * Custom star entry; ra and de use the same convention as the star file, and the colour
     * defaults to white.
     */
    public static class Star {
        public String name = "";
        public double magn = 0.0;
        public double ra = 0.0;
        public double de = 0.0;
        @ConfigEntry.Gui.TransitiveObject
        public Color color = new Color();
    }

    /**
     * Channels are 0-255 integers, bounded to 255 on the screen; alpha is hidden from the screen.
     */
    public static class Color {
        @ConfigEntry.BoundedDiscrete(max = 255)
        public int red;
        @ConfigEntry.BoundedDiscrete(max = 255)
        public int green;
        @ConfigEntry.BoundedDiscrete(max = 255)
        public int blue;
        @ConfigEntry.Gui.Excluded
        public float alpha;

        public Color() {
            this(255, 255, 255, 1.0f);
        }

        public Color(int red, int green, int blue, float alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
        }

        /**
         * Scales to 0..1 for rendering: 255 gives 1.0 and 128 about 0.502.
         */
        public float getRed() {
            return red / 255f;
        }

        public float getGreen() {
            return green / 255f;
        }

        public float getBlue() {
            return blue / 255f;
        }

        /**
         * Comma-separated channels followed by alpha in %f form, using the default locale's number
         * format.
         */
        public String toString() {
            return String.format("%d,%d,%d,%f", red, green, blue, alpha);
        }
    }
}
