// Stand-in for Brigadier's command dispatcher and builder.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;
import java.util.function.ToIntFunction;

public class CommandDispatcher {
    private final Map<String, ToIntFunction<Object>> commands = new HashMap<>();

    public void register(LiteralArgumentBuilder command) {
        commands.put(command.literal(), command.command());
    }

    public int execute(String word) {
        // An unknown word gives 0 here, unlike Brigadier, which throws CommandSyntaxException.
        return commands.getOrDefault(word, source -> 0).applyAsInt(this);
    }

    public record LiteralArgumentBuilder(String literal, ToIntFunction<Object> command) {
        public LiteralArgumentBuilder executes(ToIntFunction<Object> command) {
            return new LiteralArgumentBuilder(literal, command);
        }
    }
}
