package mod.lwhrvw.astrocraft;

import java.util.ArrayList;
import java.util.List;

import mod.lwhrvw.astrocraft.config.AstrocraftConfig;

/**
 * Planets form a tree through satellites and primary. A satellite's position is computed relative
 * to its primary, recursing up to a body whose primary is null.
 */
public class Planet extends MathFuncs {
    public enum Texture {
        NONE,
        MOON,
        TERRESTIAL,
        BANDED,
        SMOOTH
    }

    private static final AstrocraftConfig CONFIG = Astrocraft.CONFIG;

    private String name = "";
    private double absMagnitude;
    private double diameter;
    private double semiMajorAxis;
    private double orbitalPeriod;
    private double inclination;
    private double eccentricity;
    private int textureIndex;
    private AstrocraftConfig.Color color;

    private ArrayList<Planet> satellites = new ArrayList<>();
    private Planet primary = null;  // Null when the Sun is the primary
    private int seed = 0;

    public Planet(String pname, double magn, double diam, int ti, AstrocraftConfig.Color clr, double sma, double period, double inc, double ecc) {
        name = pname;
        absMagnitude = magn;
        diameter = diam;
        semiMajorAxis = sma;
        orbitalPeriod = period;
        inclination = inc;
        eccentricity = ecc;
        color = clr;

        // absMagnitude is assigned before this check because the estimate reads it.
        if (diameter < 0.000001) {  // No diameter given
            diameter = this.getDiameterEstimate();  // Estimate it from the magnitude
        }
    }

    public void addSatellite(Planet planet) {
        satellites.add(planet);
        // The back link is what makes the solar getters treat the satellite as orbiting this body
        // instead of the sun.
        planet.setPrimary(this);
    }
    public void setPrimary(Planet planet) {
        primary = planet;
    }

    /**
     * A null texture throws NullPointerException from the switch. The returned number is the
     * texture index passed to Star.setAppearance.
     */
    public static int lookupTextureIndex(Texture texture) {
        switch (texture) {
            case NONE:
                return 0;
            case MOON:
                return 1;
            case TERRESTIAL:
                return 2;
            case BANDED:
                return 3;
            case SMOOTH:
                return 4;
            default:
                return 0;
        }
    }

    public Planet(AstrocraftConfig.ConfigurablePlanet planet) {
        this(planet.name, planet.magnitude, planet.diameter, 0, planet.color, planet.distance, planet.period, planet.inclination, planet.eccentricity);
        // Set after delegation because the delegated constructor always stores index 0.
        textureIndex = lookupTextureIndex(planet.texture);
        for (AstrocraftConfig.ConfigurablePlanet satellite : planet.moons) {
            // Each moon is built recursively and keeps its own configured seed.
            this.addSatellite(new Planet(satellite));
        }
        seed = planet.seed;
    }


