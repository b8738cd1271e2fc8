/*
 * Keeps the sky's light sources in static lists and hands them to a renderer. Fixed stars come
 * from a text stream and custom stars from the config, while planets and eclipse claims accumulate
 * after initRenderer clears them, and processPlanets then sorts planets by distance. Each Star
 * turns its magnitude, disc diameter and an eclipse test against the claim list into an on-screen
 * size and brightness, and builds quad corners from its right ascension and declination. With a
 * spyglass, visibility narrows to a declination band that setCameraPoint stores and
 * cameraShouldReload checks the camera against.
 */
package mod.lwhrvw.astrocraft;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Scanner;

import mod.lwhrvw.astrocraft.config.AstrocraftConfig;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;

public class Star extends MathFuncs {

    private static final AstrocraftConfig CONFIG = Astrocraft.CONFIG;

    private static ArrayList<Star> fixedStars = new ArrayList<>();
    private static ArrayList<Star> customStars = new ArrayList<>();
    private static ArrayList<Star> planets = new ArrayList<>();
    /**
     * Reused by getStars rather than rebuilt, so a list it returned earlier changes on the next
     * call.
     */
    private static ArrayList<Star> all = new ArrayList<>();
    /**
     * Sky regions already covered, read by isClaimFree and getEclipsed and emptied only by
     * initRenderer.
     */
    private static ArrayList<Star.Claim> claims = new ArrayList<>();

    /**
     * Declination band for spyglass culling, written by setCameraPoint and read by isInView;
     * cameraShouldReload compares against cameraDE alone.
     */
    private static double cameraDE = 0;
    private static double cameraDEmin = 0;
    private static double cameraDEmax = 0;

    private double magnitude;
    private double rightAscension;
    private double declination;
    private double red;
    private double green;
    private double blue;
    /**
     * Stays 0 until setAppearance, so a plain star gets its size only from brightness in
     * getEffectiveDiameter and counts as a point in isInView.
     */
    private double diameter = 0;
    private double distance;
    private double phaseAngle;
    private int textureIndex;


