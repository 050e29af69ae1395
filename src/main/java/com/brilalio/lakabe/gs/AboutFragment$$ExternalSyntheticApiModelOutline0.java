/*
 * An empty final class with no fields or methods.
 */
package com.brilalio.lakabe.gs;

public final class AboutFragment$$ExternalSyntheticApiModelOutline0 {
}
