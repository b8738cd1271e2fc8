package host;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.shedaniel.autoconfig.AutoConfig;
import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.Planet;
import mod.lwhrvw.astrocraft.Star;
import mod.lwhrvw.astrocraft.config.AstrocraftConfig;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Example: plays the host (Minecraft with Fabric Loader) for one frame of sky and prints what the mod computes.
 * Arguments: the world's time of day in ticks, then optionally an observer planet's name.
 */
public class Host {
    public static void main(String[] args) throws Exception {
        startMods();

        class_310 client = class_310.method_1551();
        class_638 world = new class_638();
        world.timeOfDay = Long.parseLong(args[0]);
        client.field_1687 = world;
        client.field_1724 = new class_746();

        ResourceManagerHelper.get(class_3264.field_14188).reload(new class_3300(Host.class.getClassLoader()));

        if (args.length > 1) {  // As the config menu would
            Astrocraft.CONFIG.observerPlanet = args[1];
            AutoConfig.getConfigHolder(AstrocraftConfig.class).save();
        }

        List<Star> stars = skyFrame();

        System.out.printf("solar altitude %.4f, lunar altitude %.4f, phase angle %.2f%n",
                Astrocraft.getSolarAltitude(world, 0), Astrocraft.getLunarAltitude(world, 0), Astrocraft.getPhaseAngle());
        System.out.printf("solar eclipse factor %.3f, lunar eclipse factor %.3f%n",
                Astrocraft.getSolarUneclipsed(), Astrocraft.getLunarUneclipsed());
        for (Star star : stars) {
            System.out.printf("magnitude %6.2f  ra %7.2f  de %7.2f  diameter %.6f  phase %d  texture %d  brightness %.4f%n",
                    star.getMagnitude(), star.getRightAscension(), star.getDeclination(), star.getTrueDiameter(),
                    star.getPhaseIndex(), star.getTextureIndex(), star.getEffectiveBrightness());
        }
        System.out.println(stars.size() + " sky objects");
    }

    /** One frame of sky, as a renderer asks for it: planets, then custom stars, then real stars. */
    public static List<Star> skyFrame() {
        Astrocraft.shouldReloadStars();
        Astrocraft.loadRenderData();
        Star.initRenderer();
        for (Planet planet : Astrocraft.getPlanets()) {
            planet.addStar();
        }
        Star.processPlanets();
        return Star.getStars();
    }

    /** Reads fabric.mod.json from the classpath and starts each main entrypoint, as Fabric Loader does. */
    public static void startMods() throws Exception {
        ClassLoader loader = Host.class.getClassLoader();
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject manifest = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement entrypoint : manifest.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                Class<?> type = Class.forName(entrypoint.getAsString(), true, loader);
                ((ModInitializer) type.getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
    }
}
