// Stand-in for the Fabric loader's author entry.
package net.fabricmc.loader.api.metadata;

public record Person(String getName) {
}
