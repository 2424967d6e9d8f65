/*
 * Stores a resource name and, with preload, loads that sprite at once.
 */
package app.core;

import engine.Sprite;

public final class NamedResource {
    public String name;

    public NamedResource(String name, boolean preload) {
        this.name = name;
        if (preload) {
            Sprite.load(name);
        }
    }
}
