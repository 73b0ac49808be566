// Stand-in for Minecraft's chat component.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

public record Component(String getString, Style style) {
    public static Component literal(String text) { return new Component(text, new Style(null, null)); }
    /**
     * Returns a new component; Minecraft's restyles itself in place.
     */
    public Component withStyle(UnaryOperator<Style> styler) { return new Component(getString, styler.apply(style)); }

    public record Style(ClickEvent clickEvent, HoverEvent hoverEvent) {
        public Style withClickEvent(ClickEvent event) { return new Style(event, hoverEvent); }
        public Style withHoverEvent(HoverEvent event) { return new Style(clickEvent, event); }
    }
}
