// Stand-in for Minecraft's NBT tag.
package net.minecraft.nbt;

public interface Tag {
    int TAG_LIST = 9;
    int TAG_INT_ARRAY = 11;

    int getId();
}
