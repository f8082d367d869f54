// Stand-in for Lost Cities' LostCityProfile (mcjty.lostcities.config): a world-gen profile with its sphere/space flags.
package mcjty.lostcities.config;

public class LostCityProfile {
    private final String name;
    private final boolean space;
    private final boolean spheres;

    public LostCityProfile(String name, boolean space, boolean spheres) {
        this.name = name;
        this.space = space;
        this.spheres = spheres;
    }

    public String getName() { return name; }
    public boolean isSpace() { return space; }
    public boolean isSpheres() { return spheres; }
}
