package com.mapinfo.midev.util;

import java.lang.annotation.Documented;

/**
 * Stand-in for the geometry SDK, which no registry serves: marks a type as part of the public API.
 */
@Documented
public @interface PublicAPI {
}