    // Getters
    public Planet search(String pname) {
        // Work for nested planets
        if (this.name.equals(pname)) {
            return this;
        }
        for (Planet satellite : satellites) {
            Planet result = satellite.search(pname);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public double getSemiMajorAxis() {
        return semiMajorAxis;
    }

    public double getOrbitalPeriod() {
        return orbitalPeriod;
    }

    public AstrocraftConfig.Color getColor() {
        return color;
    }

    public List<Planet> getSatellites() {
        return satellites;
    }

    public double getStartAngle() {
        // Get the starting angle; Earth and Moon start at 0, other planets get a pseudorandom rotation
        if (this.name.equals("Earth") || this.name.equals("Moon")) {
            return 0;
        }

        return Astrocraft.getRandomAngle(this.seed);
    }


    public double getStartAngle(double mult) {
        if (this.name.equals("Earth") || this.name.equals("Moon")) {
            return 0;
        }

        // Adding Double.hashCode(mult) gives each rate its own start angle for the same planet.
        // All start angles still change whenever the world's sky seed changes.
        return Astrocraft.getRandomAngle(this.seed + Double.hashCode(mult));
    }

    private double getAngle(double mult) {
        // Calculate the angle for the given mean orbital rate
        return mod(Astrocraft.getTimeAngle(orbitalPeriod) * mult + this.getStartAngle(mult), 360);
    }

    private double getMeanAnomaly() {
        // Calculate the mean anomaly from the anomalistic rate

        if (this.name.equals("Earth") || this.name.equals("Moon")) {
            return this.getAngle(1);
        }

        return this.getAngle(1.0717136654885069);
    }

    private double getLongPeriapsis() {
        // Calculate the longitude of periapsis from the apsidal drift

        if (this.name.equals("Earth") || this.name.equals("Moon")) {
            return 0;
        }

        return this.getAngle(0.07171366548850679);  // We assume ω << Ω therefore ϖ = ω
    }

    private double getEccentricity() {
        // Keep the eccentricity away from zero
        return eccentricity > 0.0000001 ? eccentricity : 0.0000001;  // To avoid division by zero
    }

    private double getEccentricAnomaly(double meanAnomaly) {
        // Solve Kepler's equation by Newton iteration
        double eccAnomaly = meanAnomaly;
        for (int i = 0; i < 16; i++) {
            eccAnomaly -= (eccAnomaly - getEccentricity() * sin(eccAnomaly) - meanAnomaly) / (1 - getEccentricity() * cos(eccAnomaly));
        }
        return eccAnomaly;
    }

    private double getEccentricAnomaly() {
        // Use the expression above with M = anomalistic cycle
        return getEccentricAnomaly(getMeanAnomaly());
    }

    private double getTrueAnomaly(double eccAnomaly) {
        // Calculate the true anomaly from the eccentric anomaly
        double b = (1 + sqrt(1 - getEccentricity() * getEccentricity())) / getEccentricity();
        return eccAnomaly + 2 * (360 + atan2(b * sin(eccAnomaly), 1 - b * cos(eccAnomaly))) % 360;
    }

    private double getTrueAnomaly() {
        return getTrueAnomaly(getEccentricAnomaly());
    }

    public double getOrbitalAngle() {
        // Calculate true longitude
        return mod(getTrueAnomaly() - getLongPeriapsis(), 360);  // Undo the prior corrections to work in heliocentric longitude
    }

    public double getOrbitalDistance() {
        // Calculate orbital distance
        return getSemiMajorAxis() * (1 - getEccentricity() * cos(getEccentricAnomaly()));
    }

    public double getOrbitalRadius() {
        // Calculate orbital radial distance for use with offset circle
        return getOrbitalDistance() * cos(getEffectiveInclination());
    }

    public double getEffectiveInclination() {
        // Swings between +inclination and -inclination as the angle advances.
        return inclination * sin(this.getAngle(1.0852019153813806));  // Push down from ecliptic
    }

    public double getOrbitalHeight() {
        // Calculate orbital height for use with offset circle
        return getOrbitalDistance() * sin(getEffectiveInclination());
    }

    // Observe functions
    double getAngleDifference(double angle, double primaryAngle) {
        return 360 - mod(angle - primaryAngle + 180, 360);
    }
    public double getAngleBetween(double angle, double radius, double primaryAngle, double primaryRadius) {
        double angleDif = getAngleDifference(angle, primaryAngle);
        // Law of sines: the sine of the angle at the primary scales by radius over the distance
        // between the bodies. Two bodies at the same point make that distance 0 and the result NaN
        // or infinite.
        double relAngle = asin(sin(angleDif) * radius / getDistanceBetween(angle, radius, primaryAngle, primaryRadius));  // Angle is the angle between the two planets from the primary
        if (radius > primaryRadius) {
            // asin alone cannot exceed 90 degrees, so for an outer body the far side is detected
            // with this threshold and mirrored.
            double threshold = acos(primaryRadius / radius);
            if (angleDif < threshold || angleDif > 360 - threshold) {  // Mirror phase if the planet is on the anti-angle side
                return primaryAngle + 180 - relAngle;
            }
        }
        return primaryAngle + relAngle;
    }
    public double getDistanceBetween(double angle, double radius, double primaryAngle, double primaryRadius) {
        double angleDif = getAngleDifference(angle, primaryAngle);
        // Law of cosines on the two orbital radii.
        return sqrt(radius * radius + primaryRadius * primaryRadius - 2 * radius * primaryRadius * cos(angleDif));
    }

    public double getSolarAngle(double primaryAngle, double primaryRadius) {
        return getAngleBetween(getOrbitalAngle(), getOrbitalRadius(), primaryAngle, primaryRadius);
    }

    public double getSolarRadius(double primaryAngle, double primaryRadius) {
        return getDistanceBetween(getOrbitalAngle(), getOrbitalRadius(), primaryAngle, primaryRadius);
    }

    public double getSolarAngle() {
        if (primary == null) {  // Sun is primary
            return getOrbitalAngle();
        }
        // Recurses up the primary chain on every call. Nothing is cached, so the cost grows with
        // nesting depth.
        return getSolarAngle(primary.getSolarAngle(), primary.getSolarRadius());
    }

    public double getSolarRadius() {
        if (primary == null) {  // Sun is primary
            return getOrbitalRadius();
        }
        return getSolarRadius(primary.getSolarAngle(), primary.getSolarRadius());
    }

    public double getSolarHeight() {
        if (primary == null) {  // Sun is primary
            return getOrbitalHeight();
        }
        // Heights add along the chain, so a moon's height is its own plus that of every primary
        // above it.
        return getOrbitalHeight() + primary.getSolarHeight();
    }

    public double getSolarDistance() {
        // Return the estimated distance to the sun
        double radius = getSolarRadius();
        double height = getSolarHeight();
        return sqrt(radius * radius + height * height);
    }

    public double getRightAscension(double obsSolarAngle, double obsSolarRadius) {
        return 360 - mod(this.getAngleBetween(this.getSolarAngle(), this.getSolarRadius(), obsSolarAngle + 180, obsSolarRadius) - obsSolarAngle - 180, 360);  // Angle between the two (has to be added 180 to fit the planet list implementation)
    }
    public double getDistance(double obsSolarAngle, double obsSolarRadius) {
        return getDistanceBetween(this.getSolarAngle(), this.getSolarRadius(), obsSolarAngle + 180, obsSolarRadius);
    }
    public double getDistance(double obsSolarAngle, double obsSolarRadius, double obsSolarHeight) {
        double radius = getDistance(obsSolarAngle, obsSolarRadius);  // Plane at sun
        double relHeight = getSolarHeight() - obsSolarHeight;  // Take the planet from three to two coordinates
        return sqrt(radius * radius + relHeight * relHeight);
    }
    public double getInclination(double obsSolarHeight, double obsDistance) {
        double relHeight = getSolarHeight() - obsSolarHeight;  // Take the planet from three to two coordinates
        return atan2(relHeight, obsDistance);
    }
    public double getPhase(double obsSolarAngle, double obsSolarRadius) {
        double solarRadius = getSolarRadius();  // a
        double distance = getDistance(obsSolarAngle, obsSolarRadius);  // b
        // Law of cosines for the angle at the planet between the sun and the observer, using
        // in-plane distances.
        return acos((distance * distance + solarRadius * solarRadius - obsSolarRadius * obsSolarRadius) / (2 * distance * solarRadius));  // c
    }

    public double getVenusPhaseIntegral(double phase){  // Convert phase integral to magnitudes
        // Two polynomials in the phase angle, switching at 163.7.
        if (phase > 163.7) // Out of bounds of interpolation datasets
            return 240.44228-2.81914*phase+8.39034*(phase*phase/1000);
        else
            return -1.044*phase/1000+3.687*phase*phase/10000-2.814*phase*phase*phase/1000000+8.938*phase*phase*phase*phase/1000000000;
    }

    public double getDiffusePhaseIntegral(double phase){  // Convert phase integral to magnitudes
        return -2.5*log10(2.0/3.0*((1-phase/180.0)*cos(phase)+(sin(phase))/Math.PI));  // Lambertian sphere
    }

    public double getApparentMagnitude(double obsSolarAngle, double obsSolarRadius, double obsSolarHeight) {
        // Return the estimated apparent magnitude
        double apparentMagn = absMagnitude;

        // Distance modulus from the solar and observer distances at full phase
        apparentMagn += 5 * log10(getSolarDistance() * this.getDistance(obsSolarAngle, obsSolarRadius, obsSolarHeight));
        double phaseAngle = getPhase(obsSolarAngle, obsSolarRadius);  // Get the viewing angle
        apparentMagn += this.getVenusPhaseIntegral(phaseAngle);
        return apparentMagn;
    }

    public double getDiameterEstimate() {
        // Estimate diameter given magnitude
        double ALBEDO = 0.2;  // 20% light reflected
        // Example: magnitude 0 gives about 2972 km and magnitude -1 about 4710 km.
        return 1329 / sqrt(ALBEDO) * Math.pow(10, -0.2 * absMagnitude);
    }

    public double getAngularDiameter(double obsSolarAngle, double obsSolarRadius, double obsSolarHeight) {
        double diam = diameter;  // km
        double distance = getDistance(obsSolarAngle, obsSolarRadius, obsSolarHeight);  // AU
        // Example: 0.00257 AU becomes about 384,466 km, so diameter and distance share units
        // inside the atan.
        distance *= 149597870.691;  // km
        return 2 * atan((diam * CONFIG.diameterScale) / distance / 2) / CONFIG.baseSize;
    }

    public void addStar() {
        // Calculate the star and add to the sphere provider
        for (Planet moon : this.getSatellites()) {
            moon.addStar();
        }

        // Skip the observer itself
        if (this == Astrocraft.getObserver()) {
            return;
        }

        // Disable re-Moon-ing the Moon when observing from Earth
        if (Astrocraft.getObserver().getName().equals("Earth") && this.getName().equals("Moon")) {
            return;
        } else if (Astrocraft.getObserver().getName().equals("Earth") && this.getName().equals("Earth")) {  // Disable seeing the Earth from Earth
            return;
        }

        // Calculate coordinates of observation center
        double obsSolarAngle = Astrocraft.getObserver().getSolarAngle();
        double obsSolarRadius = Astrocraft.getObserver().getSolarRadius();
        double obsSolarHeight = Astrocraft.getObserver().getSolarHeight();

        // Calculate coordinates of target
        double red = this.getColor().getRed();
        double green = this.getColor().getGreen();
        double blue = this.getColor().getBlue();
        double ra = this.getRightAscension(obsSolarAngle, obsSolarRadius);  // Angular distance from the sun
        double tradius = this.getDistance(obsSolarAngle, obsSolarRadius);
        double tdist = this.getDistance(obsSolarAngle, obsSolarRadius, obsSolarHeight);

        // Estimate the declination to the planet from the pseudoecliptic
        double obsInc = Astrocraft.getObserver().getEffectiveInclination();
        double eclde = this.getInclination(obsSolarHeight, tradius) + obsInc * Math.cos(Math.toRadians(ra));
        double de = -Astrocraft.getEclipticDeclination(-ra) + eclde;  // Account for annual rotation around Sun
        double magn = this.getApparentMagnitude(obsSolarAngle, obsSolarRadius, obsSolarHeight);
        double diameter = this.getAngularDiameter(obsSolarAngle, obsSolarRadius, obsSolarHeight);

        // Hide planets behind the sun (brighten up planets close to the sun though)
        if (Math.abs(Math.min(ra, 360 - ra)) < 5 && Math.abs(eclde) < 5) {  // Within 5° of the solar coordinates
            if (tradius > obsSolarRadius && CONFIG.deadzone) {  // Only occlude a planet farther away than the observer's orbit
                return;
            }
            // Lower magnitude is brighter, so a near-sun planet shows 2 magnitudes brighter.
            magn -= 2;
        }

        if (magn > Astrocraft.getMagnitudeLimit()) {  // Too dim to be seen
            return;
        }

        // Send the planet to the provider (Minecraft rotates so we add our planets onto the XZ plane the other way 180)
        Star star = new Star(magn, ra - obsSolarAngle + 180, de, red, green, blue);
        star.setAppearance(diameter, tdist, textureIndex, this.getPhase(obsSolarAngle, obsSolarRadius));
        Star.addPlanet(star);
    }

}
