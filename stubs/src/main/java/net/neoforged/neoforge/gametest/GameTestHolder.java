// Stand-in for NeoForge's @GameTestHolder (net.neoforged.neoforge.gametest): marks a class holding game tests for a namespace.
package net.neoforged.neoforge.gametest;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GameTestHolder {
    String value() default "minecraft";
}
