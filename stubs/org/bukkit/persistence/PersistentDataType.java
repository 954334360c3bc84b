// Stand-in for the Paper API's org.bukkit.persistence.PersistentDataType.
package org.bukkit.persistence;

public record PersistentDataType<P, C>(Class<C> getComplexType) {

    public static final PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>(Byte.class);
}
