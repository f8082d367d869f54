// Stand-in for JEI's @JeiPlugin (mezz.jei.api): marks a class JEI instantiates as a plugin.
package mezz.jei.api;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JeiPlugin {
}
