// Stand-in for Advanced Loot Info's @AliEntrypoint (com.yanny.ali.api): marks a plugin class.
package com.yanny.ali.api;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AliEntrypoint {
}
