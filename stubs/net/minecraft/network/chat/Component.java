// Stand-in for Minecraft's chat component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Component {
    public String text;
    public ChatFormatting style;

    public static Component m_237113_(String text) {
        Component component = new Component();
        component.text = text;
        return component;
    }

    /**
     * Replaces the single stored format, whereas Minecraft merges a formatting into the existing
     * style.
     */
    public Component m_130940_(ChatFormatting style) {
        this.style = style;
        return this;
    }
}
