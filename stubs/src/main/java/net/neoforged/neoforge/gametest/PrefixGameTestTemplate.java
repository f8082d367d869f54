// Stand-in for NeoForge's @PrefixGameTestTemplate (net.neoforged.neoforge.gametest): whether template names get the class-name prefix.
package net.neoforged.neoforge.gametest;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface PrefixGameTestTemplate {
    boolean value() default true;
}
