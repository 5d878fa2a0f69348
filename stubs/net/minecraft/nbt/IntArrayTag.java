// Stand-in for Minecraft's int array tag.
package net.minecraft.nbt;

public record IntArrayTag(int[] value) implements Tag {
    public int getId() {
        return TAG_INT_ARRAY;
    }
}