    /**
     * Reads one star per line as six space-separated numbers: magnitude, right ascension,
     * declination, red, green, blue. A short or unparsable line throws, which ends loading with
     * the stars read so far kept and the trace printed.
     */
    public static void loadFixedStars(InputStream stream) {
        fixedStars.clear();

        try (var scanner = new Scanner(stream)) {
            while (scanner.hasNextLine()) {
                var str = scanner.nextLine();
                var data = str.split(" ");
                var magn = Double.parseDouble(data[0]);
                // Shifts right ascension by half a turn, the same shift custom stars get; Java's %
                // keeps the sign, so 90 becomes 270 and 200 becomes 20, but -200 gives -20.
                var ra = (Double.parseDouble(data[1]) + 180.0) % 360.0;
                var de = Double.parseDouble(data[2]);
                var red = Double.parseDouble(data[3]);
                var green = Double.parseDouble(data[4]);
                var blue = Double.parseDouble(data[5]);
                fixedStars.add(new Star(magn, ra, de, red, green, blue));
            }
            scanner.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadCustomStars() {
        customStars.clear();
        for(AstrocraftConfig.Star star : CONFIG.customStars) {
            // Drops entries with a magnitude above the limit; a larger magnitude means fainter in
            // getTotalBrightness.
            if(star.magn > Astrocraft.getMagnitudeLimit()) continue;
            customStars.add(new Star(star.magn, (star.ra + 180.0) % 360.0, star.de, star.color.getRed(), star.color.getGreen(), star.color.getBlue()));
        }
    }

    /**
     * Fixed and custom stars survive this; only planets and claims are refilled.
     */
    public static void initRenderer() {
        planets.clear();
        claims.clear();
    }

    public static void addPlanet(Star star) {
        planets.add(star);
    }

    /**
     * Ascending distance, so getStars lists the nearest planet first; equal distances compare as 0
     * and keep their order because List.sort is stable.
     */
    public static void processPlanets() {
        planets.sort(new Comparator<Star>() {
            public int compare(Star ls, Star rs) {
                return ls.getDistance() > rs.getDistance() ? 1 : (ls.getDistance() < rs.getDistance()) ? -1 : 0;
            }
        });
    }

    public static void addClaim(double rightAscension, double declination, double radius) {
        // Vanishingly small radii are not stored, so zero-size bodies never block others; right
        // ascension is wrapped before storing.
        if (radius < 0.00000001) return;
        claims.add(new Claim(mod(rightAscension, 360), declination, radius));
    }

    /**
     * False as soon as any claim covers more than 0.8 of the proposed region per
     * Claim.getEclipsed; true when there are no claims.
     */
    public static boolean isClaimFree(double rightAscension, double declination, double radius) {
        var newClaim = new Star.Claim(rightAscension, declination, radius);

        for(Star.Claim claim : claims)
            if (!claim.isAllowed(newClaim)) return false;

        return true;
    }

    /**
     * Returns 1 when any claim covers more than 0.8 of the region and 0 otherwise, so partial
     * cover does not dim.
     */
    public static double getEclipsed(double rightAscension, double declination, double radius) {
        var newClaim = new Star.Claim(rightAscension, declination, radius);
        double uneclipsed = 1.0;

        for(Star.Claim claim : claims)
            if(claim.getEclipsed(newClaim) > 0.8)
                return 1.0;

        return 1.0 - uneclipsed;
    }

    /**
     * Fills the shared list in the order planets, custom stars, fixed stars, skipping any source
     * whose config flag is off at call time.
     */
    public static ArrayList<Star> getStars() {
        all.clear();

        if(CONFIG.enablePlanets)
            all.addAll(planets);

        if(CONFIG.enableCustomStars)
            all.addAll(customStars);

        if(CONFIG.enableRealStars)
            all.addAll(fixedStars);

        return all;
    }

    /**
     * Sum of the planet and custom star counts, the entries getStars places ahead of the fixed
     * stars.
     */
    public static int getUnorderedLength() {
        return planets.size() + customStars.size();
    }

    public Star(double magn, double ra, double de, double r, double g, double b) {
        this.magnitude = magn;
        this.rightAscension = ra;
        this.declination = de;
        this.red = r;
        this.green = g;
        this.blue = b;
    }

    public void setAppearance(double diam, double dist, int texture, double phase) {
        this.diameter = diam;
        this.distance = dist;
        this.textureIndex = texture;
        this.phaseAngle = phase;
    }

    public double getMagnitude() {
        return magnitude;
    }

    public double getRightAscension() {
        return rightAscension;
    }

    /**
     * Wrapped by mod to one turn; getVertex and getPhaseIndex both depend on it.
     */
    public double getSolarOffset() {
        return mod(getRightAscension() - Astrocraft.getTropicalAngle(), 360);
    }

    public double getDeclination() {
        return declination;
    }

    public double getDistance() {
        return distance;
    }

    public double getRed() {
        return red;
    }

    public double getGreen() {
        return green;
    }

    public double getBlue() {
        return blue;
    }

    /**
     * Uses half the diameter as the claim radius for this body's own disc.
     */
    private double getEclipsed() {
        return getEclipsed(rightAscension, declination, diameter / 2.0);
    }

    private double getTotalBrightness() {
        // Magnitude 0 gives 1 and each magnitude step divides by 2.512, so magnitude 5 gives about
        // 0.01.
        double fullBrightness = pow(2.512, -getMagnitude());
        return fullBrightness * (1.0 - getEclipsed());
    }

    /**
     * Spreads total brightness over the disc area and clamps it to 0..1. With maxSizeMultiplier
     * 0.5, no spyglass and a point star of brightness 0.25: effective diameter 0.707, undone to
     * 0.5, area 0.25, and 0.25 / 0.25^0.75 ≈ 0.71.
     */
    public double getEffectiveBrightness() {
        double totalBrightness = getTotalBrightness();
        double effDiameter = getEffectiveDiameter();

        // If we've used a massive scale factor, scale that back before calculating brightness...
        var adjDiameter = (effDiameter == diameter) ? effDiameter : pow(effDiameter, 1.0f / CONFIG.maxSizeMultiplier);

        // Reverses the division by sqrt(zoom) in getEffectiveDiameter, so the same brightness
        // spreads over a larger area under magnification.
        if (Astrocraft.isUsingSpyglass()) adjDiameter *= sqrt(Astrocraft.getSpyglassZoom());

        double lightArea = adjDiameter * adjDiameter;
        return clamp(totalBrightness / pow(lightArea, CONFIG.starBrightnessModifier), 0.0, 1.0);
    }

    /**
     * Brightness sets a minimum size: the square root of brightness, capped at 1000 first, raised
     * to maxSizeMultiplier. Magnitude 0 gives a minimum of 1, and a true disc larger than the
     * minimum keeps its own size.
     */
    public double getEffectiveDiameter() {
        double totalBrightness = getTotalBrightness();
        double minimumDiameter = pow(sqrt(Math.min(totalBrightness, 1000)), CONFIG.maxSizeMultiplier);

        // At zoom 4 the minimum halves.
        if (Astrocraft.isUsingSpyglass()) minimumDiameter /= sqrt(Astrocraft.getSpyglassZoom());
        return Math.max(diameter, minimumDiameter);
    }

    public double getTrueDiameter() {
        return diameter;
    }

    /**
     * Without a spyglass everything is drawn and discs wider than 0.0001 always are; point stars
     * must have a declination inside the band from the last setCameraPoint.
     */
    public boolean isInView() {
        if (!Astrocraft.isUsingSpyglass()) return true;
        if (diameter > 0.0001) return true;

        var dec = getDeclination();
        if (dec < cameraDEmin || dec > cameraDEmax) return false;

        return true;
    }

    /**
     * Rotates the point about the Z axis by the negated declination, then about the X axis by the
     * negated solar offset, carrying a point on the -Y axis to the body's place in the sky.
     */
    private class_243 getVertex(Star star, float x, float y, float z) {
        var ra = -getSolarOffset();
        var de = -getDeclination();
        var px = x * cos(de) - y * sin(de);
        var py = x * sin(de) + y * cos(de);
        var pz = z;

        // The second rotation is about the X axis, so x stays unchanged.
        var rx = px;
        var ry = py * cos(ra) - pz * sin(ra);
        var rz = py * sin(ra) + pz * cos(ra);

        return new class_243(rx, ry, rz);
    }

    public class_243 getVertex(Star star, int index, double radius) {
        // Half-width of a square at distance 100 along -Y that subtends radius from the origin;
        // radius is clamped just below 90, where tan diverges.
        var k = (float) (100.0 * tan(clamp(radius, 0, 89.999)));
        // Indexes 0 to 3 walk round the square in order; any other index returns null.
        switch(index) {
            case 0: return getVertex(star, -k, -100, k);
            case 1: return getVertex(star, k, -100, k);
            case 2: return getVertex(star, k, -100, -k);
            case 3: return getVertex(star, -k, -100, -k);
            default: return null;
        }
    }

    /**
     * Buckets phaseAngle in steps of 45: 0 gives 0, 90 gives 2, 180 gives 4. When the solar offset
     * is below 180 the index is mirrored into 0..7, so 2 becomes 6 while 0 stays 0.
     */
    public int getPhaseIndex() {
        int index = (int)Math.round(phaseAngle * 4.0 / 180.0);
        if(getSolarOffset() < 180.0) return (8 - index) % 8;
        return index;
    }

    public int getTextureIndex() {
        return textureIndex;
    }

    /**
     * Sky region treated per axis as a band of half-width radius in right ascension and in
     * declination.
     */
    private static class Claim {
        double ra;
        double de;
        double radius;

        public Claim(double rightAscension, double declination, double radius) {
            ra = rightAscension;
            de = declination;
            this.radius = radius;
        }

        /**
         * Per-axis overlap as a share of the new claim's size, multiplied together. With radius
         * 2, new radius 1 and an offset of 1.5, one axis gives 1 - 0.5 = 0.5.
         */
        public double getEclipsed(Star.Claim newClaim) {
            // For example, 355 and 5 give 10 rather than 350.
            double dra = abs(mod(newClaim.ra - ra + 180.0, 360.0) - 180.0);  // the short way round
            double dde = abs(newClaim.de - de);

            // Per axis this is 1 while the centre gap is at most radius minus the new radius, and
            // 0 once the gap reaches radius.
            double raEcl = 1.0 - clamp((dra + newClaim.radius - radius) / newClaim.radius, 0.0, 1.0);
            double deEcl = 1.0 - clamp((dde + newClaim.radius - radius) / newClaim.radius, 0.0, 1.0);

            return raEcl * deEcl;
        }

        /**
         * Exactly 0.8 still passes; only more than 0.8 blocks.
         */
        public boolean isAllowed(Star.Claim newClaim) {
            return getEclipsed(newClaim) <= 0.8;
        }

    }

    /**
     * Camera methods.
     */

    public static double[] getCameraPoint() {
        // Returned when there is no client or camera entity, placing the view at 0, 0.
        double[] nullcoords = {0.0, 0.0};

        class_310 client = class_310.method_1551();
        if (client == null) return nullcoords;

        class_1297 camera = client.method_1560();
        if (camera == null) return nullcoords;

        // The camera entity's two angles are used as azimuth and altitude, the second negated.
        double az = camera.method_36454();
        double al = -camera.method_36455();
        double lat = Astrocraft.getLatitude();

        // Converts altitude and azimuth at the current latitude to a negated declination and an
        // hour angle.
        double de = -asin(sin(lat) * sin(al) + cos(lat) * cos(al) * cos(az));
        double ha = acos((sin(al) - sin(lat) * sin(de)) / (cos(lat) * cos(de)));
        // Subtracts the time of day as a share of a 24000-tick turn; at world time 6000 the share
        // is 90, giving ha + 270 wrapped.
        double ra = mod(ha + 360.0 - 360.0 * mod(Astrocraft.getWorldTime(), 24000.0) / 24000.0, 360);

        double[] coords = {ra, de};
        return coords;
    }

    /**
     * Stores the camera declination with a band of ±180/zoom around it, clipped to ±90; zoom 4
     * gives ±45.
     */
    public static void setCameraPoint() {
        double[] coords = getCameraPoint();
        double range = 180 / Astrocraft.getSpyglassZoom();

        cameraDE = coords[1];
        cameraDEmin = clamp(coords[1] - range, -90, 90);
        cameraDEmax = clamp(coords[1] + range, -90, 90);
    }

    /**
     * Asks for a reload once the camera declination leaves ±90/zoom of the stored value, half the
     * band setCameraPoint keeps. The locals shadow the static band, which stays untouched, and the
     * answer is always false without a spyglass.
     */
    public static boolean cameraShouldReload() {
        if (!Astrocraft.isUsingSpyglass()) return false;

        double[] coords = getCameraPoint();
        double range = 90.0 / Astrocraft.getSpyglassZoom();

        double cameraDEmin = clamp(cameraDE - range, -90.0, 90.0);
        double cameraDEmax = clamp(cameraDE + range, -90.0, 90.0);

        double dec = coords[1];

        if (dec < cameraDEmin || dec > cameraDEmax) return true;

        return false;
    }
}
